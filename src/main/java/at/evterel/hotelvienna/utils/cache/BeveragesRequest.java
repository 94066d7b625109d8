/*
 * Loads the beverage list from the backend and delivers it as a BeverageList event. loadBeverages
 * saves the context and sends an authorized request under operationName with fileName as the reply
 * file. The callback registered in the constructor then leads to onSuccess or onError. onSuccess
 * rereads that file on a worker thread, turns each value under "beverages" into a BeverageItem and
 * posts the list with code "0", or posts the backend or fallback error code with a null list.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.json.BeverageItem;
import at.evterel.hotelvienna.model.BeverageList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

class BeveragesRequest extends BaseCache  {

    private RequestManager requestManager = null;
    private Context context = null;
    /**
     * Shared with event receivers: the "0" event carries this exact instance, and the next
     * onSuccess clears and refills it in place.
     */
    public ArrayList<BeverageItem> beverages = new ArrayList<>();

    public BeveragesRequest() {
        operationName = "getBeverages";
        fileName = "beverages.xml";
        requestManager = RequestManager.getInstance();
        requestManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess(){
        // Work moves to a new thread, so BeverageList events arrive off the thread that called
        // onSuccess.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The list is emptied before parsing, so a reply replaces the previous items
                    // rather than appending to them.
                    if(beverages == null){
                        beverages = new ArrayList<>();
                    }
                    else{
                        beverages.clear();
                    }
                    String ret = readCacheFile(context, fileName);
                    AppLogger.info("parse beverages content: " + ret);
                    // Null, "[]" or "{}" is reported as a cache read failure instead of as an
                    // empty beverage list.
                    if(ret == null || ret.equals("[]") || ret.equals("{}")){
                        EventBus.getDefault().post(new BeverageList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                        return;
                    }
                    JSONObject rootNode;
                    rootNode = new JSONObject(ret);
                    // A missing "error" key yields an empty code, which is not "0" and is posted
                    // as the error.
                    String error = rootNode.optString("error");
                    if(error.equals("0")) {
                        JSONObject jsObj = rootNode.optJSONObject("beverages");
                        if(jsObj != null){
                            // Values are taken in the order of names() and their keys discarded;
                            // an empty object gives a null array, which leaves the list empty.
                            JSONArray jsonArray = jsObj.toJSONArray(jsObj.names());
                            if(jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AppLogger.info("beverages:" + jsonArray.getJSONObject(i));
                                    BeverageItem category = new BeverageItem(jsonArray.getJSONObject(i));
                                    beverages.add(category);
                                }
                            }
                        }
                        // Code "0" is posted even when "beverages" is absent, with the cleared,
                        // empty list.
                        EventBus.getDefault().post(new BeverageList("0", beverages));
                    }
                    else{
                        EventBus.getDefault().post(new BeverageList(error, null));
                    }
                } catch (JSONException e) {
                    // Invalid JSON or a non-object entry ends here with a null list; entries
                    // parsed before the failure remain in the field.
                    e.printStackTrace();
                    EventBus.getDefault().post(new BeverageList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error){
        // The manager's error code is passed through as is, with no list.
        EventBus.getDefault().post(new BeverageList(error, null));
    }

    public void loadBeverages(Context context) {
        // onSuccess reads the reply file through this context, so it must be set before the
        // request goes out.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        requestManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }

}
