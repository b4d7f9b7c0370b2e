package app.subscription;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * The failure listener hung on each topic subscribe. Kind 1 is the only one the app uses.
 */
public final class SubscribeFailureListener implements OnFailureListener {
    public final String slug;
    public final int kind;

    public SubscribeFailureListener(String slug, int kind) {
        this.slug = slug;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        if (kind == 1) {
            Log.e("TopicSubscriber", "Subscribing to " + slug + " failed", e);
        }
    }
}
