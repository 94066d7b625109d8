/*
 * Adds a tagged overlay view whose background comes from BlurTask output for a container,
 * optionally fading it in, and removes views by tag. BlurOverlayBuilder collects options, then
 * show copies the container's measured size into the blur params. It either passes them to
 * BlurTask.start and adds the overlay from the callback, or calls BlurTask.blurView and adds the
 * overlay at once. removeViewByTag with the same tag takes the overlay away again.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import at.evterel.atlibrary.blur.BlurParams;
import at.evterel.atlibrary.blur.BlurTask;

public class ViewUtils {


    public static void removeViewByTag(ViewGroup parent, String tag) {

        // findViewWithTag searches parent and its descendants and returns the first match, so only
        // one view with this tag is removed per call.
        View view = parent.findViewWithTag(tag);
        if (view != null) {
            parent.removeView(view);
            AppLogger.info("remove view from root! tag:" + tag);
        } else {
            AppLogger.warn("view == null!!! tag:" + tag);
        }

    }


    public static BlurOverlayBuilder
    builder(Context context, String tag) {
        return new BlurOverlayBuilder(context, tag);
    }


    public static class BlurOverlayBuilder {
        public BlurOverlayBuilder(Context context, String tag) {
            this.context = context;
            // The overlay view is created once per builder. A second show would try to add a view
            // that already has a parent, which addView rejects with IllegalStateException.
            view = new View(context);
            view.setTag(tag);
            blurOptions = new BlurParams();
        }

        private Context context;
        private View view;

        /**
         * Length of the fade-in in ms, used only when withFade was called.
         */
        private int duration = 300;
        private BlurParams blurOptions;
        private boolean blur;
        private boolean fade;


        private void addOverlay(ViewGroup container, Drawable drawable) {
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }

            container.addView(view);

            if (fade) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(duration);

                view.startAnimation(alphaAnimation);
            }
        }

        public BlurOverlayBuilder withFade() {
            this.fade = true;
            return this;
        }

        public BlurOverlayBuilder withBlur() {
            this.blur = true;
            return this;
        }

        /**
         * generates the overlay from specified container
         *
         * @param container the container you want the overlay to show in
         */
        public void show(final ViewGroup container) {
            // The measured size is 0 before the container has been measured, so show needs to run
            // after layout.
            blurOptions.width = container.getMeasuredWidth();
            blurOptions.height = container.getMeasuredHeight();

            // With blur set the overlay is added from the BlurTask callback; otherwise the bitmap
            // comes back from blurView and the overlay is added before show returns.
            if (blur) {
                BlurTask.start(container, blurOptions, new BlurTask.BlurCallback() {
                    @Override
                    public void onBlurred(BitmapDrawable drawable) {
                        addOverlay(container, drawable);
                    }
                });
            } else {
                Bitmap bitmap = BlurTask.blurView(container, blurOptions);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                addOverlay(container, drawable);
            }
        }

        /**
         * Radius and sampling are written straight into blurOptions, so they only affect a show
         * that runs after them.
         */
        public BlurOverlayBuilder withRadius(int radius) {
            blurOptions.radius = radius;
            return this;
        }

        /**
         * factor is stored as downsampleFactor.
         */
        public BlurOverlayBuilder withSampling(int factor) {
            blurOptions.downsampleFactor = factor;
            return this;
        }

    }
}
