/*
 * Gives typed reads over the subclass's getParameter: an unset name yields the default, and a set
 * value is cast, so a wrong type throws ClassCastException.
 */
package params;

/**
 * Typed reads over getParameter, which the caller's subclass gives.
 */
public abstract class AbstractHttpParams implements HttpParams {
    public boolean getBooleanParameter(String name, boolean defaultValue) {
        Object value = getParameter(name);
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * The default comes before the name here, the reverse of getBooleanParameter.
     */
    public int getIntParameter(int defaultValue, String name) {
        Object value = getParameter(name);
        return value == null ? defaultValue : (Integer) value;
    }
}
