package app.transition;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

/**
 * Options for an activity start that scales the new activity up from a view's area.
 */
public class TransitionOptions {

    private final ActivityOptionsCompat options;

    private TransitionOptions(ActivityOptionsCompat options) {
        this.options = options;
    }

    public static TransitionOptions fromView(Activity activity, View view, int startX, int startY, int width, int height) {
        return new TransitionOptions(ActivityOptionsCompat.makeScaleUpAnimation(view, startX, startY, width, height));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
