/*
 * Shows the PDF of one meal category, chosen by the "position" extra into the cached categories.
 * onCreate registers with EventBus, takes the last path segment of the category's pdf URL as the
 * local file name and calls loadPdf. loadPdf shows the loading dialog and either displays the
 * stored file or asks CacheManager to download the URL into it. A finished download arrives as a
 * FileEntry event on the main thread and is displayed by showPdf, whose load-complete callback
 * dismisses the dialog. onDestroy unregisters from EventBus.
 */
package at.evterel.hotelvienna.views.meals.mealCategories;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import app.util.AppLogger;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.InvoiceSummary;
import at.evterel.hotelvienna.model.FileEntry;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MealsPdfActivity extends ToolbarActivity {
    private PDFView pdfView = null;
    private int position = 0;
    private String fileName = "";
    private String url = "";
    private LoadingDialog pdfLoader = null;

    private void findViews() {
        pdfView = (PDFView) findViewById(R.id.view_meals_pdf_pdf_view);
    }

    // Shows the cached file, or starts downloading it when it is not stored yet.
    private void loadPdf() {
        if (pdfLoader != null && !pdfLoader.isShowing()) {
            pdfLoader.show();
        }
        // The file lives in the app's private files directory under fileName.
        File f = getApplicationContext().getFileStreamPath(fileName);
        if (!f.exists()) {
            // matches() needs the whole string to be a web URL; otherwise no download starts and
            // nothing is shown.
            Matcher matcher = Patterns.WEB_URL.matcher(url);
            if (matcher.matches()) {
                CacheManager.getInstance().downloadFile(getApplicationContext(), url, f);
            }
        } else {
            showPdf(f);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_meals);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_meals_pdf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfLoader = new LoadingDialog(this);
        // Registered before loadPdf runs, so a FileEntry posted by the download started there has
        // a subscriber.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            InvoiceSummary category = CacheManager.getInstance().getMealCategories().get(position);
            String urlPdf = category.getPdf();
            url = urlPdf;
            // Keeps everything after the last "/": "menus/lunch.pdf" gives "lunch.pdf"; with no
            // "/" lastIndexOf is -1 and the whole string is kept.
            String pdfName = urlPdf.substring(urlPdf.lastIndexOf("/") + 1, urlPdf.length());
            AppLogger.d(MealsPdfActivity.class, "s:" + pdfName);
            fileName = pdfName;
            String catTitle = category.getTitle();
            toolbar.withSubtitle(catTitle);
            findViews();
            loadPdf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileEntry event) {
        if (event != null) {
            showPdf(event.file);
        }
    }

    public void showPdf(File f) {
        try {
            if (pdfView != null && f != null && f.exists()) {

                PDFView.Configurator config = pdfView
                        .fromFile(f);
                config.defaultPage(1);
                config.showMinimap(false);
                config.enableSwipe(true);
                config.onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int page) {
                        if (pdfLoader != null && pdfLoader.isShowing()) {
                            pdfLoader.dismiss();
                        }
                    }
                });
                config.load();

            } else {
                // Reached when the view is not bound or the file is null or absent; the loading
                // dialog stays open then.
                AppLogger.e("file not exist!");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
