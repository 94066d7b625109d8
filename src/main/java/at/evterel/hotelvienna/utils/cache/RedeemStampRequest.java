/*
 * Sends a stamp redemption to the backend and reports the result through EventBus. The constructor
 * registers the instance with RequestManager under "redeemStamp". redeem stores the context and
 * sends an authorized request whose response is cached under fileName. onSuccess reads that cache
 * file with the stored context, so redeem has to run before a response can be parsed. Unlike the
 * other requests in this package, the parse runs on the thread that calls onSuccess and starts no
 * new one.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.model.StampRedemption;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

/**
 * Sends a stamp redemption for a point card and posts the server's error code as a StampRedemption, where
 * "0" means success.
 */
class RedeemStampRequest extends BaseCache
{
	private RequestManager requestManager = null;
	/**
	 * Set by redeem and read by onSuccess to open the cache file.
	 */
	private Context context               = null;

	public RedeemStampRequest()
	{
		operationName = "redeemStamp";
		fileName = "redeemStamp";
		requestManager = RequestManager.getInstance();
		// Registering under operationName lets RequestManager call back onSuccess or onError on
		// this instance for the request.
		requestManager.registerCallback(operationName, this);
	}

	@Override
	public void onSuccess()
	{
		try
		{
			String responseStr = readCacheFile(context, fileName);
			AppLogger.error("backend redeem voucher responseStr: " + responseStr);

			// A missing body, "[]" or "{}" is treated as a server failure.
			if (responseStr != null && !responseStr.equals("[]") && !responseStr.equals("{}"))
			{
				JSONObject json = new JSONObject(responseStr);
				// optString gives an empty string when "error" is absent, so such a response posts
				// a StampRedemption with an empty code.
				String errorTag = json.optString("error");
				if (errorTag.equals("0"))
				{
					EventBus.getDefault().post(new StampRedemption("0"));
				}
				else
				{
					EventBus.getDefault().post(new StampRedemption(errorTag));
				}
			}
			else
			{
				EventBus.getDefault().post(new StampRedemption("ERROR_SERVER"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A body that is not a JSON object is reported the same way as an empty one.
			EventBus.getDefault().post(new StampRedemption("ERROR_SERVER"));
		}
	}

	@Override
	public void onError(String error)
	{
		// The error string from RequestManager is forwarded unchanged.
		EventBus.getDefault().post(new StampRedemption(error));
	}

	public void redeem(Context context, String pointCardId, String code)
	{
		this.context = context;

		RequestParams requestParams = new RequestParams();
		requestParams.put("a", "redeemStamp");
		requestParams.put("s", AppConstants.AS);
		requestParams.put("sid", DeviceUtils.getDeviceId(context));
		requestParams.put("l", AppConstants.language);
		requestParams.put("point_card_id", pointCardId);
		requestParams.put("qr_code", code);

		// The operation name and file name passed here must match the ones registered in the
		// constructor and read in onSuccess.
		requestManager.sendAuthorizedRequest(context, operationName, requestParams, fileName);
	}
}
