/*
 * Starts the intent from the activity with an options Bundle, such as the one
 * TransitionOptions.toBundle produces, through ContextCompat.startActivity.
 */
package app.transition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class TransitionLauncher {

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        ContextCompat.startActivity(activity, intent, options);
    }
}
