package scheme;

import params.HttpParams;

import java.io.IOException;
import java.net.Socket;

/**
 * A factory that can lay a socket, such as TLS, over an open plain one.
 */
public interface SchemeLayeredSocketFactory extends SchemeSocketFactory {
    Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException;
}
