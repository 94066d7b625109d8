/*
 * Fetches all vouchers and parses the cached response into VoucherDetails objects posted on
 * EventBus as VoucherList. load stores the Context and sends the request through RequestManager,
 * which calls onSuccess or onError for the operation registered in the constructor. onSuccess
 * reads the response file with that Context, so load has to come first. Errors arrive as an error
 * string with a null list; success arrives as "0" with the parsed list.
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
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.model.VoucherList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Fetches vouchers under operation "getVouchers" into "vouchers.xml" and posts VoucherList events.
 */
class VouchersLoader extends BaseCache {

	private RequestManager requestManager = null;
	private Context context = null;

	public ArrayList<VoucherDetails> vouchers = new ArrayList<VoucherDetails>();

	
	
	public VouchersLoader() {
		operationName = "getVouchers";
		// The category loader uses a different file, so its response cannot replace this one on
		// disk.
		fileName = "vouchers.xml";
		requestManager = RequestManager.getInstance();				
		requestManager.registerCallback(operationName, this);		
	}

	@Override
	public void onSuccess() {

		// A fresh thread is started per finished request, and each parses into its own list.
		new Thread(){
			public void run() {
				try {
					// Each run fills a new list, so a list posted earlier never changes.
					ArrayList<VoucherDetails> loaded = new ArrayList<VoucherDetails>();
					String responseContent = readCacheFile(context, fileName);
					AppLogger.log( "parse vouchers content: " + responseContent);

					// Null content or an empty JSON array or object counts as a failed cache read.
					if(responseContent == null || responseContent.equals("[]") || responseContent.equals("{}")) {
						EventBus.getDefault().post(new VoucherList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
					} else {
						JSONObject outerObject = new JSONObject(responseContent);
						// A missing "error" key gives an empty string, which is posted as the
						// error code.
						String errorOuterObject = outerObject.optString("error");
						if(errorOuterObject.equals("0")) {					
							
							JSONObject object = outerObject.optJSONObject("vouchers");									
							if(object != null) {									
								// With an empty "vouchers" object names() is null, arr is null,
								// and an empty list is posted with "0".
								JSONArray arr = object.toJSONArray(object.names());
								if(arr !=  null) {
									for(int i = 0; i < arr.length(); i++){
										AppLogger.log("voucher:" + arr.getJSONObject(i));
										VoucherDetails voucherDetails = new VoucherDetails(arr.getJSONObject(i));
										loaded.add(voucherDetails);
									}
								}
							}    
							// Only reached on a full parse; on any error the field keeps its last
							// successful list.
							vouchers = loaded;
							EventBus.getDefault().post(new VoucherList("0",  loaded));
						} else {
							EventBus.getDefault().post(new VoucherList(errorOuterObject,  null));
						}
					}
				} catch (JSONException e) {					
					e.printStackTrace();
					// Malformed text or a non-object entry in "vouchers" ends up here.
					EventBus.getDefault().post(new VoucherList("ERROR_CACHE_FILE_WRITE_READ_FAILED",  null));
				} 
			};
		}.start();
		
	}
	
	@Override
	public void onError(String errorMessage) {
		EventBus.getDefault().post(new VoucherList(errorMessage, null));
	}
	
	
	/**
	 * The Context is kept for the later file read in onSuccess.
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
