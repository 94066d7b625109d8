/*
 * Switches the sliding menu's content frame to the fragment for a menu section key. showSection
 * maps a key to a show method. That method sets the public title, showMenuButton and isSubpage
 * fields, creates the section's fragment on first use and keeps it in a public field for reuse,
 * then hands it to showFragment. showFragment hides the container, waits 400 ms on a new thread
 * and replaces the fragment in the content frame on the UI thread. Unknown keys leave the fields
 * and the frame unchanged.
 */
package at.evterel.hotelvienna.views.menu2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.contact.ContactFormFragment;
import at.evterel.hotelvienna.views.facility.HotelFacilityFragment;
import at.evterel.hotelvienna.views.gallery.GalleryFragment;
import at.evterel.hotelvienna.views.info.InfoFragment;
import at.evterel.hotelvienna.views.location.LocationFragment;
import at.evterel.hotelvienna.views.menu.MenuFragment;
import at.evterel.hotelvienna.views.messaging.BeveragesFragment;
import at.evterel.hotelvienna.views.nearby.NearbyFragment;
import at.evterel.hotelvienna.views.news.NewsListFragment;
import at.evterel.hotelvienna.views.parking.ParkingListFragment;
import at.evterel.hotelvienna.views.pointscard.PointCardsFragment;
import at.evterel.hotelvienna.views.recommendation.RecommendationFragment;
import at.evterel.hotelvienna.views.vouchers.VouchersFragment;

public class SideMenuNavigator {
    /**
     * Toolbar title of the last shown section, taken from string resources; empty until a section
     * is shown.
     */
    public String title = "";
    /**
     * Whether the last section shows the menu button; false for the map, and for meals and
     * beverages it follows the fragment's own flag.
     */
    public boolean showMenuButton = true;
    /**
     * True for parking, point cards, vouchers, nearby and recommendations; false for the other
     * sections.
     */
    public boolean isSubpage = false;
    /**
     * Fragments kept for reuse: each is created by its show method the first time and shown again
     * as the same instance, so its state persists across switches.
     */
    public NewsListFragment newsFragment = null;
    public HotelFacilityFragment hotelAmenitiesFragment = null;
    public LocationFragment mapFragment = null;
    public ParkingListFragment parkingFragment = null;
    public GalleryFragment galleriesFragment = null;
    public ContactFormFragment contactFormFragment = null;
    public RecommendationFragment recommendationsFragment = null;
    public InfoFragment infoFragment = null;
    public PointCardsFragment pointCardsFragment = null;
    public VouchersFragment vouchersFragment = null;
    public NearbyFragment nearbyFragment = null;
    public MenuFragment mealsFragment = null;
    public BeveragesFragment beveragesFragment = null;

    private FragmentActivity activity = null;
    private FrameLayout container = null;

    /**
     * activity supplies strings, the fragment manager and the UI thread; container only gates and
     * hides the swap, while the fragment goes into R.id.sliding_menu_content_frame.
     */
    public SideMenuNavigator(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;

    }

