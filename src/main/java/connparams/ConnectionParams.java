/*
 * Reads http.socket.timeout as the read timeout, zero if unset; params must extend
 * AbstractHttpParams, or the cast fails.
 */
package connparams;

import params.AbstractHttpParams;
import params.HttpParams;

public final class ConnectionParams {
    // Zero means no read timeout.
    public static int getSoTimeout(HttpParams params) {
        return ((AbstractHttpParams) params).getIntParameter(0, "http.socket.timeout");
    }
}
