package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.RequestParams;
import app.util.AppLogger;
import app.util.DeviceUtils;
import at.evterel.hotelvienna.json.ImprintInfo;
import at.evterel.hotelvienna.model.ImprintEntry;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Imprint Cache class
 * All Imprint data are loaded via this class
 */
class ImprintLoader extends BaseCache {

	private RequestManager requestManager = null;

	private Context context = null;

	public ImprintInfo imprint = null;

	public ImprintLoader() {
		// The operation name is used as the "a" parameter and as the callback registration key.
		// The file name is the cache file parsed in onSuccess.
		this.operationName = "getImprint";
		this.fileName = "imprint.xml";

		this.requestManager = RequestManager.getInstance();
		this.requestManager.registerCallback(this.operationName, this);
	}

	/**
	 * Parse the cached imprint data in a separate thread
	 */
	@Override
	public void onSuccess() {

		new Thread() {
			@Override
			public void run() {
				try {
					String fileContent = ImprintLoader.this.readCacheFile(ImprintLoader.this.context, ImprintLoader.this.fileName);

					AppLogger.log("parse imprint content: " + fileContent);


					if (fileContent == null || fileContent.equals("[]") || fileContent.equals("{}")) {
						EventBus.getDefault().post(new ImprintEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));

						return;
					}

					JSONObject json = new JSONObject(fileContent);

					// The imprint field is replaced even when the server reports an error, so it
					// may hold an error response.
					ImprintLoader.this.imprint = new ImprintInfo(json);


					// getError() returning null would throw a NullPointerException here, and that
					// is not caught.
					if (!ImprintLoader.this.imprint.getError().equals("0")) {
						EventBus.getDefault().post(new ImprintEntry(ImprintLoader.this.imprint.getError(), null));

						return;
					}

					ImprintEntry event = new ImprintEntry("0", ImprintLoader.this.imprint);

					EventBus.getDefault().post(event);

				} catch (JSONException e) {
					e.printStackTrace();

					EventBus.getDefault().post(new ImprintEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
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
		EventBus.getDefault().post(new ImprintEntry(errorMsg, null));
	}


	/**
	 * Build the request parameter for the backend query
	 *
	 * @param context The application context
	 */
	public void requestImprint(final Context context) {

		// Kept for the cache read that onSuccess() performs later.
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
