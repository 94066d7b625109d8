/*
 * Displays the menu PDF named by a cached meal category entry. Construction inflates the layout
 * into the given container, then calls loadMenu, which turns the entry's URL into a file name and
 * either renders an existing copy from app storage or asks CacheManager to download it. The
 * fragment passes a finished download back through loadPdf. The loading dialog is shown in
 * loadMenu and dismissed by the render listener in loadPdf, so the two share it.
 */
package at.evterel.hotelvienna.views.menu.pdf;

import app.util.AppLogger;

import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;

/**
 * Shows the menu PDF for the meal category entry at menuIndex. It reuses a copy stored in app files
 * when one exists, and downloads it otherwise.
 */
public class MenuPdfView extends AbstractPlaceholder
{
	private FragmentActivity activity = null;
	private FrameLayout container = null;
	private View inflatedView = null;
	private PDFView pdfView = null;
	/**
	 * Index into the cached meal categories used by loadMenu; 0 is the only entry when the
	 * fragment picks this view for a single category.
	 */
	private int menuIndex = 0;
	private String fileName = "";
	private String fileUrl = "";
	private LoadingDialog progressHelper = null;
	
	public MenuPdfView(FragmentActivity activity, View root)
	{
		super();
		init(activity, root);
		loadMenu();
	}

	protected void init(FragmentActivity activity, View root)
	{
		this.activity = activity;
		this.container = (FrameLayout)root;
		// The layout is added to the container at once. That attachment is what refresh tests
		// through getParent().
		this.inflatedView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_meals_pdf, container, false);
		this.container.addView(this.inflatedView);
		this.pdfView = inflatedView.findViewById(R.id.view_meals_pdf_pdf_view);
		// A new dialog is created on every init, and the render listener reads this field when it
		// fires, so it dismisses the newest one.
		this.progressHelper = new LoadingDialog(activity);
	}

    public void loadPdf(File file)
    {
        try
        {
            if (this.pdfView != null && file != null && file.exists())
            {
                PDFView.Configurator config = this.pdfView.fromFile(file);
                config.defaultPage(1);
                config.showMinimap(false);
                config.enableSwipe(true);
                // This listener is the only place the dialog from loadMenu is dismissed, once the
                // library reports the pages loaded.
                config.onLoad(new OnLoadCompleteListener()
                {
                    @Override
                    public void loadComplete(int nbPages)
                    {
                        if (progressHelper != null && progressHelper.isShowing())
                        {
                            progressHelper.dismiss();
                        }
                    }
                });
                config.load();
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
	
	protected void loadMenu()
	{
	    if (CacheManager.getInstance().getMealCategories() != null)
        {
            if (CacheManager.getInstance().getMealCategories().size() > 0)
            {
                String url = CacheManager.getInstance().getMealCategories().get(this.menuIndex).getPdf();
                String s = url.substring(url.lastIndexOf("/") + 1, url.length());
                AppLogger.d(MenuPdfView.class, "s:" + s);
                this.fileName = s;
                this.fileUrl = url;
                // Shown before the file check, so it covers both a download and a direct render.
                if (progressHelper != null && !progressHelper.isShowing())
                {
                    progressHelper.show();
                }
                // the PDF is cached in app storage under its file name
                File f = this.activity.getApplicationContext().getFileStreamPath(this.fileName);
                if (!f.exists())
                {
                    // The download is requested only for a web URL. Its result comes back as a
                    // FileEntry event, which the fragment hands to loadPdf.
                    if(Patterns.WEB_URL.matcher(this.fileUrl).matches())
                    {
                        CacheManager.getInstance().downloadFile(this.activity.getApplicationContext(), this.fileUrl, f);
                    }
                }
                else
                {
                    // A stored copy with the same name is rendered without downloading again.
                    this.loadPdf(f);
                }
            }
        }
	}
	
	public void clearContainer()
	{
		if(this.container != null)
		{
			this.container.removeAllViews();
		}
	}
	
	/**
	 * Re-inflates only when the previous layout is not in this container, for example after
	 * clearContainer or when the section's view was created again.
	 */
	public void refresh(FragmentActivity activity, View root)
	{
        if (inflatedView == null || inflatedView.getParent() != root || pdfView == null)
		{
			init(activity, root);		
		}		
		// Rereads the cached categories, so a changed URL after a reload is used.
		loadMenu();
	}
	
	
}
