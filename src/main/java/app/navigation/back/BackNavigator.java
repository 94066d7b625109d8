package app.navigation.back;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Leaves an activity that was started with a transition, reversing it where the platform can.
 */
public class BackNavigator {

    /**
     * Nothing to prepare: the platform keeps the entering transition.
     */
    public void attach(Activity activity, int layoutRes) {
    }

    public void navigateBack(Activity activity) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
