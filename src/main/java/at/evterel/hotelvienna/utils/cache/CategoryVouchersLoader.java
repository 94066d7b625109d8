/*
 * Fetches the vouchers of one category and parses the cached server response into VoucherDetails
 * objects for EventBus subscribers. load saves the Context and hands the request to the shared
 * RequestManager, which later calls onSuccess or onError for the operation registered in the
 * constructor. onSuccess reads the response file through that saved Context, so load has to run
 * first.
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
import at.evterel.hotelvienna.model.CategoryVoucherList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Loads vouchers of one category; it registers as "getVouchersWithId" with its own file so its
 * results and CategoryVoucherList events stay apart from VouchersLoader.
 */
class CategoryVouchersLoader extends BaseCache {

	private RequestManager requestManager = null;
	private Context context = null;

	public ArrayList<VoucherDetails> vouchers = new ArrayList<VoucherDetails>();

	
	
	public CategoryVouchersLoader() {
		// This name only keys the callback registration; the request built in load still sends
		// "getVouchers" as its action.
		operationName = "getVouchersWithId"; 
		fileName = "vouchers.xmlWithId";
		requestManager = RequestManager.getInstance();				
		requestManager.registerCallback(operationName, this);		
	}

	@Override
	public void onSuccess() {
		// Parsing happens on a background thread into a new list, so whatever received the
		// previous event keeps its list unchanged.
		new Thread(){
			public void run() {
				try {
					ArrayList<VoucherDetails> loaded = new ArrayList<VoucherDetails>();
					String responseContent = readCacheFile(context, fileName);
					AppLogger.log( "parse vouchers with categoryID content: " + responseContent);

					// A missing file result and an empty JSON array or object are all reported as
					// a failed cache read.
					if(responseContent == null || responseContent.equals("[]") || responseContent.equals("{}")) {
						EventBus.getDefault().post(new CategoryVoucherList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
					} else {
						JSONObject outerObject = new JSONObject(responseContent);
						// optString gives an empty string when "error" is absent, and that empty
						// string is then posted as the error code.
						String errorOuterObject = outerObject.optString("error");
						if(errorOuterObject.equals("0")) {					
							
							JSONObject object = outerObject.optJSONObject("vouchers");									
							if(object != null) {									
								// The values of "vouchers" are taken in the order names() returns,
								// so {"a":{...},"b":{...}} yields two vouchers; an empty object
								// gives null names, a null arr and an empty list posted with "0".
								JSONArray arr = object.toJSONArray(object.names());
								if(arr !=  null) {
									for(int i = 0; i < arr.length(); i++){
										AppLogger.log("voucher:" + arr.getJSONObject(i));
										VoucherDetails voucherDetails = new VoucherDetails(arr.getJSONObject(i));
										loaded.add(voucherDetails);
									}
								}
							}    
							// Only a complete parse replaces the field, so every error path leaves
							// the previous list in place.
							vouchers = loaded;
							EventBus.getDefault().post(new CategoryVoucherList("0",  loaded));
						} else {
							EventBus.getDefault().post(new CategoryVoucherList(errorOuterObject,  null));
						}
					}
				} catch (JSONException e) {					
					e.printStackTrace();
					// Reached for malformed text or for a "vouchers" entry that is not itself an
					// object.
					EventBus.getDefault().post(new CategoryVoucherList("ERROR_CACHE_FILE_WRITE_READ_FAILED",  null));
				} 
			};
		}.start();
		
	}
	
	@Override
	public void onError(String errorMessage) {
		EventBus.getDefault().post(new CategoryVoucherList(errorMessage, null));
	}
	
	public void load(Context context, String categoryID) {
		this.context = context;
		AppLogger.log("url:" + AppConstants.BU + "getVouchers; categoryID:" + categoryID);
		RequestParams request = new RequestParams();
		request.put("a", "getVouchers");	
		request.put("s",  AppConstants.AS);
		request.put("sid", DeviceUtils.getDeviceId(context));
		request.put("l", AppConstants.language);
		// This parameter is the only one this request adds to those VouchersLoader sends.
		request.put("card_voucher_category_id", categoryID);
		
		requestManager.sendAuthorizedRequest(context, operationName, request, fileName);
		
	}
	
}
