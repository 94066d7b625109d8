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
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.model.PointCardList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Cache for the getPointCards operation, stored in loyaltycards.xml and delivered as a PointCardList
 * event.
 */
class PointCardsCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;
    public ArrayList<PointCardDetails> pointCards = new ArrayList<>();

    public PointCardsCache(){
        operationName = "getPointCards";
        fileName = "loyaltycards.xml";
        cacheManager = RequestManager.getInstance();
        // Registration under getPointCards lets RequestManager route that operation's results
        // here.
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        // A new thread parses the cache, and listeners get only the posted PointCardList.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so earlier cards do not remain after a reload and
                    // a list posted earlier never changes.
                    ArrayList<PointCardDetails> loaded = new ArrayList<>();
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse pointCards content: " + content.toString());
                    // Empty "[]" or "{}" content yields the read-failed code, as for a missing
                    // file.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        String errorId = rootObject.optString("error");
                        if (errorId.equals("0")) {
                            //the point cards come as an object; its values form the list
                            JSONObject recordListObj = rootObject.optJSONObject("point_cards");
                            if (recordListObj != null) {
                                {
                                    // The point_cards object's values form the list, and keys are
                                    // ignored. No names leaves it empty.
                                    JSONArray recordArray = recordListObj.toJSONArray(recordListObj.names());
                                    if (recordArray != null) {
                                        for (int i = 0; i < recordArray.length(); i++) {
                                            AppLogger.log("pointCards:" + recordArray.getJSONObject(i));
                                            PointCardDetails pointCard = new PointCardDetails(recordArray.getJSONObject(i));
                                            loaded.add(pointCard);
                                        }
                                    }
                                }
                            }
                            pointCards = loaded;
                            EventBus.getDefault().post(new PointCardList(errorId, loaded));
                        } else {//errorId == other errors
                            EventBus.getDefault().post(new PointCardList(errorId, null));
                        }
                    } else {//cache not exist
                        EventBus.getDefault().post(new PointCardList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error anywhere aborts the load and posts a null list.
                    EventBus.getDefault().post(new PointCardList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new PointCardList(errorMsg, null));
    }


    public void request(Context context) {
        // onSuccess() uses this stored context to read the file, so request must precede it.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a",operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l",AppConstants.language);
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
