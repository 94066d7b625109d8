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
import at.evterel.hotelvienna.json.InvoiceSummary;
import at.evterel.hotelvienna.model.MealCategoryList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Cache for the getMealCategories operation. The fetched response is stored in mealcategories.xml,
 * and onSuccess() parses it back from there.
 */
class MealCategoriesCache extends BaseCache {
    private RequestManager cacheManager = null;
    private Context context = null;
    public ArrayList<InvoiceSummary> mealCategories = new ArrayList<>();

    public MealCategoriesCache(){
        operationName = "getMealCategories";
        fileName = "mealcategories.xml";
        cacheManager = RequestManager.getInstance();
        // Registering under operationName lets RequestManager route this operation's results and
        // failures back to this instance.
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        // Parsing runs on a new thread, so the result reaches listeners only through the posted
        // MealCategoryList event.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so entries from an earlier load never mix with
                    // the new ones and a list posted earlier never changes.
                    ArrayList<InvoiceSummary> loaded = new ArrayList<>();
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse meal categories content: " + content.toString());
                    // A cached empty array or empty object counts as no cache and produces the
                    // read-failed code.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        String errorId = rootObject.optString("error");
                        // Only error "0" means success. Any other code is passed on with a null
                        // list.
                        if (errorId.equals("0")) {
                            //the categories come as an object; its values form the list
                            JSONObject payListObj = rootObject.optJSONObject("meal_categories");
                            if (payListObj != null) {
                                // toJSONArray over names() keeps one value per key and drops the
                                // keys. For an empty object names() is null, so the list stays
                                // empty.
                                JSONArray payArray = payListObj.toJSONArray(payListObj.names());
                                if (payArray != null) {
                                    for (int i = 0; i < payArray.length(); i++) {
                                        AppLogger.log("meal category:" + payArray.getJSONObject(i));
                                        InvoiceSummary mealCategory = new InvoiceSummary(payArray.getJSONObject(i));
                                        loaded.add(mealCategory);
                                    }
                                }
                            }
                            mealCategories = loaded;
                            EventBus.getDefault().post(new MealCategoryList(errorId, loaded));
                        } else {
                            //errorId == other errors
                            EventBus.getDefault().post(new MealCategoryList(errorId, null));
                        }
                    } else {
                        //cache not exist
                        EventBus.getDefault().post(new MealCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    // A malformed entry aborts the whole load, and the event carries null.
                    e.printStackTrace();
                    EventBus.getDefault().post(new MealCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        // Network failures use the same event type as cache results, so listeners handle both in
        // one place.
        EventBus.getDefault().post(new MealCategoryList(errorMsg, null));
    }


    public void request(Context context) {
        // The context is kept for onSuccess(), which needs it to read the cache file. request must run
        // before onSuccess.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a",operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l",AppConstants.language);
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
