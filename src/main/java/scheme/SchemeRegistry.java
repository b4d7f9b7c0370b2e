/*
 * Maps scheme names to schemes in a concurrent map; registering a name again replaces the earlier
 * scheme, and an unknown name gives null.
 */
package scheme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemeRegistry {
    public final Map<String, Scheme> schemes = new ConcurrentHashMap<>();

    public Scheme getScheme(String name) {
        return schemes.get(name);
    }

    public void register(Scheme scheme) {
        schemes.put(scheme.name, scheme);
    }
}
