package at.evterel.hotelvienna.views.meals;

import app.util.AppLogger;

import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;

/**
 * Placeholder that shows the PDF of the entry at index in the cached beverage categories list, reading it
 * from app-private storage.
 */
public class MealsPdfView extends AbstractPlaceholder {

	private FragmentActivity activity = null;
	private FrameLayout container = null;
	private View inflatedView = null;
	private PDFView pdfView = null;
	private int index = 0; 
	private String fileName = "";
	private String fileUrl = "";
	private LoadingDialog loader = null;


	public MealsPdfView(FragmentActivity activity, View container) {
		initViews(activity, container);
		loadPdf();
	}

	@Override
	protected void initViews(FragmentActivity activity, View container) {
		this.activity = activity;
		this.container = (FrameLayout)container;

		inflatedView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_meals_pdf, this.container, false);
		this.container.addView(inflatedView);

		pdfView = (PDFView) inflatedView.findViewById(R.id.view_meals_pdf_pdf_view);

		loader = new LoadingDialog(activity);
	}
	
	/**
	 * Opens the given file in the PDF view; a null or missing file only logs, and any exception
	 * from the viewer is printed rather than rethrown.
	 */
	public void showPdf( File f ){
		try {
			if( pdfView!=null && f!=null && f.exists() ){					
				
				PDFView.Configurator config = pdfView.fromFile(f);
				config.defaultPage(1);  
				config.showMinimap(false);
				config.enableSwipe(true);
				config.onLoad(new OnLoadCompleteListener(){
					@Override
					public void loadComplete(int page) {
						if( loader!=null && loader.isShowing() )
							loader.dismiss();
					}
				});
				config.load();
					
			} else{
				AppLogger.e("file not exist!");
			}
		}catch( Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Does nothing when the cached list is null or empty. When the file is not yet stored locally
	 * and the URL matches WEB_URL, only downloadFile is called here; showPdf is not called in that
	 * branch.
	 */
	protected void loadPdf(){

		if( CacheManager.getInstance().getBeverageCategories()!=null && CacheManager.getInstance().getBeverageCategories().size()>0 ){
		
			InvoiceItem item = CacheManager.getInstance().getBeverageCategories().get(index); 
				
			String url = item.getPdf();
			// the local file is named after the last path segment of the URL
			String name = url.substring( url.lastIndexOf("/")+1, url.length());
			AppLogger.d(MealsPdfView.class, "s:"+name);
			fileName = name;
			fileUrl = url;
			
			// The loader is shown before the file check, so it stays visible until the page-change
			// callback in showPdf dismisses it.
			if( loader!=null && !loader.isShowing() )
				loader.show();
							
			// getFileStreamPath resolves the name inside the app's private files directory, so two
			// URLs with the same last segment share one local file.
			File f = activity.getApplicationContext().getFileStreamPath( fileName );
			if( !f.exists() ){
				
				if( Patterns.WEB_URL.matcher(fileUrl).matches() ){ 	
					CacheManager.getInstance().downloadFile(activity.getApplicationContext(), fileUrl, f);
				}					
			} else{
				showPdf( f );
			}
		}
	}

	public void removeViews() {
		if( container!=null )
			container.removeAllViews();
	}

	/**
	 * Rebuilds the views only when the inflated layout is not in this container (removed, or the
	 * section's view was created again) or was never created, then always reloads the PDF.
	 */
	public void refresh(FragmentActivity activity, View container) {
		if( inflatedView==null || inflatedView.getParent() != container || pdfView == null )
			initViews(activity, container);
		loadPdf();
	}

}
