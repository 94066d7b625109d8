/*
 * Reads only the showAll flag from the launching intent in onCreate; the rest of the intent is
 * handled in onMapSetup, which also draws the markers. Marker data comes from the shared cache in
 * all mode, or from VoucherItem objects serialized into the intent in category and single-item
 * modes. In single-item mode, the first location fix from the base class triggers one directions
 * request, and its route is drawn as a polyline when it arrives. Logo lookups for markers match
 * the marker's title and coordinates against the same source that drew it.
 */
package at.evterel.hotelvienna.views.vouchers;

import app.util.AppLogger;
import app.lib.common.util.ColorHelper;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.data.VoucherItem;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.utils.directions.DirectionsTask;
import at.evterel.hotelvienna.views.MapBaseActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map screen for vouchers in one of three modes, chosen by intent extras: all cached vouchers
 * ("showAll"), every item of one category ("showAllInCategory"), or a single voucher item, which
 * also gets a walking route from the user's position.
 */
public class VouchersMapActivity extends MapBaseActivity
{
	/**
	 * Set only in category mode; showCategoryMarkers draws nothing while it is null.
	 */
	private PointCardSummary category;

	/**
	 * showAll comes from onCreate and showAllInCategory from handleIntent; both false means
	 * single-item mode.
	 */
	private boolean showAll = false;
	private boolean showAllInCategory = false;
	/**
	 * Markers added in the current setup pass; onMapSetup clears it, so the camera target and the
	 * single-marker info window only consider this pass.
	 */
	private ArrayList<Marker> markers = new ArrayList<>();
	/**
	 * Holds VoucherItem elements from the "items" extra; they are cast when used.
	 */
	private ArrayList<?> items = null;
	private VoucherItem item = null;
	private Intent intent = null;
	private Polyline directionsPolyline = null;
	/**
	 * Makes only the first location fix request a route; it is set once and never reset.
	 */
	private boolean directionsRequested = false;

	/**
	 * Replaces everything on the map with one marker, centres on it at detailZoom and opens its
	 * info window. Coordinates are strings parsed with Double.valueOf; if either fails to parse,
	 * the map is left cleared with no marker.
	 */
	private void showItemOnMap()
	{
		if (googleMap != null && item != null)
		{
			googleMap.clear();

			try
			{
				MarkerOptions marker = new MarkerOptions()
						.title(item.title)
						.snippet(item.street + ", " + item.zip + ", " + item.city)
						.position(new LatLng(Double.valueOf(item.gpsLat), Double.valueOf(item.gpsLong)))
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
				Marker m = googleMap.addMarker(marker);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(item.gpsLat), Double.valueOf(item.gpsLong)), detailZoom));
				m.showInfoWindow();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Packs both coordinate pairs and the travel mode as strings into the parameter map that
	 * DirectionsTask receives, and draws the route when the listener fires.
	 */
	private void requestDirections(double userLatitude, double userLongitude, double destinationLatitude, double destinationLongitude, String directionsMode)
	{
		final Map<String, String> params = new HashMap<>();
		params.put("user_current_lat", String.valueOf(userLatitude));
		params.put("user_current_long", String.valueOf(userLongitude));
		params.put("destination_lat", String.valueOf(destinationLatitude));
		params.put("destination_long", String.valueOf(destinationLongitude));
		params.put("directions_mode", directionsMode);

		final DirectionsTask task = new DirectionsTask(this);
		task.setListener(new DirectionsTask.DirectionsListener()
		{
			@Override
			public void onDirectionsReady(final ArrayList route)
			{
				drawDirections(route);
			}
		});

		task.execute(params);
	}

	/**
	 * Removes the previous route line if there is one, then builds an 8-pixel line in the route
	 * colour from the route points in order. Each element must be a LatLng, or the cast throws.
	 */
	private void drawDirections(final ArrayList route)
	{
		if (googleMap != null)
		{
			if (directionsPolyline != null) directionsPolyline.remove();

			final PolylineOptions options = new PolylineOptions();
			options.width(8.0F);
			options.color(ColorHelper.getRouteColor());

			for (int i = 0; i < route.size(); i++) options.add((LatLng) route.get(i));
			directionsPolyline = googleMap.addPolyline(options);
		}
	}

	private void showDefaultTitle()
	{
		toolbar.withSubtitle(getString(R.string.str_vouchers));
	}

	private void handleCategoryIntent(final Intent intent)
	{
		int position = intent.getIntExtra("category", 0);
		// The "category" extra is an index into the cached categories list and defaults to 0, so it
		// relies on that list still having the same order as when the intent was built.
		category = CacheManager.getInstance().getCardVoucherCategories().get(position);
		toolbar.withSubtitle(category.getTitle());
		// Replaces the empty list that onMapSetup created; showCategoryMarkers and getLogoUrl cast
		// its elements to VoucherItem.
		items = (ArrayList<?>) intent.getSerializableExtra("items");
	}

	private void handleItemIntent(final Intent intent)
	{
		intent.getIntExtra("position", 0);
		// item stays null if the extra is absent, in which case showItemOnMap draws nothing and
		// the subtitle keeps its default.
		item = (VoucherItem) intent.getSerializableExtra("item");

		if (item != null) toolbar.withSubtitle(item.title);
	}

	/**
	 * showAll is already fixed by onCreate; otherwise the showAllInCategory extra chooses between
	 * category and single-item handling.
	 */
	private void handleIntent(final Intent intent)
	{
		if (showAll)
		{
			showDefaultTitle();
		}
		else
		{
			showAllInCategory = intent.getBooleanExtra("showAllInCategory", false);

			if (showAllInCategory) handleCategoryIntent(intent);
			else handleItemIntent(intent);
		}
	}

