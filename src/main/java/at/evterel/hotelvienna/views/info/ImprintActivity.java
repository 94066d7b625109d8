/*
 * Fills the imprint screen once in onCreate, after super.onCreate, and closes it on back with a
 * slide that reverses the one InfoFragment uses to open it. The booking button is hidden when
 * present.
 */
package at.evterel.hotelvienna.views.info;

import app.util.FontUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.ImprintInfo;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

/**
 * Shows the imprint HTML from the cached imprint entry, plus a fixed text and a logo that opens a
 * website in the browser.
 */
public class ImprintActivity extends ToolbarActivity {

	private void showContent(){
				
		TextView tvText = (TextView)findViewById(R.id.view_imprint_text);
			
		ImprintInfo imprint = CacheManager.getInstance().getImprint();
		// Without a cached imprint the text view keeps its layout text, but the font and the logo
		// link below are still set up.
		if( imprint!=null )
			tvText.setText( Html.fromHtml(imprint.getImprint()));
		
		FontUtils.applyDefaultFont(getApplicationContext(), tvText);
			
		TextView tvEvterel = (TextView)findViewById(R.id.view_imprint_evterel_text);
		tvEvterel.setText( getResources().getString(R.string.str_evterel_text)); 
		
		FontUtils.applyDefaultFont(getApplicationContext(), tvEvterel);
		
		ImageButton btnEvterel = (ImageButton)findViewById(R.id.view_imprint_evterel_logo);
		// The listener is attached in every case, so the logo link works even when the imprint
		// text is missing.
		btnEvterel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
		    	// ACTION_VIEW lets the system choose which installed app opens the web address.
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
				startActivity(browserIntent);				
			}			
		});		
	}	
	@Override
	protected String getToolbarTitle() {
		return getString(R.string.str_impressum);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_imprint;
	}

	@Override
	public void onBackPressed() {
		// finish follows the default back handling so that overridePendingTransition applies the
		// slide_in_left and slide_out_right pair, the reverse of the opening animation.
		super.onBackPressed();

		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		showContent();
		
		if( bookingButton!=null )
			bookingButton.setVisible(false);
	}
}