    // Hides the content frame and swaps the fragment after a short delay.
    private void showFragment(final Fragment fragment) {
        if (container != null) {
            // The content is hidden before the delayed swap; nothing in this class makes it
            // visible again.
            container.setVisibility(View.INVISIBLE);
            Thread t = new Thread() {
                public void run() {
                    try {
                        // The swap waits 400 ms off the UI thread; an interruption is logged and
                        // the swap then happens at once.
                        Thread.sleep(400);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Fragment transactions have to run on the UI thread, so the background thread
                    // posts the swap back.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the swap when the activity is finishing by the time the delay
                            // ends.
                            if (!activity.isFinishing()) {
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                // commitAllowingStateLoss commits even after the activity saved
                                // its state; in that case the change can be lost when the state is
                                // restored.
                                fragmentManager
                                        .beginTransaction()
                                        .replace(R.id.sliding_menu_content_frame, fragment)
                                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
                }
            };
            t.start();
        }
        // Both calls only request a collection and run at once on the calling thread, before the
        // delayed swap; they also run when container is null and no swap is scheduled.
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void showHotelAmenities() {
        title = activity.getApplicationContext().getString(R.string.str_hotel_amenities);
        showMenuButton = true;
        isSubpage = false;

        if (hotelAmenitiesFragment == null) {
            hotelAmenitiesFragment = new HotelFacilityFragment();
        }
        showFragment(hotelAmenitiesFragment);
    }

    private void showBeverages() {
        title = activity.getApplicationContext().getString(R.string.str_beverages);
        showMenuButton = true;
        isSubpage = false;

        if (beveragesFragment == null) {
            beveragesFragment = new BeveragesFragment();
        }
        // Overwrites the true set above: the button shows only when the beverages fragment's
        // loaded flag is set.
        showMenuButton = beveragesFragment.loaded;
        showFragment(beveragesFragment);
    }

    private void showContactForm() {
        title = activity.getApplicationContext().getString(R.string.str_contact_form);
        showMenuButton = true;
        isSubpage = false;

        if (contactFormFragment == null) {
            contactFormFragment = new ContactFormFragment();
        }
        showFragment(contactFormFragment);
    }

    private void showGalleries() {
        title = activity.getApplicationContext().getString(R.string.str_galleries);
        showMenuButton = true;
        isSubpage = false;

        if (galleriesFragment == null) {
            galleriesFragment = new GalleryFragment();
        }
        showFragment(galleriesFragment);
    }

    private void showInfo() {
        title = activity.getApplicationContext().getString(R.string.str_info);
        showMenuButton = true;
        isSubpage = false;

        if (infoFragment == null) {
            infoFragment = new InfoFragment();
        }
        showFragment(infoFragment);
    }

    private void showMap() {
        title = activity.getApplicationContext().getString(R.string.str_map);
        // The map is the only section that sets the menu button to false directly.
        showMenuButton = false;
        isSubpage = false;

        if (mapFragment == null) {
            mapFragment = new LocationFragment();
        }
        showFragment(mapFragment);
    }

    private void showMeals() {
        title = activity.getApplicationContext().getString(R.string.str_meals);
        showMenuButton = true;
        isSubpage = false;

        if (mealsFragment == null) {
            mealsFragment = new MenuFragment();
        }
        // Overwrites the true set above with the meals fragment's mealCategoriesShown flag.
        showMenuButton = mealsFragment.mealCategoriesShown;
        showFragment(mealsFragment);
    }

    private void showNearby() {
        title = activity.getApplicationContext().getString(R.string.str_whats_near_by);
        showMenuButton = true;
        isSubpage = true;

        if (nearbyFragment == null) {
            nearbyFragment = new NearbyFragment();
        }
        showFragment(nearbyFragment);
    }

    private void showNews() {
        title = activity.getApplicationContext().getString(R.string.str_news);
        showMenuButton = true;
        isSubpage = false;

        if (newsFragment == null) {
            newsFragment = new NewsListFragment();
        }
        showFragment(newsFragment);
    }

    private void showParking() {
        title = activity.getApplicationContext().getString(R.string.str_parking);
        showMenuButton = true;
        isSubpage = true;

        if (parkingFragment == null) {
            parkingFragment = new ParkingListFragment();
        }
        showFragment(parkingFragment);
    }

    private void showPointCards() {
        title = activity.getApplicationContext().getString(R.string.str_point_cards);
        showMenuButton = true;
        isSubpage = true;

        if (pointCardsFragment == null) {
            pointCardsFragment = new PointCardsFragment();
        }
        showFragment(pointCardsFragment);
    }

    private void showRecommendations() {
        title = activity.getApplicationContext().getString(R.string.str_hotel_recommendations);
        showMenuButton = true;
        isSubpage = true;

        if (recommendationsFragment == null) {
            recommendationsFragment = new RecommendationFragment();
        }
        showFragment(recommendationsFragment);
    }

    private void showVouchers() {
        title = activity.getApplicationContext().getString(R.string.str_vouchers);
        showMenuButton = true;
        isSubpage = true;

        if (vouchersFragment == null) {
            vouchersFragment = new VouchersFragment();
        }
        showFragment(vouchersFragment);
    }

    /**
     * Keys are matched exactly and case-sensitively; "location" opens the map and "pois" the
     * nearby list. A null key throws NullPointerException, because a string switch calls hashCode
     * on it.
     */
    public void showSection(String section) {
        switch (section) {
            case "news":
                showNews();
                break;
            case "location":
                showMap();
                break;
            case "parking":
                showParking();
                break;
            case "galleries":
                showGalleries();
                break;
            case "hotel_amenities":
                showHotelAmenities();
                break;
            case "point_cards":
                showPointCards();
                break;
            case "vouchers":
                showVouchers();
                break;
            case "pois":
                showNearby();
                break;
            case "hotel_recommendations":
                showRecommendations();
                break;
            case "meals":
                showMeals();
                break;
            case "beverages":
                showBeverages();
                break;
            case "contact_form":
                showContactForm();
                break;
            case "info":
                showInfo();
                break;
            default:
                break;
        }
    }
}
