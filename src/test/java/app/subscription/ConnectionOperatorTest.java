/*
 * Drives TopicSubscriber as a connection operator against a real loopback server socket on a port
 * the OS picks. Before each test, a new server is opened and an http scheme is registered in the
 * context's registry, with the server's port as its default. Each test also gets params with
 * no-delay, a 1234 ms read timeout and a 5 s linger. upgradeToSecure needs a connection that
 * connectSocket has already opened. tearDown closes the server and whatever socket the connection
 * holds.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import host.HttpHost;
import params.AbstractHttpParams;
import params.HttpParams;
import protocol.HttpContext;
import scheme.Scheme;
import scheme.SchemeLayeredSocketFactory;
import scheme.SchemeRegistry;
import scheme.SchemeSocketFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionOperatorTest {
    /**
     * Makes unconnected plain sockets and keeps the last one in created, so connectErrors can
     * check that it was closed; connectSocket binds to the local address, where null picks any,
     * and connects with a two-second timeout.
     */
    static class PlainFactory implements SchemeSocketFactory {
        Socket created;

        public Socket createSocket(HttpParams params) {
            return created = new Socket();
        }

        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
            socket.bind(local);
            socket.connect(remote, 2000);
            return socket;
        }

        public boolean isSecure(Socket socket) {
            return false;
        }
    }

    /**
     * Calls a socket secure only if it is the one createLayeredSocket returned, so the plain
     * socket counts as insecure and the upgraded one as secure.
     */
    static class LayeredFactory extends PlainFactory implements SchemeLayeredSocketFactory {
        Socket layered;

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) {
            return layered = new Socket();
        }

        @Override
        public boolean isSecure(Socket socket) {
            return socket == layered;
        }
    }

    static class MapParams extends AbstractHttpParams {
        final Map<String, Object> values = new HashMap<>();

        public Object getParameter(String name) {
            return values.get(name);
        }
    }

    private ServerSocket server;
    private final MapParams params = new MapParams();
    private final LayeredFactory factory = new LayeredFactory();
    private final SchemeRegistry contextRegistry = new SchemeRegistry();
    /**
     * Answers only the scheme-registry attribute, returning contextRegistry, and null for any
     * other id.
     */
    private final HttpContext context = name -> name.equals("http.scheme-registry") ? contextRegistry : null;
    // The constructor's registry is empty: connecting proves the context's registry wins.
    private final TopicSubscriber operator = new TopicSubscriber(new SchemeRegistry());
    private final ClientConnection connection = new ClientConnection();
    /**
     * Port 0 makes the operator fall back to the scheme's default port, which setUp points at the
     * server.
     */
    private final HttpHost host = new HttpHost("127.0.0.1", 0, "http");

    @Before
    public void setUp() throws IOException {
        // The backlog queues incoming connections, so the tests never need to call accept.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        contextRegistry.register(new Scheme("http", server.getLocalPort(), factory));
        // These are the settings the operator copies onto each socket: no-delay, a 1234 ms read
        // timeout and a 5 s linger.
        params.values.put("http.tcp.nodelay", true);
        params.values.put("http.socket.timeout", 1234);
        params.values.put("http.socket.linger", 5);
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        // The socket is null when no test step bound one, and Socket.close on an already closed
        // socket does nothing.
        if (connection.socket != null) {
            connection.socket.close();
        }
    }

    @Test
    public void connectOpensSocketToSchemeDefaultPort() throws IOException {
        operator.connectSocket(connection, host, null, context, params);

        Socket socket = connection.socket;
        assertTrue(connection.open);
        assertTrue(socket.isConnected());
        // getPort is the remote port, so this shows that the host's port 0 was replaced by the
        // scheme's default.
        assertEquals(server.getLocalPort(), socket.getPort());
        assertTrue(socket.getTcpNoDelay());
        assertEquals(1234, socket.getSoTimeout());
        assertEquals(5, socket.getSoLinger());
        // The layered factory calls only its own layered socket secure, so a plain connect stays
        // insecure.
        assertFalse(connection.secure);
    }

    @Test
    public void lingerMinusOneLeavesZeroTurnsOffMoreTurnsOn() throws IOException {
        try (Socket socket = new Socket()) {
            socket.setSoLinger(true, 7);
            params.values.put("http.socket.linger", -1);
            TopicSubscriber.applySocketParams(socket, params);
            assertEquals(7, socket.getSoLinger());

            params.values.put("http.socket.linger", 0);
            TopicSubscriber.applySocketParams(socket, params);
            assertEquals(-1, socket.getSoLinger());

            params.values.put("http.socket.linger", 3);
            TopicSubscriber.applySocketParams(socket, params);
            assertEquals(3, socket.getSoLinger());
        }
    }

    @Test
    public void upgradePutsLayeredSocketOnConnection() throws IOException {
        operator.connectSocket(connection, host, null, context, params);
        Socket plain = connection.socket;

        // The upgrade swaps in the socket from createLayeredSocket, and the params are applied to
        // it as well, hence the 1234 ms timeout checked on the new socket.
        operator.upgradeToSecure(connection, host, context, params);

        assertSame(factory.layered, connection.socket);
        assertTrue(connection.secure);
        assertSame(host, connection.targetHost);
        assertEquals(1234, connection.socket.getSoTimeout());
        // The connection no longer holds the plain socket, so tearDown would not close it.
        plain.close();
    }

    @Test
    public void connectErrors() throws IOException {
        // Null params fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> operator.connectSocket(connection, host, null, context, null));

        // On a shut-down connection, the operator closes the socket it has just created and throws
        // InterruptedIOException.
        connection.shutdown = true;
        assertThrows(InterruptedIOException.class, () -> operator.connectSocket(connection, host, null, context, params));
        assertTrue(factory.created.isClosed());

        connection.shutdown = false;
        // Connecting a connection that is already open is an illegal state.
        connection.open = true;
        assertThrows(IllegalStateException.class, () -> operator.connectSocket(connection, host, null, context, params));

        connection.open = false;
        // Once the server is closed, nothing listens on that explicit port, so the connect is
        // refused.
        int port = server.getLocalPort();
        server.close();
        assertThrows(ConnectException.class, () -> operator.connectSocket(connection, new HttpHost("127.0.0.1", port, "http"), null, context, params));
    }

    @Test
    public void upgradeErrors() {
        // The connection is not open yet.
        assertThrows(IllegalStateException.class, () -> operator.upgradeToSecure(connection, host, context, params));

        // Registering http again with a plain factory replaces the layered one, and upgrading over
        // a factory that cannot layer is an illegal state.
        connection.open = true;
        contextRegistry.register(new Scheme("http", server.getLocalPort(), new PlainFactory()));
        assertThrows(IllegalStateException.class, () -> operator.upgradeToSecure(connection, host, context, params));
    }
}
