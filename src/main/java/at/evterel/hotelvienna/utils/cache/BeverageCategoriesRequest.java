/*
 * Requests the beverage category list from the backend and turns the stored reply into an event.
 * loadBeverageCategories saves the context and sends an authorized request keyed by operationName,
 * naming fileName as the reply file. Through the constructor's registration, onSuccess or onError
 * follows. onSuccess reads that file back on a background thread with the saved context, parses
 * each entry under "beverage_categories" into an InvoiceItem and posts a BeverageCategoryList with
 * code "0", or posts an error code with a null list. Because onSuccess needs the saved context,
 * loadBeverageCategories must run first.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.model.BeverageCategoryList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

/**
 * Fetches beverage categories through the RequestManager, which stores the reply in the cache
 * file; the parsed list is then posted as a BeverageCategoryList event.
 */
class BeverageCategoriesRequest extends BaseCache  {

    private RequestManager requestManager = null;
    private Context context = null;
    /**
     * Public and reused across runs: each successful parse posts this very instance rather than a
     * copy, so event receivers and this field share one list.
     */
    public ArrayList<InvoiceItem> beverageCategories = new ArrayList<>();

    public BeverageCategoriesRequest() {
        operationName = "getBeverageCategories";
        fileName = "beveragecategories.xml";
        requestManager = RequestManager.getInstance();
        // Registering under operationName is how the manager routes the stored reply back to
        // onSuccess or onError, so the key must match the one passed to send.
        requestManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess(){
        // Reading and parsing happen on a new thread, so onSuccess returns at once and the event
        // is posted from that worker thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The list is cleared and refilled in place, so an earlier posted BeverageCategoryList
                    // that holds this same list sees its contents change.
                    if(beverageCategories == null){
                        beverageCategories = new ArrayList<>();
                    }
                    else{
                        beverageCategories.clear();
                    }
                    String ret = readCacheFile(context, fileName);
                    AppLogger.info("parse beverage categories content: " + ret);
                    // A missing reply or a bare "[]" or "{}" body counts as a failed write or
                    // read, not as an empty category list, so the fallback code goes out with a
                    // null list.
                    if(ret == null || ret.equals("[]") || ret.equals("{}")){
                        EventBus.getDefault().post(new BeverageCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                        return;
                    }
                    JSONObject rootNode;
                    rootNode = new JSONObject(ret);
                    // optString gives an empty string when "error" is absent, which fails the "0"
                    // test and is posted as the error code in the else branch.
                    String error = rootNode.optString("error");
                    if(error.equals("0")) {
                        JSONObject jsObj = rootNode.optJSONObject("beverage_categories");
                        if(jsObj != null){
                            // toJSONArray keeps only the values, in the order names() lists the
                            // keys, so {"3":{...},"7":{...}} becomes a two-element array. An
                            // object with no keys gives null here, which the next check skips.
                            JSONArray jsonArray = jsObj.toJSONArray(jsObj.names());
                            if(jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AppLogger.info("beverage category:" + jsonArray.getJSONObject(i));
                                    InvoiceItem category = new InvoiceItem(jsonArray.getJSONObject(i));
                                    beverageCategories.add(category);
                                }
                            }
                        }
                        // With code "0" but no "beverage_categories" object, the event still
                        // carries the emptied, non-null list.
                        EventBus.getDefault().post(new BeverageCategoryList("0", beverageCategories));
                    }
                    else{
                        EventBus.getDefault().post(new BeverageCategoryList(error, null));
                    }
                } catch (JSONException e) {
                    // Reached on a body that is not JSON or on an entry that is not an object;
                    // items added before the bad entry stay in beverageCategories, but the event
                    // reports the failure with a null list.
                    e.printStackTrace();
                    EventBus.getDefault().post(new BeverageCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error){
        // The code handed over by the manager is forwarded unchanged, on the calling thread, with
        // no list.
        EventBus.getDefault().post(new BeverageCategoryList(error, null));
    }

    public void loadBeverageCategories(Context context) {
        // Kept for onSuccess, which reads the reply file with it; a later call replaces it.
        this.context = context;
        RequestParams params = new RequestParams();
        // "a" carries operationName, the same key the callback was registered under; "sid" holds
        // the device id and "l" the current language.
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        requestManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }

}
