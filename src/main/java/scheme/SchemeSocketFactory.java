package scheme;

import params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public interface SchemeSocketFactory {
    Socket createSocket(HttpParams params) throws IOException;

    // May return another socket than the one given; the caller then uses that one.
    Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpParams params) throws IOException;

    boolean isSecure(Socket socket);
}
