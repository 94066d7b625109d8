/*
 * Wraps Glide requests that load a URL, a resource id or a decoded bitmap into an ImageView or a
 * callback. The ImageView loads cache everything on disk with DiskCacheStrategy.ALL and fade in.
 * They differ in which drawable is shown while loading (placeholder), after a failure (error) and
 * when the model is null (fallback). A true skipCache attaches a random StringSignature so the
 * request's cache key matches no earlier load.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import at.evterel.hotelvienna.R;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.util.UUID;

public class ImageLoader {

    /**
     * Public and static, so a change here applies to every later load that uses it; it is the
     * fallback for most loads and the loading placeholder in loadImageWithCallback.
     */
    public static int placeholderResId = R.mipmap.placeholder;

    /**
     * No placeholder or error image is set, so the view shows nothing while loading or after a
     * failure; a null url shows the fallback.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {

        DrawableRequestBuilder<String> builder = Glide.with(context)
                .load(url);
        builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.fallback(placeholderResId);
        builder.animate(android.R.anim.fade_in);
        builder.into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {

        DrawableRequestBuilder<String> builder = Glide.with(context)
                .load(url);
        builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        // The caller's resource goes to placeholder, while fallback always gets the class-wide placeholder.
        builder.placeholder(placeholderResId);
        builder.fallback(ImageLoader.placeholderResId);
        builder.animate(android.R.anim.fade_in);
        builder.into(imageView);
    }

    /**
     * errorResId covers both a failed load and a null url.
     */
    public static void loadImageWithErrorImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {

        DrawableRequestBuilder<String> builder = Glide.with(context)
                .load(url);
        builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.placeholder(placeholderResId);
        builder.error(errorResId);
        builder.fallback(errorResId);
        builder.animate(android.R.anim.fade_in);
        builder.into(imageView);
    }

    /**
     * Loads a drawable resource through the same pipeline, so it also gets the disk cache setting
     * and the fade-in.
     */
    public static void loadResourceImage(Context context, int resId, ImageView imageView) {

        DrawableRequestBuilder<Integer> builder = Glide.with(context)
                .load(resId);
        builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.fallback(placeholderResId);
        builder.animate(android.R.anim.fade_in);
        builder.into(imageView);
    }

    /**
     * When skipCache is true, each load gets a fresh random signature key, so an earlier cached
     * copy never matches it. When it is false, the request is an ordinary cached load.
     */
    public static void loadImageWithCacheOption(Context context, String url, ImageView imageView, int placeholderResId, boolean skipCache) {
        if (skipCache) {

            DrawableRequestBuilder<String> builder = Glide.with(context)
                    .load(url);
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
            builder.placeholder(placeholderResId);
            builder.fallback(ImageLoader.placeholderResId);
            builder.animate(android.R.anim.fade_in);
            builder.signature(new StringSignature(UUID.randomUUID().toString()));
            builder.into(imageView);
        } else {
            loadImageWithPlaceholder(context, url, imageView, placeholderResId);
        }
    }

    /**
     * Nothing happens when imageCallback is null. The bitmap is decoded for a width by height
     * target and passed to the callback with key, or null on failure, so a caller sharing one
     * callback across loads tells results apart by key. No disk cache strategy is set here, so
     * Glide's default applies.
     */
    public static void loadImageWithCallback(Context context, String url, int width, int height, final String key, boolean skipCache, final ImageCallback imageCallback) {
        if (imageCallback != null) {
            BitmapTypeRequest<String> builder = Glide.with(context)
                    .load(url)
                    .asBitmap();
            builder.placeholder(placeholderResId);
            // The two branches differ only in the random signature; the targets are identical.
            if (skipCache) {
                builder.signature(new StringSignature(UUID.randomUUID().toString()));
                builder.into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        imageCallback.onImageLoaded(key, null);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageCallback.onImageLoaded(key, resource);
                    }
                });
            } else {
                builder.into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        imageCallback.onImageLoaded(key, null);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageCallback.onImageLoaded(key, resource);
                    }
                });
            }
        }

    }

    public interface ImageCallback {
        void onImageLoaded(String key, Bitmap bitmap);
    }

    /**
     * Clears only Glide's memory cache, not the disk cache; Glide requires this call to run on the
     * main thread.
     */
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }
}
