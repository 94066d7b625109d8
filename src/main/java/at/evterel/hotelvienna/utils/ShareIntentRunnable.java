/*
 * Finishes an image share on the main thread: ends the loading state, attaches the saved image or
 * falls back to a text/html share when there is no URI, switches off the view's drawing cache and
 * opens the chooser.
 */
package at.evterel.hotelvienna.utils;

import android.content.Intent;
import android.net.Uri;

class ShareIntentRunnable implements Runnable {
    final Uri imageUri;
    final ShareIntentCallback callback;

    ShareIntentRunnable(ShareIntentCallback callback, Uri imageUri) {
        this.callback = callback;
        this.imageUri = imageUri;
    }

    @Override
    public void run() {
        if (callback.helper.shareProgressListener != null) {
            callback.helper.shareProgressListener.onLoadingChanged(false);
        }

        if (imageUri != null) {
            callback.intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            callback.intent.setType("text/html");
        }

        if (callback.helper.view != null) {
            callback.helper.view.setDrawingCacheEnabled(false);
        }
        // The read grant lets the app picked in the chooser open the content URI.
        callback.intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        callback.helper.activity.startActivity(Intent.createChooser(callback.intent, callback.helper.activity.getTitle()));
    }
}
