package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.model.DealList;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Parses the cached availability file into one RoomRate per room category, matched by category
 * name, and posts the result as a DealList on the EventBus.
 */
class AvailCache extends BaseCache {

	private RequestManager requestManager = null;
	private Context context = null;
	public ArrayList<RoomRate> rooms = null;

	public AvailCache() {
		operationName = "GetAvail";
		fileName = "getavail.xml";
		requestManager = RequestManager.getInstance();
		// Registering under the operation name lets the request manager call onError or onSuccess
		// for this cache.
		requestManager.registerCallback(operationName, this);
	}

	@Override public void onError(String errorMessage) {
		// A failed request posts a DealList with the error text and no list, so subscribers can
		// tell it from an empty result.
		EventBus.getDefault().post(new DealList(errorMessage, null));
	}

	@Override public void onSuccess() {
		// Parsing runs on a new thread and the result is posted through the EventBus.
		new Thread() {
			@Override public void run() {
				try {

					// Each parse fills a new list, which replaces rooms and is posted when
					// complete, so a list handed out earlier never changes.
					ArrayList<RoomRate> newRooms = new ArrayList<>();

					// This field is never assigned in this class, so readCacheFile receives null
					// here and returns an empty string.
					String content = readCacheFile(context, fileName);

					AppLogger.log("parse room avail list content: " + content.toString());

					// Empty JSON placeholders and a missing category list skip parsing. An empty
					// list is still posted with code "0".
					if(content != null &&
							!content.equals("[]") &&
							!content.equals("{}") &&
							!content.equals("[[]]") && CacheManager.getInstance().getRoomCategories() != null) {

						JSONArray roomArray = new JSONArray(content);

						for (int i = 0; i < roomArray.length(); i++) {

							// For every entry in the array, each known category is looked up as a
							// key. One array element can yield several RoomRates, one per category
							// present.
							for (int j = 0; j < CacheManager.getInstance().getRoomCategories()
									.size(); j++) {

								JSONObject jsonObject = roomArray.optJSONObject(i);
								Room room = CacheManager.getInstance().getRoomCategories().get(j);

								String category = room.getCategory();
								// A category that is not a key of this element, or an element that
								// is not an object, is logged and skipped.
								JSONObject hasCategory = jsonObject != null ? jsonObject.optJSONObject(category) : null;

								if(hasCategory != null) {

									AppLogger.d(getClass(), "parseAvail has:" + category);

									RoomRate r = new RoomRate(hasCategory);
									r.label = category;
									r.setVoucherCode(room.getVoucherCode());

									try {
										// The discount is the price times 1.2, truncated to an
										// int. A price of "100" gives 120.0, stored as "120". A
										// price that is not an integer leaves the discount unset,
										// and the rate is still added.
										double rate =
												Integer.valueOf(r.getPrice()) * 1.2;
										r.setDiscount(String.valueOf((int) rate));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									newRooms.add(r);

								} else {
									AppLogger.d(getClass(), "parseAvail has not:" + category);
								}
							}
						}
					}

					// "0" marks success. The list may be empty.
					rooms = newRooms;
					EventBus.getDefault().post(new DealList("0", rooms));
				} catch (JSONException e) {
					e.printStackTrace();
					// Only JSON parse errors reach this branch and post this fixed code with no
					// list.
					EventBus.getDefault()
							.post(new DealList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
				}
			}
		}.start();
	}
}
