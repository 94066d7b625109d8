package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.RequestParams;
import app.util.AppLogger;
import app.util.DeviceUtils;
import at.evterel.hotelvienna.json.AddressInfo;
import at.evterel.hotelvienna.model.LocationList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Location Cache class
 * All the location data are loaded via this class
 */
class LocationLoader extends BaseCache {

	private RequestManager requestManager = null;

	private Context context = null;

	public ArrayList<AddressInfo> locations = new ArrayList<AddressInfo>();


	public LocationLoader() {
		// The operation name is both the "a" parameter and the request manager registration key.
		// The file name is the cache file read back in onSuccess.
		this.operationName = "getLocations";
		this.fileName = "locations.xml";

		this.requestManager = RequestManager.getInstance();

		this.requestManager.registerCallback(this.operationName, this);
	}

	/**
	 * Parse the cached location data in a separate thread
	 */
	@Override
	public void onSuccess() {

		// Parsing runs on a new thread, and the result is delivered as a LocationList event.
		new Thread() {
			@Override
			public void run() {
				try {

					// Each run fills a new list, so the list held by the previous LocationList event
					// never changes.
					ArrayList<AddressInfo> loaded = new ArrayList<AddressInfo>();

					String fileContent = LocationLoader.this.readCacheFile(LocationLoader.this.context, LocationLoader.this.fileName);

					AppLogger.log("parse locations content: " + fileContent);

					if (fileContent == null || fileContent.equals("[]") || fileContent.equals("{}")) {
						EventBus.getDefault().post(new LocationList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));

						return;
					}

					JSONObject root = new JSONObject(fileContent);
					String errorStr = root.optString("error");

					// An absent "error" key yields "", which is sent on as the error code.
					if (errorStr.equals("0")) {

						JSONObject locationListInfo = root.optJSONObject("locations");

						if (locationListInfo != null) {
							// Locations come as a keyed object, and only its values are kept, in
							// names() order.
							JSONArray jsonArray = locationListInfo.toJSONArray(locationListInfo.names());

							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									AppLogger.log("location:" + jsonArray.getJSONObject(i));
									AddressInfo location = new AddressInfo(jsonArray.getJSONObject(i));
									loaded.add(location);
								}
							}
						}

						LocationLoader.this.locations = loaded;
						LocationList event = new LocationList("0", loaded);

						EventBus.getDefault().post(event);
					} else {
						EventBus.getDefault().post(new LocationList(errorStr, null));
					}

				} catch (JSONException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new LocationList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
				}
			}
		}.start();
	}


	/**
	 * Inform the listener about an error while accessing the data
	 *
	 * @param errorMsg the error info String
	 */
	@Override
	public void onError(String errorMsg) {
		EventBus.getDefault().post(new LocationList(errorMsg, null));
	}


	/**
	 * Build the request parameter for the backend query
	 *
	 * @param context The application context
	 */
	public void requestLocations(final Context context) {

		// Stored so that onSuccess() can later read the cache file.
		this.context = context;

		RequestParams params = new RequestParams();


		params.put("a", this.operationName);

		params.put("s", AppConstants.AS);
		// Device ID
		String did = DeviceUtils.getDeviceId(context);

		params.put("sid", did);

		String lang = AppConstants.language;

		params.put("l", lang);


		this.requestManager.sendAuthorizedRequest(context, this.operationName, params, this.fileName);
	}

}
