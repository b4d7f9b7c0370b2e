package host;

public class HttpHost {
    public String hostName;
    // Zero or less means the scheme's default port.
    public int port;
    public String schemeName;

    public HttpHost(String hostName, int port, String schemeName) {
        this.hostName = hostName;
        this.port = port;
        this.schemeName = schemeName;
    }
}
