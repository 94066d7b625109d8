/*
 * Reads the cached tips list once in onCreate and drives a ViewPager whose adapter builds one
 * NewsPageFragment per tip from that same list. tipCount, taken from the list size, sets both the
 * page count and the total in the counter, and onPageSelected rewrites the counter whenever the
 * page changes. With no cached list, neither the pager adapter nor the counter text is set up, and
 * only the font is applied. Back closes the screen with a reverse slide, and the booking button is
 * hidden when present.
 */
package at.evterel.hotelvienna.views.info;

import app.util.FontUtils;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.BannerItem;
import at.evterel.hotelvienna.utils.DepthPageTransformer;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;
import at.evterel.hotelvienna.views.news.NewsPageFragment;

import java.util.ArrayList;

/**
 * Pages through the cached tips and tricks list as tips, showing a counter of the form "<tips title> 2
 * <of> 5".
 */
public class TipsTricksActivity extends ToolbarActivity{

	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	private TextView counterView = null;
	private String counterText = "";
	private ArrayList<BannerItem> tips = null;
	private int currentPosition = 0;
	private int tipCount = 0;

	private void setupPager(){
				
		counterView = (TextView)findViewById(R.id.view_tip_trick_bottom_textview); 
		FontUtils.applyDefaultFont(getApplicationContext(), counterView);
		
		tips = CacheManager.getInstance().getTipsAndTricks();
			
		if (tips != null) { 

			tipCount = tips.size();

			// currentPosition is still 0 here, so with 5 tips the first counter reads "<tips
			// title> 1 <of> 5".
			counterText = getString(R.string.str_tips_tricks) + " " + (currentPosition + 1) + " " + getString(R.string.str_of) + " " + tipCount;
			counterView.setText(counterText);
			
			pager = (ViewPager) findViewById(R.id.view_tip_trick_pager);

			pagerAdapter = new TipsPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			pager.setPageTransformer(true, new DepthPageTransformer());
			// Selects the page stored in currentPosition, which is 0 on a fresh setup.
			pager.setCurrentItem(currentPosition);

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
										
					// position is zero-based, so the last of 5 pages, position 4, shows "5 <of>
					// 5".
					counterText = getString(R.string.str_tips_tricks) + " " + (position + 1) + " " + getString(R.string.str_of) + " " + tipCount;
					counterView.setText(counterText);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}		
	}

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.str_tips_tricks);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_tips_tricks;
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
		
		setupPager();
		
		if( bookingButton!=null )
			bookingButton.setVisible(false);
	}
		
	public class TipsPagerAdapter extends FragmentStatePagerAdapter {

		public TipsPagerAdapter (FragmentManager fm) {
			super(fm);			
		}

		@Override
		public int getCount() {
			// The count is fixed at setup; later changes to the cached list do not change the
			// number of pages.
			return tipCount;
		}

		@Override
		public Fragment getItem(int position) {												
			// ViewPager also builds pages next to the shown one, so this field holds the last page
			// built rather than necessarily the one on screen.
			currentPosition = position;
			return NewsPageFragment.newInstance(tips.get(currentPosition).getImage(), tips.get(currentPosition).getTitle(), tips.get(currentPosition).getText());
		}
	}
}
