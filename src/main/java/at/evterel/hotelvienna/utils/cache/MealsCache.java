/*
 * Fetches the getMeals list from the server and turns the stored response into MealItem objects
 * for listeners. request stores the context and hands the parameters and the file name meals.xml
 * to the shared RequestManager, where this instance is registered as the callback for getMeals.
 * onSuccess later reads that same file on a worker thread, and onError forwards the message it
 * receives. Every outcome reaches listeners as a MealList event on the default EventBus, and each
 * error path posts a null list.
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
import at.evterel.hotelvienna.json.MealItem;
import at.evterel.hotelvienna.model.MealList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Cache for the getMeals operation, stored in meals.xml and parsed back by onSuccess().
 */
class MealsCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;
    /**
     * Holds the last successfully parsed list. Each successful run swaps in a new list rather than
     * changing this one, and error paths leave it as it was.
     */
    public ArrayList<MealItem> meals = new ArrayList<>();

    public MealsCache(){
        operationName = "getMeals";
        fileName = "meals.xml";
        cacheManager = RequestManager.getInstance();
        // Registration uses operationName, the same key that request passes to
        // sendAuthorizedRequest, so both calls name this cache by one key.
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so a reload appends no duplicates of earlier
                    // meals and a list posted earlier never changes.
                    ArrayList<MealItem> loaded = new ArrayList<>();
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse meals content: " + content.toString());
                    // A file holding only an empty array or an empty object counts as no cache. A
                    // non-empty JSON array such as [1] passes this check but makes the JSONObject
                    // constructor throw, which ends in the catch block.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        // optString gives an empty string when the error key is missing, so such a
                        // response takes the error branch and is posted with an empty error id.
                        String errorId = rootObject.optString("error");
                        if (errorId.equals("0")) {
                            //the meals come as an object; its values form the list
                            JSONObject mealListObject = rootObject.optJSONObject("meals");
                            if (mealListObject != null) {
                                // Only the values are kept, in the order names() lists the keys.
                                // Example: {"error":"0","meals":{"x":{..},"y":{..}}} gives two
                                // MealItem entries. An empty meals object makes names() null, this
                                // returns null, and the event carries an empty list with error 0.
                                JSONArray mealsArray = mealListObject.toJSONArray(mealListObject.names());
                                if (mealsArray != null) {
                                    for (int i = 0; i < mealsArray.length(); i++) {
                                        AppLogger.log("meals:" + mealsArray.getJSONObject(i));
                                        // getJSONObject throws if a value is not an object, for
                                        // example a plain string, and that sends the whole load to
                                        // the catch branch.
                                        MealItem meal = new MealItem(mealsArray.getJSONObject(i));
                                        loaded.add(meal);
                                    }
                                }
                            }
                            meals = loaded;
                            EventBus.getDefault().post(new MealList(errorId, loaded));
                        } else {
                            //errorId == other errors
                            EventBus.getDefault().post(new MealList(errorId, null));
                        }
                    } else {
                        //cache not exist
                        EventBus.getDefault().post(new MealList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new MealList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new MealList(errorMsg, null));
    }


    public void request(Context context) {
        // onSuccess() depends on this stored context, so request has to be called before onSuccess.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a",operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l",AppConstants.language);
        // The same fileName is passed to the request manager here and read back in onSuccess,
        // which ties the download to the parse.
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
