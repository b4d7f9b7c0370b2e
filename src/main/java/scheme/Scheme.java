/*
 * Ties a scheme name to its default port and the socket factory that opens its connections.
 */
package scheme;

public class Scheme {
    public String name;
    public int defaultPort;
    public SchemeSocketFactory socketFactory;

    public Scheme(String name, int defaultPort, SchemeSocketFactory socketFactory) {
        this.name = name;
        this.defaultPort = defaultPort;
        this.socketFactory = socketFactory;
    }
}
