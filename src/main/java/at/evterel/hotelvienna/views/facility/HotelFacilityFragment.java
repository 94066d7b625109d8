/*
 * Fills the hotel facility screen from the hotel content object held by CacheManager.
 * onViewCreated takes that object, sets pageCount from its tags list, connects the gallery
 * ViewPager to a GalleryPagerAdapter and then runs bindAll. bindAll fills each zone's title font
 * and text, or hides the zone, depending on boolean fields of the object. onResume starts a
 * single-thread scheduler that every five seconds moves currentPage forward and posts the page
 * change to the UI thread. onStop shuts the scheduler down and clears it, so the next onResume
 * starts a new one.
 */
package at.evterel.hotelvienna.views.facility;

import app.util.AppLogger;
import app.util.DisplayUtils;
import app.util.FontUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.HtmlParseState;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.LayoutFragment;
import at.evterel.hotelvienna.views.gallery.GalleryImageFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows the content-driven hotel facility page: an auto-advancing image gallery on top and one
 * text zone per facility below, each filled or hidden from flags on the cached hotel content object.
 */
public class HotelFacilityFragment extends LayoutFragment {

    /**
     * Adapter that builds one GalleryImageFragment per gallery page; its page count comes from the
     * outer pageCount field.
     */
    public class GalleryPagerAdapter extends FragmentPagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
            AppLogger.e("GalleryViewPagerAdapter init");

        }

        @Override
        public int getCount() {
            // pageCount is set in onViewCreated before this adapter is created, so the count is
            // fixed by the time the pager first asks for it.
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are also built ahead of the visible one (offscreen limit 1), so building one
            // leaves currentPage, the page the auto-slide moves on from, as it is.
            // Reads the cached hotel content again instead of the hotel field, so each page maps to
            // tags at the same index; pageCount must not exceed that list's size.
            return GalleryImageFragment.newInstance(CacheManager.getInstance().getHotelContent().tags.get(position));
        }

    }

    /**
     * Index of the page the auto-slide last moved to. Only AutoSlideTask changes it, so a manual
     * swipe does not move it. It is written on the scheduler thread and read inside the posted UI
     * runnable.
     */
    private int currentPage = 0;

    private ViewPager galleryPager;
    private PagerAdapter pagerAdapter;

    /**
     * Null means no slide task is running; onResume creates it and onStop shuts it down and sets
     * it back to null.
     */
    private ScheduledExecutorService scheduler = null;

    /**
     * Set only in onViewCreated, and only when the cache holds hotel content; every bind method
     * reads from it.
     */
    private HtmlParseState hotel = null;
    /**
     * Number of gallery pages, copied from hotel.tags.size() in onViewCreated and shared by
     * getCount and AutoSlideTask.
     */
    private int pageCount = 0;

    // advances the gallery by one page, wrapping around at the end
    private class AutoSlideTask implements Runnable {

        @Override
        public void run() {
            // The modulo wraps back to the first page, e.g. pageCount 4 and currentPage 3 gives (3
            // + 1) % 4 = 0.
            currentPage = (currentPage + 1) % pageCount;
            if (currentPage < pageCount) {
                // The task runs on the scheduler's own thread, so the ViewPager change is posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        galleryPager.setCurrentItem(currentPage, true);
                    }
                });
            }
        }
    }

    /**
     * Always shown: the title only gets the condensed font, and the body text comes from
     * hotel.tableText.
     */
    private void bindLocation() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_location_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_location_zone_text);
        tw.setText(hotel.tableText.toString());
        FontUtils.applyDefaultFont(getContext(), tw);


        AppLogger.e("Location finished");
    }

    /**
     * Shown only when hotel.inStyle is true. Note the sense: true shows this zone, while in
     * bindSki, bindWellness and bindConference a true flag hides theirs.
     */
    private void bindParking() {

        if(hotel.inStyle)
        {
            TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_parking_zone_title);
            FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

            tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_parking_zone_text);
            tw.setText(hotel.styleText.toString());
            FontUtils.applyDefaultFont(getContext(), tw);
        }
        else
        {
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_parking_zone);
            ll.setVisibility(View.GONE);
        }

        AppLogger.e("parking finished");
    }

    private void bindPayment() {

        // A true inScript hides the whole payment zone. Otherwise the icons go into the inner icon
        // zone rather than the outer zone.
        if(hotel.inScript)
        {
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_payment_zone);
            ll.setVisibility(View.GONE);

        }
        else
        {

            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_payment_icon_zone);
            // This padding is in raw pixels, while the icons themselves are sized in dp.
            ll.setPadding(10,10,10,10);
            addPaymentIcons(ll);
        }

        AppLogger.e("payment finished");
    }

    /**
     * Always shown, with its text from hotel.caption.
     */
    private void bindReception() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_reception_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_reception_zone_text);
        tw.setText(hotel.caption.toString());
        FontUtils.applyDefaultFont(getContext(), tw);


        AppLogger.e("Reception finished");
    }

    /**
     * Always shown, with its text from hotel.pageText.
     */
    private void bindRestaurant() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_restaurant_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_restaurant_zone_text);
        tw.setText(hotel.pageText.toString());
        FontUtils.applyDefaultFont(getContext(), tw);


        AppLogger.e("Restaurant finished");
    }

    /**
     * Always shown, with its text from hotel.listItem; bindServices fills a separate zone.
     */
    private void bindService() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_service_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_service_zone_text);
        tw.setText(hotel.listItem.toString());
        FontUtils.applyDefaultFont(getContext(), tw);


        AppLogger.e("Service finished");
    }

    /**
     * Always shown, with its text from hotel.buffer.
     */
    private void bindServices() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_services_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_services_zone_text);
        tw.setText(hotel.buffer.toString());
        FontUtils.applyDefaultFont(getContext(), tw);


        AppLogger.e("services finished");
    }

    private void bindSki() {

        // A true allowText hides the ski zone; only when it is false is hotel.extra shown.
        if(hotel.allowText)
        {
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_ski_zone);
            ll.setVisibility(View.GONE);
        }
        else
        {
            TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_ski_zone_title);
            FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

            tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_ski_zone_text);
            tw.setText(hotel.extra.toString());
            FontUtils.applyDefaultFont(getContext(), tw);
        }

        AppLogger.e("ski finished");
    }

    private void bindTaxes() {

        // Shown only when inBold is true, with its text from hotel.quote.
        if(hotel.inBold)
        {
            TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_taxes_zone_title);
            FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

            tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_taxes_zone_text);
            tw.setText(hotel.quote.toString());
            FontUtils.applyDefaultFont(getContext(), tw);
        }
        else
        {
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_taxes_zone);
            ll.setVisibility(View.GONE);
        }

        AppLogger.e("taxes finished");
    }

    private void bindWellness() {

        // A true atStart hides the zone; otherwise hotel.content is shown.
        if(hotel.atStart)
        {
            //hidden
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_wellness_zone);
            ll.setVisibility(View.GONE);
        }
        else
        {
            TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_wellness_zone_title);
            FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

            tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_wellness_zone_text);
            tw.setText(hotel.content.toString());
            FontUtils.applyDefaultFont(getContext(), tw);
        }

        AppLogger.e("wellness finished");
    }

    /**
     * Adds one ImageView per entry of hotel.scripts, keeping the list order.
     */
    private void addPaymentIcons(LinearLayout ll)
    {
        ImageView v = null;
        String code = null;

        int cnt  = hotel.scripts.size();
        // Each code is checked against every paymentTypes entry independently. A code that matches
        // none still adds a view, but with no image, which leaves an empty 35dp gap.
        for(int i=0;i<cnt;i++)
        {
            code = hotel.scripts.get(i);
            v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            v.setPadding(5,5,5,5);
            // Both paymentTypes[1] and paymentTypes[7] map to icon_payment_dc.
            if(code.equals(AppConstants.paymentTypes[1]))
                v.setImageResource(R.mipmap.icon_payment_dc);
            if(code.equals(AppConstants.paymentTypes[2]))
                v.setImageResource(R.mipmap.icon_payment_visa);
            if(code.equals(AppConstants.paymentTypes[3]))
                v.setImageResource(R.mipmap.icon_payment_mcec);
            if(code.equals(AppConstants.paymentTypes[4]))
                v.setImageResource(R.mipmap.icon_payment_ae);
            if(code.equals(AppConstants.paymentTypes[5]))
                v.setImageResource(R.mipmap.icon_payment_jcb);
            if(code.equals(AppConstants.paymentTypes[6]))
                v.setImageResource(R.mipmap.icon_payment_tc);
            if(code.equals(AppConstants.paymentTypes[7]))
                v.setImageResource(R.mipmap.icon_payment_dc);
            if(code.equals(AppConstants.paymentTypes[8]))
                v.setImageResource(R.mipmap.icon_payment_maestro);
            if(code.equals(AppConstants.paymentTypes[0]))
                v.setImageResource(R.mipmap.icon_payment_nocc);

            // Each icon is a 35dp square; dpToPx's result is cast to int, dropping any fraction.
            ll.addView(v,new LinearLayout.LayoutParams((int)DisplayUtils.dpToPx(getContext(),35),(int)DisplayUtils.dpToPx(getContext(),35)));

        }

    }


    /**
     * Every bind method expects hotel and fragmentView to be set already; it is called only from
     * onViewCreated after the hotel content null check.
     */
    private void bindAll()
    {
        // Each binder touches only its own zone's views and reads only hotel, so reordering these
        // calls does not change what is shown.
        bindInfo();
        bindDescription();
        bindReception();
        bindCheckin();

        bindLocation();
        bindService();
        bindRestaurant();
        bindWellness();
        bindServices();
        bindTaxes();
        bindActivity();

        bindPayment();
        bindParking();
        bindSki();
        bindConference();
    }

    /**
     * Shown only when inLink is true, with its text from hotel.linkText.
     */
    private void bindActivity() {

        if(hotel.inLink)
        {
            TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_activity_zone_title);
            FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

            tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_activity_zone_text);
            tw.setText(hotel.linkText.toString());
            FontUtils.applyDefaultFont(getContext(), tw);
        }
        else
        {
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_activity_zone);
            ll.setVisibility(View.GONE);
        }

        AppLogger.e("activity finished");
    }

    private void bindCheckin() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_checkin_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_checkin_zone_text);
        // The two fields are joined by string concatenation without toString, e.g. "A" and "B"
        // become "A\nB"; a null field would appear as the text "null".
        tw.setText(hotel.cellText + "\n" + hotel.rowText);
        FontUtils.applyDefaultFont(getContext(), tw);

        AppLogger.e("Check in finished");
    }

    private void bindConference() {

        // A true visible hides the conference zone; a false one shows hotel.output.
        if(hotel.visible)
        {
            //hidden
            LinearLayout ll = (LinearLayout) fragmentView.findViewById(R.id.view_hotel_facility_hotel_conference_zone);
            ll.setVisibility(View.GONE);
        }
        else
        {
            TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_conference_zone_title);
            FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

            tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_conference_zone_text);
            tw.setText(hotel.output.toString());
            FontUtils.applyDefaultFont(getContext(), tw);
        }

        AppLogger.e("conference finished");
    }

    private void bindDescription() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_description_zone_title);
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_description_zone_text);
        tw.setText(hotel.footer.toString());
        FontUtils.applyDefaultFont(getContext(), tw);

        AppLogger.e("Description finished");
    }

    /**
     * Unlike the other zones, the title here also gets text, from hotel.body, and the body text
     * comes from hotel.header.
     */
    private void bindInfo() {

        TextView tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_info_zone_title);
        tw.setText(hotel.body.toString());
        FontUtils.applyFont(getContext(), tw, FontUtils.condensedFontPath);

        tw = (TextView) fragmentView.findViewById(R.id.view_hotel_facility_hotel_info_zone_text);
        tw.setText(hotel.header.toString());
        FontUtils.applyDefaultFont(getContext(), tw);

        AppLogger.e("info finished");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_hotel_facility;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.e("onResume()");
        // The null check keeps a second scheduler from starting when onResume runs again without
        // an onStop in between, for example after only a pause.
        if(scheduler == null)
        {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, the first advance comes 5 seconds after resume, and each later
            // one 5 seconds after the previous run ends.
            scheduler.scheduleWithFixedDelay(new AutoSlideTask(), 5, 5, TimeUnit.SECONDS);
        }
        AppLogger.e("onResume() finished");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.e("onStop()");
        if (scheduler != null) {
            // After shutdown, no further periodic runs start; setting the field to null lets the
            // next onResume create a fresh executor.
            scheduler.shutdown();
            scheduler = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without cached hotel content nothing is bound and the layout defaults stay visible, but
        // onResume still starts the slide task with pageCount 0.
        if(CacheManager.getInstance().getHotelContent()!=null)
        {
            hotel = CacheManager.getInstance().getHotelContent();
            // This must come before the adapter is created, because getCount reads pageCount.
            pageCount = hotel.tags.size();

            galleryPager = (ViewPager) fragmentView.findViewById(R.id.view_hotel_facility_gallery_viewpager);
            // Keeps one page built on each side of the visible one.
            galleryPager.setOffscreenPageLimit(1);
            // Drops any adapter the pager already holds before the new one is attached.
            galleryPager.setAdapter(null);
            pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager());
            galleryPager.setAdapter(pagerAdapter);
            bindAll();
        }
    }

}
