package at.evterel.hotelvienna;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, `mvn -B test -Pstart`), not a test: launches MainActivity under
 * Robolectric against the backend stand-in, lets its startup chain run, saves a screenshot of the
 * screen and prints the section shown. Surefire's test names leave it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestScreens.loadSettings();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ProgressBar progress = activity.findViewById(R.id.view_reside_menu_splash_progressbar);
        TestScreens.waitFor(() -> progress.getProgress() == 100 && MainActivityTest.shown(activity) != null
                && MainActivityTest.shown(activity).isResumed());
        long settle = System.currentTimeMillis() + 2000;
        TestScreens.waitFor(() -> System.currentTimeMillis() > settle);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot.dir"), "start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Fragment section = MainActivityTest.shown(activity);
        System.out.println("Section shown: " + activity.toolbar.getSubTitleTextView().getText()
                + " (" + section.getClass().getSimpleName() + "); screenshot: " + file);
    }
}
