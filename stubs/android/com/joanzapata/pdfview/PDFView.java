// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, served by no registry), holding
// only what the app calls: fromFile(...) and its Configurator. load() opens the file with Android's
// PdfRenderer, shows the page asked for (1-based) fitted to the width, turns pages by a horizontal
// swipe when swipe is enabled, and reports the page count to the load listener.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {
    private PdfRenderer renderer;
    private int currentPage;
    private boolean swipe;
    private float downX;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_START);
        setAdjustViewBounds(true);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void showPage(int index) {
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) return;
        currentPage = index;
        PdfRenderer.Page page = renderer.openPage(index);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipe) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) downX = event.getX();
        float dx = event.getX() - downX;
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 5f) showPage(currentPage + (dx < 0 ? 1 : -1));
        return true;
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private boolean enableSwipe;
        private OnLoadCompleteListener onLoad;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * The argument is ignored and no minimap is drawn, unlike the library, where enabling it
         * shows one.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /**
         * This opens the file and renders the first page on the calling thread, can throw
         * IOException, and calls the load listener before returning, whereas the library loads the
         * document in the background.
         */
        public void load() throws IOException {
            if (renderer != null) renderer.close();
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            swipe = enableSwipe;
            showPage(defaultPage - 1);
            if (onLoad != null) onLoad.loadComplete(renderer.getPageCount());
        }
    }
}
