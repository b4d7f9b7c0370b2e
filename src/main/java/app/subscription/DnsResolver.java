package app.subscription;

/**
 * The resolver a connection operator keeps. connectSocket resolves through InetAddress itself,
 * so nothing else is called on it.
 */
public class DnsResolver {
}
