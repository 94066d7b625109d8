/*
 * Gives a ViewPager a depth swipe: pages at or left of centre move normally, while a page to the
 * right stays in place, fades and shrinks, so it seems to rise from behind.
 */
package at.evterel.hotelvienna.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        // position is the offset in page widths: 0 centred, -1 one page left, 1 one page right.
        if (position < -1) {
            view.setAlpha(0f);
        } else if (position <= 0) {
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1) {// (0,1]
            // At position 0.5: alpha 0.5, shift of minus half a page width, scale 0.75 + 0.25 ×
            // 0.5 = 0.875.
            view.setAlpha(1 - position);

            // Counteract the default swipe effect
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0f);
        }
    }
}
