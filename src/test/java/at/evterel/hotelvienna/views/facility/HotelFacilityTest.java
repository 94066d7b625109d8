/*
 * Checks that HotelFacilityFragment fills its text zones, payment icons and picture gallery from
 * the hotel content that CacheManager holds. The test loads that content first and waits until its
 * header has text, and only then hosts the fragment. Every expectation is read from the same
 * cached HtmlParseState object that the fragment renders.
 */
package at.evterel.hotelvienna.views.facility;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.HtmlParseState;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotel amenities from the stand-in's hotel content: texts, payment icons, a sliding gallery. */
@RunWith(RobolectricTestRunner.class)
public class HotelFacilityTest {

    /**
     * Returns the current text of a view in the hosted screen. The cast throws ClassCastException
     * if the id names a view that is not a TextView.
     */
    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void amenitiesShowTheHotelContent() throws Exception {
        loadSettings();
        CacheManager.getInstance().loadHotelContent(RuntimeEnvironment.getApplication());
        // loadHotelContent can finish after it returns, so the test polls until content exists and
        // its header is non-empty. Hosting the fragment before that point could render empty
        // zones.
        waitFor(() -> CacheManager.getInstance().getHotelContent() != null && CacheManager.getInstance().getHotelContent().header.length() > 0);
        HtmlParseState hotel = CacheManager.getInstance().getHotelContent();
        FragmentActivity host = host(new HotelFacilityFragment());

        assertEquals(hotel.header.toString(), text(host, R.id.view_hotel_facility_hotel_info_zone_text));
        assertTrue(hotel.footer.length() > 0);
        assertEquals(hotel.footer.toString(), text(host, R.id.view_hotel_facility_hotel_description_zone_text));
        // This is only a prefix check, so the check-in zone may show more text after cellText.
        assertTrue(text(host, R.id.view_hotel_facility_hotel_checkin_zone_text).startsWith(hotel.cellText.toString()));
        assertEquals(hotel.caption.toString(), text(host, R.id.view_hotel_facility_hotel_reception_zone_text));
        // the labels and what the code joins to them: the stand-in's 15 per day for pets, one restaurant
        assertTrue(text(host, R.id.view_hotel_facility_hotel_services_zone_text).contains("\u2022 Pets allowed (15 per day)\n"));
        assertTrue(text(host, R.id.view_hotel_facility_hotel_restaurant_zone_text).contains("\u2022 Restaurants: 1"));

        LinearLayout icons = host.findViewById(R.id.view_hotel_facility_hotel_payment_icon_zone);
        assertTrue(hotel.scripts.size() > 0);
        // Each entry of scripts needs exactly one ImageView in the icon zone, and the loop checks
        // that every one of them got a drawable.
        assertEquals(hotel.scripts.size(), icons.getChildCount());
        for (int i = 0; i < icons.getChildCount(); i++)
            assertTrue(((ImageView) icons.getChildAt(i)).getDrawable() != null);

        // the gallery moves on by itself, to the next picture
        ViewPager gallery = host.findViewById(R.id.view_hotel_facility_gallery_viewpager);
        assertEquals(hotel.tags.size(), gallery.getAdapter().getCount());
        // The pager needs several pages to advance. Once waitFor sees the current item leave 0, it
        // must be exactly 1, which means the pager moved forward by one page and did not jump
        // further.
        assertTrue(hotel.tags.size() > 2);
        waitFor(() -> gallery.getCurrentItem() != 0);
        assertEquals(1, gallery.getCurrentItem());
    }
}
