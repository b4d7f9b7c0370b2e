package options;

/**
 * Options passed through to a transcoder; nothing here reads them.
 */
public class Options {
}
