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
import at.evterel.hotelvienna.json.HotelInfo;
import at.evterel.hotelvienna.model.HotelList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Hotel Recommendation Cache class
 * All the hotel recommendation data are loaded via this class
 */
class HotelRecommendationLoader extends BaseCache {

	private RequestManager requestManager = null;

	private Context context = null;

	public ArrayList<HotelInfo> recommendations = new ArrayList<HotelInfo>();

	public HotelRecommendationLoader() {
		// The operation name is both the "a" parameter and the key under which the request manager
		// calls back into this loader. The file name is the cache file read in onSuccess.
		this.operationName = "getHotelRecommendations";
		this.fileName = "hotelrecommendation.xml";

		this.requestManager = RequestManager.getInstance();

		this.requestManager.registerCallback(this.operationName, this);

	}

	/**
	 * Parse the cached hotel recommendation data in a separate thread
	 */
	@Override
	public void onSuccess() {

		// Parsing happens on a new thread, and the result is posted as a HotelList event.
		new Thread() {
			@Override
			public void run() {
				try {

					// Each run fills a new list, so a list from an earlier event never changes.
					ArrayList<HotelInfo> loaded = new ArrayList<HotelInfo>();

					String fileContent = HotelRecommendationLoader.this.readCacheFile(HotelRecommendationLoader.this.context, HotelRecommendationLoader.this.fileName);

					AppLogger.log("parse hotel recommendations content: " + fileContent);


					if (fileContent == null || fileContent.equals("[]") || fileContent.equals("{}")) {
						EventBus.getDefault().post(new HotelList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));

						return;
					}

					JSONObject root = new JSONObject(fileContent);

					String errorStr = root.optString("error");

					// A missing "error" key gives "", which is passed on as the error code.
					if (errorStr.equals("0")) {

						JSONObject hotelRecommendationListInfo = root.optJSONObject("hotel_recommendations");

						if (hotelRecommendationListInfo != null) {
							// The hotel_recommendations object's values become the list, in
							// names() order.
							JSONArray jsonArray = hotelRecommendationListInfo.toJSONArray(hotelRecommendationListInfo.names());

							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {

									AppLogger.log("hotel recommendations:" + jsonArray.getJSONObject(i));
									HotelInfo list = new HotelInfo(jsonArray.getJSONObject(i));
									loaded.add(list);
								}
							}
						}

						HotelRecommendationLoader.this.recommendations = loaded;
						HotelList event = new HotelList("0", loaded);

						EventBus.getDefault().post(event);
					} else {
						EventBus.getDefault().post(new HotelList(errorStr, null));
					}

				} catch (JSONException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new HotelList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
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
		EventBus.getDefault().post(new HotelList(errorMsg, null));
	}


	/**
	 * Build the request parameter for the backend query
	 *
	 * @param context The application context
	 */
	public void requestRecommendations(final Context context) {

		// Saved for the later cache read in onSuccess().
		this.context = context;

		RequestParams params = new RequestParams();

		params.put("a", this.operationName);


		params.put("s", AppConstants.AS);

		String did = DeviceUtils.getDeviceId(context);

		params.put("sid", did);

		String lang = AppConstants.language;

		params.put("l", lang);

		this.requestManager.sendAuthorizedRequest(context, this.operationName, params, this.fileName);
	}


}
