/*
 * Fetches tips and tricks and parses the cached response into BannerItem objects, posting the
 * result on EventBus as TipList. load keeps the Context and sends the request through
 * RequestManager, whose onSuccess or onError callback arrives for the operation registered in the
 * constructor. onSuccess parses on a new thread and posts the list with "0" or an error code with
 * a null list.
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
import at.evterel.hotelvienna.json.BannerItem;
import at.evterel.hotelvienna.model.TipList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Fetches tips and tricks under operation "getTipsAndTricks" into "tipstricks.xml"; outcomes are
 * posted on EventBus as TipList.
 */
class TipsAndTricksLoader extends BaseCache {

	private RequestManager requestManager = null;
	private Context context = null;

	/**
	 * Reused across runs: cleared and refilled, and this same object is the list handed to every
	 * successful TipList.
	 */
	public ArrayList<BannerItem> tipsAndTricks = new ArrayList<BannerItem>();

	
	public TipsAndTricksLoader() {
		operationName = "getTipsAndTricks";
		fileName = "tipstricks.xml";
		requestManager = RequestManager.getInstance();				
		requestManager.registerCallback(operationName, this);		
	}

	@Override
	public void onSuccess() {
		
		new Thread(){
			public void run() {	
				try {
					if(tipsAndTricks == null)
						tipsAndTricks = new ArrayList<BannerItem>();	
					else 
						tipsAndTricks.clear();
					String responseContent = readCacheFile(context, fileName);
					AppLogger.log( "parse tips tricks content: " + responseContent);

					// Null content and a bare "[]" or "{}" are treated as a failed read.
					if(responseContent == null || responseContent.equals("[]") || responseContent.equals("{}")) {
						EventBus.getDefault().post(new TipList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
					} else {
						JSONObject outerObject = new JSONObject(responseContent);
						// Without an "error" key the empty string is posted as the error code.
						String errorOuterObject = outerObject.optString("error");
						if(errorOuterObject.equals("0")) {					
							
							JSONObject object = outerObject.optJSONObject("tips_and_tricks");									
							if(object != null) {									
								// An empty "tips_and_tricks" object has null names, so arr is null
								// and an empty list is posted as a success.
								JSONArray arr = object.toJSONArray(object.names());
								if(arr !=  null) {
									for(int i = 0; i < arr.length(); i++){
										AppLogger.log("tips tricks:" + arr.getJSONObject(i));
										BannerItem tip = new BannerItem(arr.getJSONObject(i));
										tipsAndTricks.add(tip);
									}
								}
							}    
							EventBus.getDefault().post(new TipList("0",  tipsAndTricks));
						} else {
							EventBus.getDefault().post(new TipList(errorOuterObject,  null));
						}
					}
									
				} catch (JSONException e) {					
					e.printStackTrace();
					// Covers malformed text and entries that are not objects; the list may already
					// hold some items.
					EventBus.getDefault().post(new TipList("ERROR_CACHE_FILE_WRITE_READ_FAILED",  null));
				} 
			};
		}.start();
		
	}
	
	@Override
	public void onError(String errorMessage) {
		EventBus.getDefault().post(new TipList(errorMessage, null));
	}
	
	/**
	 * Must run before onSuccess, since the parse thread reads the file through the Context stored
	 * here.
	 */
	public void load(Context context) {
		this.context = context;
		
		RequestParams request = new RequestParams();
		request.put("a", operationName);	
		request.put("s",  AppConstants.AS);
		request.put("sid", DeviceUtils.getDeviceId(context));
		request.put("l", AppConstants.language);
		
					
		requestManager.sendAuthorizedRequest(context, operationName, request, fileName);
	}

}
