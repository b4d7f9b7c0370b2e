package address;

import host.HttpHost;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A resolved socket address that remembers the host it was made for.
 */
public class HttpInetSocketAddress extends InetSocketAddress {
    public final HttpHost httpHost;

    public HttpInetSocketAddress(HttpHost httpHost, InetAddress address, int port) {
        super(address, port);
        this.httpHost = httpHost;
    }
}
