/*
 * Moves the result of the background image save to the main thread by posting a
 * ShareIntentRunnable to the main looper, since starting the chooser and touching the shared view
 * belong there.
 */
package at.evterel.hotelvienna.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

class ShareIntentCallback implements ImageShareHelper.ImageSaveCallback {
    final Intent intent;
    final ImageShareHelper helper;

    ShareIntentCallback(ImageShareHelper imageShareHelper, Intent shareIntent) {
        helper = imageShareHelper;
        intent = shareIntent;
    }

    @Override
    public void onImageSaved(Uri imageUri) {

        Handler mHandler = new Handler(Looper.getMainLooper());

        mHandler.post(new ShareIntentRunnable(this, imageUri));
    }
}
