/*
 * Loads the categories for getPoiCategories into CategoryItem objects and posts them as
 * PoiCategoryList events. request stores the context and sends the parameters with
 * poiscategory.xml through the shared RequestManager. onSuccess reads that file on a worker
 * thread, and onError forwards the message. The public poiCategories field holds the last
 * successful result, while failures reach listeners only as events with a null list.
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
import at.evterel.hotelvienna.json.CategoryItem;
import at.evterel.hotelvienna.model.PoiCategoryList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Cache for the getPoiCategories operation, stored in poiscategory.xml and delivered as a
 * PoiCategoryList event.
 */
class PoiCategoriesCache extends BaseCache {
    private RequestManager cacheManager = null;
    private Context context = null;
    /**
     * Replaced, never edited, on each successful parse. Error paths leave the previous categories
     * in place.
     */
    public ArrayList<CategoryItem> poiCategories = new ArrayList<>();

    public PoiCategoriesCache(){
        operationName = "getPoiCategories";
        fileName = "poiscategory.xml";
        cacheManager = RequestManager.getInstance();
        // Registration uses the same operationName that request later passes to
        // sendAuthorizedRequest.
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so a reload replaces old categories and a list
                    // posted earlier never changes.
                    ArrayList<CategoryItem> loaded = new ArrayList<>();
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse nearby categories content: " + content.toString());
                    // Only [] or {} count as an empty cache. Other JSON arrays pass this check and
                    // then throw in the JSONObject constructor, which posts the read-failure code.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        // optString returns an empty string when the error key is missing, so that
                        // case is posted with an empty id.
                        String errorId = rootObject.optString("error");
                        if (errorId.equals("0")) {
                            //get categoryList: the categories come as an object; its values form the list
                            JSONObject categoryListObject = rootObject.optJSONObject("poi_categories");
                            if (categoryListObject != null) {
                                // Example: {"error":"0","poi_categories":{"k1":{..},"k2":{..}}}
                                // yields two values in the order names() gives the keys. An empty
                                // object makes this null, so nothing is added.
                                JSONArray categoryArray = categoryListObject.toJSONArray(categoryListObject.names());
                                if (categoryArray != null) {
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        AppLogger.log("nearby category:" + categoryArray.getJSONObject(i));
                                        // A value that is not a JSON object makes getJSONObject
                                        // throw, and the whole load then reports the read-failure
                                        // code.
                                        CategoryItem category = new CategoryItem(categoryArray.getJSONObject(i));
                                        loaded.add(category);
                                    }
                                }
                            }//end parse categoryList
                            poiCategories = loaded;
                            // The field is assigned just before the post, and both the field and
                            // the event refer to the same list.
                            EventBus.getDefault().post(new PoiCategoryList(errorId, loaded));
                        } else {
                            //errorId == other errors
                            EventBus.getDefault().post(new PoiCategoryList(errorId, null));
                        }
                    } else {
                        //cache not exist
                        EventBus.getDefault().post(new PoiCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new PoiCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new PoiCategoryList(errorMsg, null));
    }


    public void request(Context context) {
        // onSuccess() reads the file through this stored context, so request must run first.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a",operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l",AppConstants.language);
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
