/*
 * Checks that TopicSubscriber, built with a bitmap pool and two transcoders, picks a transcoder by
 * the drawable's type, running under Robolectric. A BitmapDrawable's bitmap reaches the bitmap
 * transcoder in a new resource. A GifDrawable resource is handed unchanged to the GIF transcoder.
 * Any other drawable yields null, and neither transcoder is called.
 */
package app.subscription;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import gif.GifDrawable;
import options.Options;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pool.BitmapPool;
import resource.Resource;
import transcode.ResourceTranscoder;

@RunWith(RobolectricTestRunner.class)
public class DrawableTranscoderTest {
    private final Resource bitmapResult = () -> "bitmap result";
    private final Resource gifResult = () -> "gif result";
    private Resource bitmapTranscoded;
    private Resource gifTranscoded;

    /**
     * Each stub records what it was given, so the test can see which path ran and with what input.
     */
    private final ResourceTranscoder bitmapTranscoder = (resource, options) -> {
        bitmapTranscoded = resource;
        return bitmapResult;
    };
    private final ResourceTranscoder gifTranscoder = (resource, options) -> {
        gifTranscoded = resource;
        return gifResult;
    };
    private final TopicSubscriber transcoder = new TopicSubscriber(new BitmapPool() {}, bitmapTranscoder, gifTranscoder);

    private static Resource of(Drawable drawable) {
        return () -> drawable;
    }

    @Test
    public void transcodesByDrawableType() {
        Options options = new Options();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertSame(bitmapResult, transcoder.transcode(of(new BitmapDrawable(null, bitmap)), options));
        // The bitmap transcoder receives a new resource around the drawable's bitmap, not the
        // drawable resource itself.
        assertSame(bitmap, bitmapTranscoded.get());

        Resource gif = of(new GifDrawable() {
            @Override public void draw(android.graphics.Canvas canvas) {}
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        });
        assertSame(gifResult, transcoder.transcode(gif, options));
        assertSame(gif, gifTranscoded);

        // These are cleared so that any transcoder call on the ColorDrawable path would show up as
        // non-null.
        bitmapTranscoded = null;
        gifTranscoded = null;
        assertNull(transcoder.transcode(of(new ColorDrawable(0xff00ff00)), options));
        assertNull(bitmapTranscoded);
        assertNull(gifTranscoded);
    }
}
