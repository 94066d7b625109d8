/*
 * Shows recommendations on a map in one of three modes picked from intent extras: "showAll" plots
 * every cached recommendation as a HotelInfo, "showAllInCategory" plots a serialized item list
 * under a category chosen by index, and otherwise a single NearbyItem is shown with its
 * description in the tips panel. onCreate reads the mode and fills the toolbar and tips,
 * onMapSetup places markers for the same mode, and getLogoUrl maps a marker back to its source by
 * position and title. In single-item mode the point-card and voucher buttons open category
 * screens; if the card and voucher categories are not cached they are loaded, and the buttons are
 * set up when the CardVoucherCategoryList event arrives over EventBus.
 */
package at.evterel.hotelvienna.views.recommendation;

import app.widget.ToastHelper;
import app.util.AppLogger;
import app.util.DeviceUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.json.HotelInfo;
import at.evterel.hotelvienna.json.ItemCategory;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.model.CardVoucherCategoryList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.MapTipsActivity;
import at.evterel.hotelvienna.views.pointscard.PointCardsWithCategoryIDActivity;
import at.evterel.hotelvienna.views.vouchers.VouchersWithCategoryIDActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendationMapActivity extends MapTipsActivity {
	/**
	 * Read from the "showAll" extra in onCreate; when true it overrides every other mode, both in
	 * handleIntent and in onMapSetup.
	 */
	private boolean showAll = false;
	/**
	 * Only read from the intent when showAll is false, so it stays false in the
	 * all-recommendations mode.
	 */
	private boolean showAllInCategory = false;
	/**
	 * Filled by the marker methods; its first entry sets the camera position and a size of exactly
	 * one opens that marker's info window.
	 */
	private List<Marker> markers = new ArrayList<>();
	private ItemCategory category = null;
	/**
	 * Serialized list from the "items" extra; each element is cast to NearbyItem when markers are
	 * placed and when logos are looked up.
	 */
	private ArrayList<?> items = null;
	/**
	 * Set only in single-item mode; when null, buttons are never loaded and no marker is placed.
	 */
	private NearbyItem selectedItem = null;

	private void addItemMarkers() {
		if(googleMap != null && category != null) {
			googleMap.clear();

			if(items != null) {
				int itemCount = items.size();
				for (int i = 0; i < itemCount; i++) {
					NearbyItem nearbyItem = (NearbyItem) items.get(i);

					//create the marker object on the map
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.title(nearbyItem.title);
					markerOptions.snippet(nearbyItem.address);
					markerOptions.position(new LatLng(Double.valueOf(nearbyItem.latitude), Double.valueOf(nearbyItem.longitude)));
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));

					Marker marker = googleMap.addMarker(markerOptions);

					markers.add(marker);
				}
				// The camera centres on the first marker at defaultZoom rather than fitting all
				// markers.
				if (markers.size() > 0) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
				}

				// An info window opens only when there is no other marker it could hide.
				if (markers.size() == 1) {
					markers.get(0).showInfoWindow();
				}
			}
		}
	}

	/**
	 * Same layout as addItemMarkers, but the source is the cached recommendations list, whose elements
	 * are cast to HotelInfo.
	 */
	private void addHotelMarkers() {
		if(googleMap != null) {
			googleMap.clear();

			if(CacheManager.getInstance().getRecommendations() != null) {
				int hotelCount = CacheManager.getInstance().getRecommendations().size();
				for (int i = 0; i < hotelCount; i++) {
					HotelInfo hotel = (HotelInfo) CacheManager.getInstance().getRecommendations().get(i);

					//create the marker object on the map
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.title(hotel.getName());
					// The snippet uses two lines: street, then zip and city separated by a space.
					markerOptions.snippet(hotel.getStreet() + "\n" + hotel.getZip() + " " + hotel.getCity());
					markerOptions.position(new LatLng(Double.valueOf(hotel.getGpsLat()), Double.valueOf(hotel.getGpsLong())));
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));

					Marker marker = googleMap.addMarker(markerOptions);

					markers.add(marker);
				}
				if (markers.size() > 0) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
				}

				if (markers.size() == 1) {
					markers.get(0).showInfoWindow();
				}
			}
		}
	}

	/**
	 * Single-item mode zooms to detailZoom instead of defaultZoom and always opens the info window of the one
	 * marker it adds.
	 */
	private void addSelectedItemMarker() {
		if(googleMap != null && selectedItem != null) {
			googleMap.clear();

			//create the marker object on the map
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.title(selectedItem.title);
			markerOptions.snippet(selectedItem.address);
			markerOptions.position(new LatLng(selectedItem.latitude, selectedItem.longitude));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));

			Marker marker = googleMap.addMarker(markerOptions);

			// Single-item mode zooms to detailZoom, which places the camera closer than the list
			// modes do.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedItem.latitude, selectedItem.longitude), detailZoom));

			marker.showInfoWindow();
		}
	}

	/**
	 * Each button is hidden with GONE or wired to its category screen on its own, so one can be
	 * shown while the other is hidden.
	 */
	private void setupButtons(ArrayList<PointCardSummary> pointCards) {
		setupPointCardButton(pointCards);
		setupVoucherButton(pointCards);
	}

	private void setupPointCardButton(ArrayList<PointCardSummary> pointCards) {
		// This step is the one that makes the shared container visible, which is why it has to run
		// before the voucher step.
		iconZone.setVisibility(View.VISIBLE);

		if(selectedItem != null && !selectedItem.pointCardCategoryId.equals("")) {
			final String categoryId = selectedItem.pointCardCategoryId;
			if(!categoryId.equals("")) {
				pointCardZone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), PointCardsWithCategoryIDActivity.class);
						// The item's point-card category id is passed on under the "categoryID"
						// key.
						intent.putExtra("categoryID", categoryId);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			}
			else {
				pointCardZone.setVisibility(View.GONE);
			}
		}
		else {
			pointCardZone.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike setupPointCardButton, this never touches iconZone, so the container's
	 * visibility comes from the point-card step that runs first.
	 */
	private void setupVoucherButton(ArrayList<PointCardSummary> pointCards) {
		if(selectedItem != null && !selectedItem.voucherCategoryId.equals("")) {
			final String categoryId = selectedItem.voucherCategoryId;
			if(!categoryId.equals("")) {
				voucherZone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), VouchersWithCategoryIDActivity.class);
						// The voucher category id goes under the same "categoryID" key that the
						// point-card screen uses.
						intent.putExtra("categoryID", categoryId);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			}
			else {
				voucherZone.setVisibility(View.GONE);
			}
		}
		else {
			voucherZone.setVisibility(View.GONE);
		}
	}

	private void showHotelRecommendations() {
		// Clearing tipsVisible also turns off the tap-to-slide handling in dispatchTouchEvent,
		// since that requires the flag.
		tipsVisible = false;
		tipsCard.setVisibility(View.GONE);

		toolbar.withSubtitle(getString(R.string.str_hotel_recommendations));
	}

	private void showCategory(Intent intent) {
		tipsVisible = false;
		tipsCard.setVisibility(View.GONE);

		// Index into the cached categories list, defaulting to 0; a missing cache or an index out of
		// range throws before the title is set.
		int categoryIndex = intent.getIntExtra("category", 0);
		category = CacheManager.getInstance().getRecommendationCategories().get(categoryIndex);
		toolbar.withSubtitle(category.getTitle());

		// A missing "items" extra leaves items null, so addItemMarkers clears the map and then
		// adds no markers.
		items = (ArrayList<?>)intent.getSerializableExtra("items");
	}

	private void loadButtons() {
		// With neither category id set, both buttons are useless and the whole container is
		// hidden. Otherwise categories are loaded first, and the buttons are set up later in
		// onMessageEvent once the load finishes.
		if(selectedItem.pointCardCategoryId.equals("") && selectedItem.voucherCategoryId.equals("")) {
			iconZone.setVisibility(View.GONE);
		}
		else {
			if(CacheManager.getInstance().getCardVoucherCategories() == null || CacheManager.getInstance().getCardVoucherCategories().size() == 0) {
				CacheManager.getInstance().loadCardVoucherCategories(getApplicationContext());
			}
			else {
				setupButtons(CacheManager.getInstance().getCardVoucherCategories());
			}
		}
	}

	private void showSelectedItem(Intent intent) {
		int position = intent.getIntExtra("position", 0);
		// With no "item" extra, the toolbar, tips and buttons are left untouched, and
		// addSelectedItemMarker does nothing later.
		selectedItem = (NearbyItem)intent.getSerializableExtra("item");

		if(selectedItem != null) {
			toolbar.withSubtitle(selectedItem.title);
			// An empty description hides the tips panel and disables the tap toggle; any other
			// text shows the panel and lets a tap on the map slide it.
			if(selectedItem.description.equals("")) {
				tipsVisible = false;
				tipsCard.setVisibility(View.GONE);
			}
			else {
				tipsVisible = true;
				tipsCard.setVisibility(View.VISIBLE);
				tipsText.setText(selectedItem.description);
			}

			loadButtons();
		}
	}

	/**
	 * showAll is tested first and showAllInCategory second, the same order onMapSetup uses, so the
	 * text shown and the markers placed always belong to the same mode.
	 */
	private void handleIntent(Intent intent) {
		if(showAll) {
			showHotelRecommendations();
		}
		else {
			showAllInCategory = intent.getBooleanExtra("showAllInCategory", false);
			if(showAllInCategory) {
				showCategory(intent);
			}
			else {
				showSelectedItem(intent);
			}
		}
	}

	/**
	 * An ACTION_UP inside the booking button is passed on untouched. An ACTION_UP on the map holder
	 * is consumed (returns true) and animates the tips panel, but only while animations are
	 * enabled and the tips are visible.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		float x = ev.getX();
		float y = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if(bookingButton != null) {
				// touches inside the booking button are passed on unchanged
				Rect outRect = new Rect();
				bookingButton.bookingView.getGlobalVisibleRect(outRect);

				// Screen coordinates from the event are compared with the button's global visible
				// rectangle.
				if(outRect.contains((int) ev.getX(), (int)ev.getY())) {
					return super.dispatchTouchEvent(ev);
				}
			}

			// All four conditions must hold; if animations are disabled, the map holder is
			// missing, or the tips are hidden, the tap falls through to the default dispatch.
			boolean animate = DeviceUtils.isAnimationEnabled() && mapHolderLayout != null &&
					this.tipsCard != null && this.tipsVisible;

			if(animate) {
				Rect outRect = new Rect();
				mapHolderLayout.getGlobalVisibleRect(outRect);

				// a tap on the map holder slides the tips panel in or out
				if(outRect.contains((int) ev.getX(), (int)ev.getY())) {
					AppLogger.d(RecommendationMapActivity.class, "dispatchTouchEvent ACTION_UP x=" + x + "; y=" + y);
					if(this.tipsCard.getVisibility() == View.GONE) {
						AnimatorSet animatorSet = new AnimatorSet();
						// The panel starts twice its own height above its resting place; with a
						// height of 150 px it slides from -300 to 0 over 400 ms, and it is made
						// visible right after the slide starts.
						ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this.tipsCard, "translationY", -this.tipsCard.getHeight() * 2, 0);
						animatorSet.playTogether(slideAnimator);
						animatorSet.setDuration(400).start();

						tipsCard.setVisibility(View.VISIBLE);
					}
					else {
						AnimatorSet animatorSet = new AnimatorSet();
						// Sliding out runs the reverse path, and visibility changes to GONE only
						// in onAnimationEnd, so the panel stays VISIBLE while it is moving.
						ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this.tipsCard, "translationY", 0, -this.tipsCard.getHeight() * 2);
						animatorSet.playTogether(slideAnimator);
						animatorSet.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animator) {

							}

							@Override
							public void onAnimationEnd(Animator animator) {
								tipsCard.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animator) {

							}

							@Override
							public void onAnimationRepeat(Animator animator) {

							}
						});
						animatorSet.setDuration(400).start();
					}

					// Returning true consumes the tap, so the map never receives this ACTION_UP.
					return true;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.str_hotel_recommendations);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_item_map_tips;
	}

	@Override
	protected void onMapConfigured(GoogleMap googleMap) {
	}

	@Override
	protected void onLocationReceived(Location location) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The guard avoids a double registration, which EventBus rejects, when onStart registers
		// after this. Unregistration happens in onStop and registration again in onStart, so
		// events that arrive while stopped are not delivered.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		Intent intent = getIntent();
		if(intent != null) {
			// The mode flag has to be read before handleIntent, which branches on it.
			showAll = intent.getBooleanExtra("showAll", false);
			handleIntent(intent);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CardVoucherCategoryList event) {
		if(event != null) {
			// A code of "0" means success; any other value is an error code turned into a toast.
			// An empty card list leaves the buttons untouched.
			if(event.code.equals("0")) {
				// The buttons are wired from selectedItem's own category ids; the event's list
				// only has to be non-empty.
				if(event.categories != null && event.categories.size() > 0) {
					setupButtons(event.categories);
				}
			}
			else {
				String error = ErrorMessages.getErrorMessage(getApplicationContext(), event.code);
				ToastHelper.showTextShort(getApplicationContext(), error);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getMapFragmentId() {
		return R.id.view_item_map_tips_map_holder;
	}

	@Override
	protected void onMapSetup() {
		// The marker mode mirrors handleIntent: showAll, then showAllInCategory, then the single
		// item.
		if(showAll) {
			addHotelMarkers();
		}
		else {
			if(showAllInCategory) {
				addItemMarkers();
			}
			else {
				addSelectedItemMarker();
			}
		}
	}

	@Override
	protected void onMarkerClicked(Marker marker) {

	}

	@Override
	protected String getLogoUrl(String markerTitle, double latitude, double longitude) {
		try {
			if(showAll) {
				int hotelCount = CacheManager.getInstance().getRecommendations().size();
				for (int i = 0; i < hotelCount; i++) {
					HotelInfo hotel = (HotelInfo) CacheManager.getInstance().getRecommendations().get(i);
					double lat = Double.valueOf(hotel.getGpsLat());
					double lon = Double.valueOf(hotel.getGpsLong());
					// A source matches only when both coordinates equal the marker's exactly and
					// the title matches too, so two hotels at 48.2, 16.37 named A and B each give
					// back their own logo.
					if(lat == latitude && lon == longitude) {
						if(markerTitle.equals(hotel.getName())) {
							return hotel.getLogo();
						}
					}
				}
			}
			else {
				if(showAllInCategory) {
					if(items != null) {
						int itemCount = items.size();
						for (int i = 0; i < itemCount; i++) {
							// The same cast and coordinate parsing used in addItemMarkers, so the
							// values compared come from the same text.
							NearbyItem nearbyItem = (NearbyItem) items.get(i);
							double lat = Double.valueOf(nearbyItem.latitude);
							double lon = Double.valueOf(nearbyItem.longitude);
							if(lat == latitude && lon == longitude) {
								if(markerTitle.equals(nearbyItem.title)) {
									return nearbyItem.logoUrl;
								}
							}
						}
					}
				}
				else {
					if(selectedItem != null) {
						// In single-item mode only one marker exists, so its logo is returned
						// without checking the position or the title.
						return selectedItem.logoUrl;
					}
				}
			}
		}
		catch(NumberFormatException nfe) {
			// A coordinate string that cannot be parsed stops the search, and the method falls
			// through to the empty result.
			nfe.printStackTrace();
		}

		// An empty string is returned when nothing matches, when the parse fails, or when the
		// single-item mode has no item.
		return "";
	}
}
