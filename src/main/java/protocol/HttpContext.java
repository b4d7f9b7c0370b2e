/*
 * Looks up a context attribute by id, such as http.scheme-registry in the tests.
 */
package protocol;

public interface HttpContext {
    Object getAttribute(String id);
}
