package at.evterel.atlibrary.blur;

import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * Blurs the bitmap with three box-blur passes each way (close to a Gaussian of the radius).
     * The result is a new bitmap unless canReuseInBitmap is set and the input is mutable.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, 1, w);
            boxBlur(tmp, pixels, h, w, r, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with r neighbours on both sides along lines of length len; step is the
     * distance between neighbours, lineStep between lines. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int add = in[base + Math.min(i + r + 1, len - 1) * step];
                int rem = in[base + Math.max(i - r, 0) * step];
                a += (add >>> 24) - (rem >>> 24);
                red += ((add >> 16) & 0xff) - ((rem >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((rem >> 8) & 0xff);
                b += (add & 0xff) - (rem & 0xff);
            }
        }
    }
}