	private void showCategoryMarkers()
	{
		if (googleMap != null && category != null)
		{
			googleMap.clear();

			// Marker building casts each element to VoucherItem; an item whose coordinates do not
			// parse gets no marker, as in showItemOnMap.
			if (items != null)
			{
				int size = items.size();

				for (int i = 0; i < size; i++)
				{
					VoucherItem item = (VoucherItem) items.get(i);

					MarkerOptions marker;
					try
					{
						marker = new MarkerOptions()
								.title(item.title)
								.snippet(item.street + ", " + item.zip + ", " + item.city)
								.position(new LatLng(Double.valueOf(item.gpsLat), Double.valueOf(item.gpsLong)))
								.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						continue;
					}
					Marker m = googleMap.addMarker(marker);
					markers.add(m);
				}

				// The camera goes to the first marker actually added, at defaultZoom, rather than
				// fitting all markers. With exactly one marker, its info window opens as well.
				if (markers.size() > 0)
				{
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
				}

				if (markers.size() == 1) markers.get(0).showInfoWindow();
			}
		}
	}

	private void showAllMarkers()
	{
		if (googleMap != null)
		{
			googleMap.clear();

			// The size is taken once, and the cache list is fetched again on each iteration, so
			// the list must not change during the loop.
			int size = CacheManager.getInstance().getVouchers().size();

			for (int i = 0; i < size; i++)
			{
				VoucherDetails details = CacheManager.getInstance().getVouchers().get(i);

				// a voucher whose coordinates do not parse gets no marker, as in showItemOnMap
				MarkerOptions marker;
				try
				{
					// The snippet here is the street, a line break, then zip and city, unlike the
					// comma-separated snippet used for VoucherItem markers.
					marker = new MarkerOptions()
							.title(details.getTitle())
							.snippet(details.getStreet() + "\n" + details.getZip() + " " + details.getCity())
							.position(new LatLng(Double.valueOf(details.getGpsLat()), Double.valueOf(details.getGpsLong())))
							.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					continue;
				}
				Marker m = googleMap.addMarker(marker);
				markers.add(m);
			}

			if (markers.size() > 0)
			{
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
			}

			if (markers.size() == 1) markers.get(0).showInfoWindow();
		}
	}

	@Override
	protected String getToolbarTitle()
	{
		return getString(R.string.str_vouchers);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.view_location;
	}

	/**
	 * Acts only in single-item mode and only once. directionsRequested is set before the request,
	 * so a coordinate that fails to parse still blocks later attempts. The destination is the
	 * item's parsed coordinates, and the mode is always walking.
	 */
	@Override
	protected void onLocationReceived(final Location location)
	{
		if (!showAll && !showAllInCategory && !directionsRequested)
		{
			if (location != null)
			{
				try
				{
					directionsRequested = true;
					requestDirections(location.getLatitude(), location.getLongitude(), Double.valueOf(item.gpsLat), Double.valueOf(item.gpsLong), "walking");
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				AppLogger.error("location == null");
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		intent = getIntent();

		if (intent != null)
		{
			showAll = intent.getBooleanExtra("showAll", false);
		}
	}


	@Override
	protected void onMarkerClicked(final Marker marker)
	{

	}

	/**
	 * Resets both lists, reprocesses the intent and redraws for the active mode, so a repeated
	 * setup starts from empty lists instead of adding to old markers.
	 */
	@Override
	protected void onMapSetup()
	{
		if (markers == null) markers = new ArrayList<>();
		else markers.clear();

		if (items == null) items = new ArrayList<>();
		else items.clear();

		if (intent != null)
		{
			handleIntent(intent);

			if (showAll) showAllMarkers();
			else if (showAllInCategory) showCategoryMarkers();
			else showItemOnMap();
		}
	}

	@Override
	protected void onMapConfigured(final GoogleMap googleMap)
	{

	}

	/**
	 * Finds the logo for a marker by matching its exact coordinates and its title against the
	 * source it was drawn from: cache vouchers (logo field) in all mode, intent items (image
	 * field) in category mode. Single-item mode returns the item's image without matching. No
	 * match gives the empty string, and one entry whose coordinates fail to parse ends the whole
	 * search with the empty string, even if a later entry would match.
	 */
	@Override
	protected String getLogoUrl(final String markerTitle, double latitude, double longitude)
	{
		try
		{
			String result = "";

			if (showAll)
			{
				int size = CacheManager.getInstance().getVouchers().size();

				for (int i = 0; i < size; i++)
				{
					VoucherDetails details = CacheManager.getInstance().getVouchers().get(i);

					double clientLatitude = Double.valueOf(details.getGpsLat());
					double clientLongitude = Double.valueOf(details.getGpsLong());

					// Matches only when the passed coordinates equal the parsed strings exactly;
					// coordinates alone are not enough, the title must agree too.
					if (clientLatitude == latitude && clientLongitude == longitude)
					{
						if (markerTitle.equals(details.getTitle()))
						{
							result = details.getLogo();
							break;
						}
					}
				}
			}
			else if (showAllInCategory)
			{
				if (items != null)
				{
					int size = items.size();

					for (int i = 0; i < size; i++)
					{
						VoucherItem message = (VoucherItem) items.get(i);

						double clientLatitude = Double.valueOf(message.gpsLat);
						double clientLongitude = Double.valueOf(message.gpsLong);

						if (clientLatitude == latitude && clientLongitude == longitude)
						{
							if (markerTitle.equals(message.title))
							{
								result = message.image;
								break;
							}
						}
					}
				}
			}
			else
			{
				if (item != null) result = item.image;
			}

			return result;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	@Override
	protected int getMapFragmentId()
	{
		return R.id.view_location_map_holder;
	}
}
