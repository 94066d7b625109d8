/*
 * Shows the terms text from the cache in the activity's text view, rendered from HTML and set in
 * the default font. If no terms are cached, the text view keeps its layout text and still gets the
 * font. Back navigation closes the activity with a left-to-right slide, and the booking button is
 * hidden when the toolbar provides one.
 */
package at.evterel.hotelvienna.views.info;

import app.util.FontUtils;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.TermsResponse;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

public class AgbsActivity extends ToolbarActivity {

	private void showText(){
		
		TextView tv = (TextView)findViewById(R.id.view_agbs_text_view);
			
		TermsResponse response = CacheManager.getInstance().getTos();
		// A null response means the terms were never loaded; InfoFragment only enables this entry
		// once they are cached or have arrived with code "0".
		if( response!=null )
			tv.setText( Html.fromHtml(response.getTos()));
		
		FontUtils.applyDefaultFont(getApplicationContext(), tv);		
	}	
	@Override
	protected String getToolbarTitle() {
		return getString(R.string.str_agbs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_agbs;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		showText();
		
		if( bookingButton!=null )
			bookingButton.setVisible(false);
	}
}
