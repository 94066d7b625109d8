/*
 * Shows the cached news items as full-screen pages that can be swiped, starting at the index
 * passed in the "position" extra. A "News n of total" line is kept in step with the selected page.
 * onCreate reads the list once from the CacheManager singleton into newsItems and newsCount. The
 * inner adapter reads both fields to build one NewsPageFragment per item. The back key and the
 * close button both call navigateBack on the same BackNavigator, which is created and attached in
 * onCreate.
 */
package at.evterel.hotelvienna.views.news;

import app.navigation.back.BackNavigator;
import app.util.ColorUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.ContentItem;
import at.evterel.hotelvienna.utils.DepthPageTransformer;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import java.util.ArrayList;

public class NewsDetailsActivity extends FragmentActivity {


    private ImageView closeButton;
    private ViewPager pager = null;
    private TextView bottomText = null;
    /**
     * Built in two places with the same format: once in onCreate for the first page, and again in
     * onPageSelected.
     */
    String counterText ="";


    private ArrayList<ContentItem> newsItems = null;
    /**
     * Fixed in onCreate, and getCount returns it, so the pager's page count does not follow later
     * changes to the cached list.
     */
    private int newsCount =0;
    /**
     * Starts as the intent's index, but getItem overwrites it with whatever page the adapter
     * builds next, which can be an offscreen neighbour rather than the visible page.
     */
    private int currentPosition=0;
    private PagerAdapter pagerAdapter;

    private BackNavigator transition;

    @Override
    public void onBackPressed() {
       transition.navigateBack(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.view_news_details);

        transition = new BackNavigator();
        transition.attach(this,R.layout.view_news_details);


        // A missing extra falls back to 0, which opens the first item.
        currentPosition = getIntent().getIntExtra("position",0);

        newsItems = CacheManager.getInstance().getNews();
        newsCount = newsItems.size();


        bottomText = findViewById(R.id.view_news_details_bottom_textview);
        FontUtils.applyDefaultFont(getApplicationContext(),bottomText);
        // The shown number is one-based. For example, position 2 with 5 items gives "News 3", the
        // str_of text, then "5".
        counterText="News "+(currentPosition+1)+" "+this.getString(R.string.str_of)+" "+newsCount;
        bottomText.setText(counterText);


        closeButton = findViewById(R.id.view_news_details_close_button);
        // The background is white with alpha 0x4D, about 30% opacity.
        closeButton.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColorWithAlpha("#FFFFFF", "#4D"),0));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transition.navigateBack(NewsDetailsActivity.this);
            }
        });


        pager = (ViewPager) findViewById(R.id.view_news_details_pager);
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Passing true asks ViewPager to reverse the drawing order of pages while the transformer
        // animates them.
        pager.setPageTransformer(true, new DepthPageTransformer());
        // This is set after the adapter so the index falls inside getCount. It is also set before
        // the listener is added, so onPageSelected does not fire for the start page; the counter
        // for that page was already set above.
        pager.setCurrentItem(currentPosition);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                counterText="News "+(position+1)+" "+NewsDetailsActivity.this.getString(R.string.str_of)+" "+newsCount;
                bottomText.setText(counterText);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }




    /**
     * FragmentStatePagerAdapter may destroy offscreen page fragments and keep only their saved
     * state. Each getItem call creates a new fragment from that item's image, title and text.
     */
    public class NewsPagerAdapter extends FragmentStatePagerAdapter {
        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return newsCount;
        }
        @Override
        public Fragment getItem(int position) {
            // Whenever this runs, it overwrites the activity-wide field with the index being
            // built.
            currentPosition = position;
            return NewsPageFragment.newInstance(newsItems.get(currentPosition).getImage(),newsItems.get(currentPosition).getTitle() ,newsItems.get(currentPosition).getText());
        }

    }




}
