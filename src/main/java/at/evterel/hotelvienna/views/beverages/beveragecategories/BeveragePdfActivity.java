/*
 * Displays one beverage category's PDF from a local file named after the last segment of its URL.
 * onCreate resolves the category, names the file and calls loadPdf, which shows the loading
 * dialog. loadPdf then either renders the stored file at once or asks CacheManager to download it.
 * A finished download arrives as a FileEntry event on the main thread and goes through showPdf,
 * whose load-complete callback hides the dialog. The activity listens for events from onCreate
 * until onDestroy.
 */
package at.evterel.hotelvienna.views.beverages.beveragecategories;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import app.util.AppLogger;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.model.FileEntry;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the PDF of one beverage category, chosen by the "position" extra as an index into the
 * cached beverage categories.
 */
public class BeveragePdfActivity extends ToolbarActivity
{
    
    private PDFView pdfView = null;
    private int position = 0;
    private String pdfFileName = "";
    private String pdfUrl = "";
    private LoadingDialog loadingDialog = null;
    
    private void bindViews()
    {
        pdfView = (PDFView) findViewById(R.id.view_meals_pdf_pdf_view);
    }
    
    /**
     * The file lives in the app's private files directory via getFileStreamPath; a download starts
     * only when the file is absent and pdfUrl matches Patterns.WEB_URL.
     */
    private void loadPdf()
    {
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
        
        File file = getApplicationContext().getFileStreamPath(pdfFileName);
        
        if (!file.exists())
        {
            if (Patterns.WEB_URL.matcher(pdfUrl).matches())
            {
                CacheManager.getInstance().downloadFile(getApplicationContext(), pdfUrl, file);
            }
        }
        else
        {
            showPdf(file);
        }
    }
    
    @Override
    protected String getToolbarTitle()
    {
        return getString(R.string.str_beverages);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.view_meals_pdf;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        loadingDialog = new LoadingDialog(this);
        // Registering before loadPdf runs lets the FileEntry posted after a download reach this
        // activity.
        EventBus.getDefault().register(this);
        
        Intent intent = getIntent();
        
        if (intent != null)
        {
            position = intent.getIntExtra("position", 0);
            
            InvoiceItem item = CacheManager.getInstance().getBeverageCategories().get(position);
            
            String url = item.getPdf();
            
            // Takes everything after the last slash: "a/b/drinks.pdf" gives "drinks.pdf". A URL
            // without a slash gives lastIndexOf -1 and so the whole string.
            String s = url.substring(url.lastIndexOf("/") + 1, url.length());
            
            AppLogger.d(BeveragePdfActivity.class, "s:" + s);
            
            pdfFileName = s;
            pdfUrl = url;
            
            String title = item.getTitle();
            
            toolbar.withSubtitle(title);
            
            // Views are bound before loadPdf because showPdf skips rendering while pdfView is
            // null.
            bindViews();
            
            loadPdf();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Renders whatever file the event carries; the ThreadMode.MAIN subscription keeps the PDFView
     * work on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileEntry fileEntry)
    {
        if (fileEntry != null)
        {
            showPdf(fileEntry.file);
        }
    }
    
    public void showPdf(File file)
    {
        try
        {
            if (pdfView != null && file != null && file.exists())
            {
                PDFView.Configurator configurator = pdfView.fromFile(file);
                
                configurator.defaultPage(1);
                
                configurator.showMinimap(false);
                configurator.enableSwipe(true);
                // The loading dialog shown by loadPdf is hidden only here, once the library
                // reports that the document has loaded.
                configurator.onLoad(new OnLoadCompleteListener()
                {
                    @Override
                    public void loadComplete(int nbPages)
                    {
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                    }
                });
                configurator.load();
            }
            else
            {
                AppLogger.e("file not exist!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
}
