/*
 * Opens the system share chooser with a subject, text and optionally an image. share() may first
 * render a view into a bitmap; without a bitmap it starts a text/html share at once. With one it
 * reports loading to the listener and writes a JPEG on a background thread, then
 * ShareIntentCallback posts a ShareIntentRunnable to the main thread, which attaches the file's
 * content URI, ends the loading state and opens the chooser.
 */
package at.evterel.hotelvienna.utils;

import app.util.AppLogger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import at.evterel.hotelvienna.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap and shares it through the available apps
 */
public class ImageShareHelper {


    /**
     * Package-private because ShareIntentRunnable reads activity, view and the listener after the
     * save.
     */
    Activity activity = null;
    /**
     * When set, share() renders this view and uses it in place of the given bitmap.
     */
    View view;
    ShareProgressListener shareProgressListener;
    private String subject = "";
    private String text = "";
    private Bitmap bitmap = null;
    private String fileName = "";

    public ImageShareHelper(Activity activity, String subject, String text, Bitmap bitmap, String fileName) {
        this.activity = activity;
        this.subject = subject;
        this.text = text;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }


    /**
     * Compresses and writes on a new thread so the caller is not blocked; callback is invoked on
     * that thread.
     */
    private void saveBitmap(final Bitmap bmp, final ImageSaveCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = null;
                    file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                    String name = fileName;
                    // A null or blank name falls back to the app name, and a name without ".jpg"
                    // gets it appended, so "menu" becomes "menu.jpg".
                    if (name == null || name.replaceAll(" ", "").equals("")) {
                        name = activity.getApplicationContext().getResources().getString(R.string.app_name) + ".jpg";
                    }
                    if (!name.contains(".jpg")) {
                        name += ".jpg";
                    }
                    file = new File(file, name);
                    try {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        // Opening without append truncates, so an older file with the same name is
                        // overwritten.
                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        // After an IOException the file's URI is still passed on.
                        e.printStackTrace();
                    }
                    AppLogger.e("file path:" + file.getAbsolutePath());
                    if (callback != null) {
                        // The authority must match a FileProvider declared for the app as its
                        // package name plus ".fileprovider".
                        callback.onImageSaved(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onImageSaved(null);
                    }
                }

            }
        }).start();
    }

    /**
     * init the share intent with appropriate message
     */
    public void share() {
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the view take its full natural size, and laying it out at 0,0 lets
            // the drawing cache hold all of it.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(measureSpec, measureSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache(true);
            // The cache is switched off only after saving, in ShareIntentRunnable, or in the text
            // branch below.
            bitmap = view.getDrawingCache();
        }

        sharingIntent.setType(bitmap == null ? "text/html" : "image/*");

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        if (bitmap != null) {
            if (shareProgressListener != null) {
                shareProgressListener.onLoadingChanged(true);
            }

            saveBitmap(bitmap, new ShareIntentCallback(this, sharingIntent));
        } else {

            if (view != null) {
                view.setDrawingCacheEnabled(false);
            }
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(sharingIntent, activity.getTitle()));
        }
    }

    interface ImageSaveCallback {
        void onImageSaved(Uri uri);
    }


    /**
     * Gets true when saving starts and false on the main thread just before the chooser opens.
     */
    public interface ShareProgressListener {
        void onLoadingChanged(boolean isLoading);
    }


}
