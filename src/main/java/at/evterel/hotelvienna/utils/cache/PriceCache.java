/*
 * Requests room prices for a stay through RequestManager and turns the stored response into
 * RoomRate objects, which CacheManager.getRatePrices returns. requestPrices saves the Context,
 * builds the form parameters and sends the request. RequestManager then calls onSuccess or onError
 * under the GetPriceByRate name registered in the constructor. onSuccess reads the cache file and
 * matches each top-level key of the JSON object to a room category from CacheManager.getRoomList.
 * It then replaces rates and posts a DealList with status "0", while failures post a DealList with
 * a message and no list.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.RequestParams;
import app.util.AppLogger;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.model.DealList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

class PriceCache extends BaseCache {

	private RequestManager requestManager;
	/**
	 * Set by requestPrices and read in onSuccess. While it is null, readCacheFile returns an empty
	 * string, which fails JSON parsing and leads to the read-error event.
	 */
	private Context context;
	public ArrayList<RoomRate> rates;

	public PriceCache() {
		requestManager = null;
		context = null;
		rates = null;

		operationName = "GetPriceByRate";
		fileName = "getavail.xml";
		requestManager = RequestManager.getInstance();
		requestManager.registerCallback(operationName, this);
	}

	@Override public void onError(String errorMessage) {
		EventBus.getDefault().post(new DealList(errorMessage, null));
	}

	@Override public void onSuccess() {

		// Parsing happens off the caller's thread into a new list, so readers holding an earlier
		// one never see it change.
		new Thread() {
			@Override public void run() {
				try {

					ArrayList<RoomRate> loaded = new ArrayList<>();

					String content = readCacheFile(context, fileName);

					AppLogger.log("parse room avail list content: " + content.toString());

					if(content != null &&
							!content.equals("[]") &&
							!content.equals("{}") &&
							!content.equals("[[]]") && CacheManager.getInstance().getRoomList() != null) {

						JSONObject roomArray = new JSONObject(content);
						Iterator<String> iter = roomArray.keys();

						while (iter.hasNext()) {

							String key = iter.next();
							JSONObject jsonObject = roomArray.optJSONObject(key);

							for (int j = 0; j < CacheManager.getInstance().getRoomList()
									.size(); j++) {

								Room room = CacheManager.getInstance().getRoomList().get(j);

								String category = room.getCategory();

								if(jsonObject != null) {

									if(key.equals(category)) {

										AppLogger.d(getClass(), "parseAvail has:" + category);

										RoomRate r = new RoomRate(jsonObject);
										r.label = category;
										r.setVoucherCode(room.getVoucherCode());

										try {
											// The discount is the integer price raised by 20
											// percent and truncated: "85" gives 102, and "99"
											// gives 118 from 118.8. A non-integer price such as
											// "99.5" throws here and leaves the discount unset.
											double rate =
													Integer.valueOf(r.getPrice()) * 1.2;
											r.setDiscount(String.valueOf((int) rate));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}

										loaded.add(r);
										// only the first matching entry is taken for each key
										break;
									}

								} else {
									AppLogger.d(getClass(), "parseAvail has not:" + category);
								}
							}
						}
					}

					rates = loaded;
					EventBus.getDefault().post(new DealList("0", loaded));
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault()
							.post(new DealList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
				}
			}
		}.start();
	}

	public void requestPrices(Context context, String arrival, String depart) {
		this.context = context;
		RequestParams params = new RequestParams();
		params.put("hotelid", AppConstants.YHI);
		params.put("username", AppConstants.YBN);
		params.put("passwort", AppConstants.YKW);
		params.put("operation", operationName);

		// The dates are sent only as a pair: if either is empty, neither is sent, and a null value
		// throws here.
		if(!arrival.equals("") && !depart.equals("")) {
			params.put("arrival", arrival);
			params.put("depart", depart);
		}

		params.put("numOfAdults", "1");
		params.put("numOfChilds", "0");
		params.put("numOfBabies", "0");
		params.put("loadDayPrices", "");
		params.put("childAges", "false");
		params.put("promo", "");
		// Seconds since the epoch, because integer division drops the milliseconds.
		params.put("ts", Long.valueOf(System.currentTimeMillis() / 1000l).toString());

		requestManager.sendYieldRequestSimple(context, AppConstants.YAU, operationName,
				params, fileName);
	}
}
