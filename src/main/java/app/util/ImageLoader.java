package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import at.evterel.hotelvienna.R;

import java.util.UUID;

/**
 * Wraps the image library's request builder. Every load caches all variants on disk, shows a
 * default placeholder and fades in.
 */
public class ImageLoader {

    public static int placeholderResId = R.mipmap.placeholder;

    public static void loadImage(Context context, String url, ImageView imageView) {

        b.a.a.c_2 builder = b.a.a.g.u(context)
                .u(url);
        builder.D(b.a.a.n.i.b_2.ALL);
        builder.F(placeholderResId);
        builder.x(android.R.anim.fade_in);
        builder.m(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {

        b.a.a.c_2 builder = b.a.a.g.u(context)
                .u(url);
        builder.D(b.a.a.n.i.b_2.ALL);
        // The caller's resource goes to J, while F always gets the class-wide placeholder.
        builder.J(placeholderResId);
        builder.F(ImageLoader.placeholderResId);
        builder.x(android.R.anim.fade_in);
        builder.m(imageView);
    }

    public static void loadImageWithErrorImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {

        b.a.a.c_2 builder = b.a.a.g.u(context)
                .u(url);
        builder.D(b.a.a.n.i.b_2.ALL);
        builder.J(placeholderResId);
        builder.E(errorResId);
        builder.F(errorResId);
        builder.x(android.R.anim.fade_in);
        builder.m(imageView);
    }

    public static void loadResourceImage(Context context, int resId, ImageView imageView) {

        b.a.a.c_2 builder = b.a.a.g.u(context)
                .t(resId);
        builder.D(b.a.a.n.i.b_2.ALL);
        builder.F(placeholderResId);
        builder.x(android.R.anim.fade_in);
        builder.m(imageView);
    }

    /**
     * When useCache is true, each load gets a fresh random signature key, so an earlier cached
     * copy never matches it. When it is false, the request is an ordinary cached load.
     */
    public static void loadImageWithCacheOption(Context context, String url, ImageView imageView, int placeholderResId, boolean useCache) {
        if (useCache) {

            b.a.a.c_2 builder = b.a.a.g.u(context)
                    .u(url);
            builder.D(b.a.a.n.i.b_2.ALL);
            builder.J(placeholderResId);
            builder.F(ImageLoader.placeholderResId);
            builder.x(android.R.anim.fade_in);
            builder.K(new b.a.a.s.c_2(UUID.randomUUID().toString()));
            builder.m(imageView);
        } else {
            loadImageWithPlaceholder(context, url, imageView, placeholderResId);
        }
    }

    /**
     * Decodes the image to a width by height bitmap and hands it, with key, to the callback; the
     * bitmap is null on failure. With a null callback, nothing is requested.
     */
    public static void loadImageWithCallback(Context context, String url, int width, int height, final String key, boolean useCache, final ImageCallback imageCallback) {
        if (imageCallback != null) {
            b.a.a.b_2<String> builder = b.a.a.g.u(context)
                    .u(url)
                    .O();
            builder.C(placeholderResId);
            if (useCache) {
                // A random signature makes every cached entry unique, so this branch always
                // fetches the image again.
                builder.G(new b.a.a.s.c_2(UUID.randomUUID().toString()));
                builder.n(new b.a.a.r.h.g<Bitmap>(width, height) {
                    @Override
                    public void f(Exception e, Drawable errorDrawable) {
                        imageCallback.onResult(key, null);
                    }

                    @Override
                    public void c(Bitmap resource, b.a.a.r.g.c_2 glideAnimation) {
                        imageCallback.onResult(key, resource);
                    }
                });
            } else {
                builder.n(new b.a.a.r.h.g<Bitmap>(width, height) {
                    @Override
                    public void f(Exception e, Drawable errorDrawable) {
                        imageCallback.onResult(key, null);
                    }

                    @Override
                    public void c(Bitmap resource, b.a.a.r.g.c_2 glideAnimation) {
                        imageCallback.onResult(key, resource);
                    }
                });
            }
        }

    }

    public interface ImageCallback {
        void onResult(String key, Bitmap bitmap);
    }

    public static void clearMemory(Context context) {
        b.a.a.g.i(context).h();
    }
}
