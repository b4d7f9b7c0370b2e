package app.subscription;

import host.HttpHost;
import params.HttpParams;

import java.net.Socket;

/**
 * A client connection that TopicSubscriber opens and upgrades as a connection operator.
 */
public class ClientConnection {
    public Socket socket;
    public HttpHost targetHost;
    public boolean open;
    public boolean shutdown;
    public boolean secure;

    public void bind(Socket socket, HttpParams params) {
        this.socket = socket;
        this.open = true;
    }

    // Called after an upgrade: the layered socket replaces the plain one.
    public void update(Socket socket, HttpHost target, boolean secure, HttpParams params) {
        this.socket = socket;
        this.targetHost = target;
        this.secure = secure;
    }
}
