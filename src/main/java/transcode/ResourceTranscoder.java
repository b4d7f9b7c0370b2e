/*
 * Turns one resource into another, with options that are passed through unread.
 */
package transcode;

import options.Options;
import resource.Resource;

public interface ResourceTranscoder {
    Resource transcode(Resource toTranscode, Options options);
}
