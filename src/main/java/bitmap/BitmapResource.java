package bitmap;

import android.graphics.Bitmap;

import pool.BitmapPool;
import resource.Resource;

/**
 * A bitmap, with the pool it goes back to once it is no longer used.
 */
public class BitmapResource implements Resource {
    public final Bitmap bitmap;
    public final BitmapPool bitmapPool;

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        this.bitmap = bitmap;
        this.bitmapPool = bitmapPool;
    }

    public static BitmapResource obtain(BitmapPool bitmapPool, Bitmap bitmap) {
        return new BitmapResource(bitmap, bitmapPool);
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }
}
