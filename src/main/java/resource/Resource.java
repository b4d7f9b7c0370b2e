/*
 * Wraps a value that get returns, such as a bitmap or drawable passed between transcoders.
 */
package resource;

public interface Resource {
    Object get();
}
