package pool;

/**
 * The caller's pool of reusable bitmaps; only handed on here.
 */
public interface BitmapPool {
}
