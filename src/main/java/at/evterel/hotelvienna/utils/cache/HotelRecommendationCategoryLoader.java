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
import at.evterel.hotelvienna.json.ItemCategory;
import at.evterel.hotelvienna.model.RecommendationCategoryList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Hotel Recommendation Category Cache class
 * the hotel recommendation categories are loaded via this class
 */
class HotelRecommendationCategoryLoader extends BaseCache {

	private RequestManager requestManager = null;

	private Context context = null;

	public ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();


	public HotelRecommendationCategoryLoader() {
		// The operation name doubles as the "a" request parameter and as the registration key with
		// the request manager. The file name is the cache file the response is read back from.
		this.operationName = "getHotelRecommendationCategories";
		this.fileName = "hotelrecommendationcategory.xml";

		this.requestManager = RequestManager.getInstance();

		this.requestManager.registerCallback(this.operationName, this);
	}

	/**
	 * Parse the cached hotel recommendation category data in a separate thread
	 */
	@Override
	public void onSuccess() {

		// Parsing runs off the calling thread. Results go out through EventBus, so subscribers
		// receive them on the posting thread unless they ask for another mode.
		new Thread() {
			@Override
			public void run() {
				try {

					// Each run fills a new list, so a list handed out with an earlier event never
					// changes.
					ArrayList<ItemCategory> loaded = new ArrayList<ItemCategory>();

					String fileContent = HotelRecommendationCategoryLoader.this.readCacheFile(HotelRecommendationCategoryLoader.this.context, HotelRecommendationCategoryLoader.this.fileName);

					AppLogger.log("parse hotel recommendation categories content: " + fileContent);

					// A missing cache file or an empty array or object is reported as a cache read
					// failure.
					if (fileContent == null || fileContent.equals("[]") || fileContent.equals("{}")) {
						EventBus.getDefault().post(new RecommendationCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));

						return;
					}

					JSONObject root = new JSONObject(fileContent);
					String errorStr = root.optString("error");

					// A missing "error" key makes optString return "", which is treated as an
					// error, and the RecommendationCategoryList carries that empty string.
					if (errorStr.equals("0")) {

						JSONObject hotelRecommendationListInfo = root.optJSONObject("hotel_recommendation_categories");

						if (hotelRecommendationListInfo != null) {
							// The categories arrive as an object keyed by id. The values are
							// collected in names() order, which is not guaranteed to follow the
							// file's order.
							JSONArray jsonArray = hotelRecommendationListInfo.toJSONArray(hotelRecommendationListInfo.names());

							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {

									AppLogger.log("hotel recommendation category:" + jsonArray.getJSONObject(i));
									ItemCategory list = new ItemCategory(jsonArray.getJSONObject(i));
									loaded.add(list);

								}
							}
						}

						HotelRecommendationCategoryLoader.this.categories = loaded;
						RecommendationCategoryList event = new RecommendationCategoryList("0", loaded);

						EventBus.getDefault().post(event);
					} else {
						EventBus.getDefault().post(new RecommendationCategoryList(errorStr, null));
					}
				} catch (JSONException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new RecommendationCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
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
		EventBus.getDefault().post(new RecommendationCategoryList(errorMsg, null));
	}


	/**
	 * Build the request parameter for the backend query
	 *
	 * @param context The application context
	 */
	public void requestCategories(final Context context) {

		// The context is kept for onSuccess(), which reads the cache file later on its own thread.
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
