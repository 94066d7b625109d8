/*
 * Fetches points of interest and parses the cached response into PoiDetails objects posted on
 * EventBus. load saves the Context and sends the request through RequestManager, which then calls
 * onSuccess or onError for the operation registered in the constructor. On success a new thread
 * reads the response file and posts the filled list with code "0", or an error code with a null
 * list. Unlike the voucher loaders, it refills one list field in place rather than building a new
 * list.
 */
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
import at.evterel.hotelvienna.json.PoiDetails;
import at.evterel.hotelvienna.model.PoiList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Fetches the POI list through RequestManager under operation "getPois", which writes the response
 * to "pois.xml"; results and errors are posted on EventBus as PoiList.
 */
class PoisLoader extends BaseCache {

	private RequestManager requestManager = null;
	private Context context = null;

	public ArrayList<PoiDetails> pois = new ArrayList<PoiDetails>();
	
	public PoisLoader() {
		operationName = "getPois";
		fileName = "pois.xml";
		requestManager = RequestManager.getInstance();				
		requestManager.registerCallback(operationName, this);		
	}

	@Override
	public void onSuccess() {

		// Parsing runs off the calling thread; subscribers receive the PoiList on whatever
		// thread EventBus delivers to.
		new Thread(){
			public void run() {
				try {
					// The public field may have been set to null, so it is recreated; otherwise
					// the same object is emptied and reused, which also empties the list carried
					// by an earlier PoiList.
					if(pois == null)
						pois = new ArrayList<PoiDetails>();	
					else 
						pois.clear();
					
					String responseContent = readCacheFile(context, fileName);
					AppLogger.log( "parse nearby content: " + responseContent);

					if(responseContent == null || responseContent.equals("[]") || responseContent.equals("{}")) {
						EventBus.getDefault().post(new PoiList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
					} else {
						JSONObject outerObject = new JSONObject(responseContent);
						// A response without "error" yields an empty string, posted as the error
						// code.
						String errorOuterObject = outerObject.optString("error");
						if(errorOuterObject.equals("0")) {					
							
							JSONObject object = outerObject.optJSONObject("pois");									
							if(object != null) {									
								// For an empty "pois" object names() is null, arr is null and an
								// empty list goes out with "0"; {"x":{...},"y":{...}} adds two
								// PoiDetails.
								JSONArray arr = object.toJSONArray(object.names());
								if(arr !=  null) {
									for(int i = 0; i < arr.length(); i++){
										AppLogger.log("nearby:" + arr.getJSONObject(i));
										PoiDetails poiDetails = new PoiDetails(arr.getJSONObject(i));
										pois.add(poiDetails);
									}
								}
							}    
							EventBus.getDefault().post(new PoiList("0",  pois));
						} else {
							EventBus.getDefault().post(new PoiList(errorOuterObject,  null));
						}
					}
					
				} catch (JSONException e) {					
					e.printStackTrace();
					// Malformed text or a non-object entry lands here, and the field may be left
					// partly filled.
					EventBus.getDefault().post(new PoiList("ERROR_CACHE_FILE_WRITE_READ_FAILED",  null));
				} 
			};
		}.start();
								
	}
	
	@Override
	public void onError(String errorMessage) {
		EventBus.getDefault().post(new PoiList(errorMessage, null));
	}
	
	/**
	 * The context is kept so the parse thread can read the cache file later; load must run before
	 * onSuccess.
	 */
	public void load(Context context) {
		this.context = context;

		RequestParams request = new RequestParams();
		// The action sent equals the operation name used as the callback key.
		request.put("a", operationName);	
		request.put("s",  AppConstants.AS);
		request.put("sid", DeviceUtils.getDeviceId(context));
		request.put("l", AppConstants.language);
		
		requestManager.sendAuthorizedRequest(context, operationName, request, fileName);
	}
	
}
