/*
 * Looks up a named value; AbstractHttpParams reads null as unset and falls back to its default.
 */
package params;

public interface HttpParams {
    Object getParameter(String name);
}
