package shared.ui.toolkit.util;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Entrance animations for a view.
 */
public class ViewTransitioner {

    public enum Effect {
        ZOOM_IN
    }

    /**
     * ZOOM_IN grows the view from 80% to full size about its centre.
     */
    public void animate(View view, Effect effect) {
        ScaleAnimation zoom = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        zoom.setDuration(300);
        view.startAnimation(zoom);
    }
}
