package gif;

import android.graphics.drawable.Drawable;

/**
 * The drawable of an animated GIF; the caller's GIF decoder makes it.
 */
public abstract class GifDrawable extends Drawable {
}
