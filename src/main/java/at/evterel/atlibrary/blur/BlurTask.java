package at.evterel.atlibrary.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Blurs what a view shows. The view is drawn on the calling (main) thread; start blurs on a
 * background thread and calls back on the main thread.
 */
public class BlurTask {

    public interface BlurCallback {
        void onBlurred(BitmapDrawable drawable);
    }

    public static void start(final View view, final BlurParams params, final BlurCallback callback) {
        final Bitmap drawn = draw(view, params);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred = BlurUtils.blur(drawn, params.radius, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBlurred(new BitmapDrawable(view.getResources(), blurred));
                    }
                });
            }
        }).start();
    }

    public static Bitmap blurView(View view, BlurParams params) {
        return BlurUtils.blur(draw(view, params), params.radius, true);
    }

    /**
     * The view drawn at 1/downsampleFactor of params' size (at least 1x1 pixel).
     */
    private static Bitmap draw(View view, BlurParams params) {
        int factor = Math.max(1, params.downsampleFactor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, params.width / factor),
                Math.max(1, params.height / factor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / factor, 1f / factor);
        view.draw(canvas);
        return bitmap;
    }
}
