/*
 * Crops, scales and fits Bitmaps, logging and returning null on invalid input instead of throwing.
 * scaleToFit caps the target size through computeTargetSize, scales by computeScale so that the
 * source covers that target, then centerCrops any overflow. centerCrop and scaleBitmap recycle
 * their input whenever they return a different bitmap or null after an exception. A caller must
 * therefore not reuse the bitmap passed in unless the same object came back.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * A null or zero-sized bitmap is rejected with a log entry; neither this nor isValidSize
     * throws.
     */
    private static boolean isValidBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            AppLogger.error(BitmapUtils.class, "Bitmap is null!");
            return false;
        } else if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            AppLogger.error(BitmapUtils.class, "bitmap size is 0");
            return false;
        }
        return true;
    }

    private static boolean isValidSize(int desiredWidth, int desiredHeight) {
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            AppLogger.error(BitmapUtils.class, "bitmap desired size must be greater than 0");
            return false;
        }
        return true;
    }


    /**
     * Gives a mutable ARGB_8888 copy and leaves the source as is.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap decodeResource(Context context, int drawableId) {
        Bitmap bitmap = null;
        try {
            // An exception while decoding is printed and null is returned; BitmapFactory itself
            // also gives null when the resource cannot be decoded.
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * @param desiredWidth  must be > 0
     * @param desiredHeight must be > 0
     */
    public static Bitmap centerCrop(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        // An invalid bitmap or size returns null before the try block, so in these cases the input
        // is not recycled.
        if (!isValidBitmap(bitmap)) return null;

        if (!isValidSize(desiredWidth, desiredHeight)) return null;

        Bitmap result = null;
        try {
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();

            // Each side is cropped around its centre only when the source is larger; otherwise
            // that side keeps the full source size. For example, 1000x600 to 400x400 gives x=300,
            // y=100 and a 400x400 crop, while 300x600 to 400x400 gives x=0, y=100 and a 300x400
            // crop.
            int x = 0;
            if (sourceWidth > desiredWidth) {
                x = (sourceWidth - desiredWidth) / 2;
            } else {
                desiredWidth = sourceWidth;
            }

            int y = 0;
            if (sourceHeight > desiredHeight) {
                y = (sourceHeight - desiredHeight) / 2;
            } else {
                desiredHeight = sourceHeight;
            }

            result = Bitmap.createBitmap(bitmap, x, y, desiredWidth, desiredHeight);

            // finally still runs after this return but skips recycling because result is the
            // input.
            if (result == bitmap) return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After a successful crop into a new bitmap the source is recycled. After an exception
            // result is null, so the source is recycled too and the caller gets null.
            if (bitmap != null && result != bitmap) {
                bitmap.recycle();
            }
        }

        return result;
    }


    /**
     * compute the scale so that the source covers the desired size
     */
    private static float computeScale(int sourceWidth, int sourceHeight,
                                      int desiredWidth, int desiredHeight) {
        float scale;

        // Taking the larger ratio makes both sides reach at least the target. For example,
        // 1000x500 to 200x200 gives wScale 0.2 and hScale 0.4, so scale is 0.4 and the output is
        // 400x200.
        float wScale = desiredWidth / (float) sourceWidth;
        float hScale = desiredHeight / (float) sourceHeight;

        scale = wScale > hScale ? wScale : hScale;

        return scale;
    }


    /**
     * Scale the source bitmap proportionately
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (!isValidBitmap(bitmap)) return null;

        // A scale of exactly 1 returns the input itself, with no copy and no recycling.
        if (scale == 1.0f) {
            return bitmap;
        }

        Bitmap result = null;
        try {
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            Matrix m = new Matrix();
            // The same factor on both axes keeps the aspect ratio; the true argument to
            // createBitmap turns on filtering.
            m.postScale(scale, scale);

            result = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight,
                    m, true);

            if (result == bitmap) return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && result != bitmap) {
                bitmap.recycle();
            }
        }

        return result;
    }

    /**
     * Scale the source bitmap to fit the desiredWidth/desiredHeight
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        if (!isValidBitmap(bitmap)) return null;

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        int[] requiredSize = computeTargetSize(sourceWidth, sourceHeight, desiredWidth, desiredHeight);

        int reqWidth = requiredSize[0];
        int reqHeight = requiredSize[1];

        float scale = computeScale(sourceWidth, sourceHeight, reqWidth, reqHeight);

        bitmap = scaleBitmap(bitmap, scale);  // this does recycle the source bitmap, and gives null if scaling fails

        // Cover scaling leaves at most one side over the target, which centerCrop trims. For
        // example, 400x200 against 200x200 crops from x=100.
        if (bitmap != null && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
            bitmap = centerCrop(bitmap, reqWidth, reqHeight);
        }

        return bitmap;
    }


    /**
     * Compute the target size, with each side capped at 2048
     * If a size is not specified, it is taken from the default size of the source bitmap
     */
    private static int[] computeTargetSize(int sourceWidth, int sourceHeight, int desiredWidth, int desiredHeight)
    {
        int[] result = new int[2];
        if (desiredWidth <= 0)
            desiredWidth = sourceWidth;
        if (desiredHeight <= 0)
            desiredHeight = sourceHeight;

        int maxWidth = 2048;
        int maxHeight = 2048;

        // Width is capped first, and height is scaled by maxWidth over desiredWidth, keeping the
        // desired aspect. Desired 4096x1024 gives 2048x512. The height cap below then applies to
        // that result.
        if (desiredWidth > maxWidth)
        {
            desiredHeight = (int) (desiredHeight * ((float) maxWidth / desiredWidth));
            desiredWidth = maxWidth;
        }
        // The height cap works the same way on the result of the width cap. Desired 1000x4096
        // gives 500x2048, and the (int) casts truncate, so 3000x1000 gives 2048x682.
        if (desiredHeight > maxHeight)
        {
            desiredWidth = (int) (desiredWidth * ((float) maxHeight / desiredHeight));
            desiredHeight = maxHeight;
        }

        result[0] = desiredWidth;
        result[1] = desiredHeight;

        return result;
    }
}
