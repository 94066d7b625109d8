/*
 * Fetches the point cards of one category and posts them as CategoryPointCardList events.
 * requestWithCategory stores the context and sends a getPointCards request with the category id,
 * registered and cached under getPointCardsWithId and loyaltycards.xmlWithId, apart from the plain
 * point-card cache that uses loyaltycards.xml. onSuccess then parses that file on a worker thread
 * into PointCardDetails objects, and onError forwards the message with a null list.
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
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.model.CategoryPointCardList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

class PointCardsWithIdCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;
    /**
     * One list is reused across loads. onSuccess clears and refills it and posts this same
     * instance, so a list received earlier changes with the next load.
     */
    public ArrayList<PointCardDetails> pointCards = new ArrayList<>();

    public PointCardsWithIdCache() {
        operationName = "getPointCardsWithId";
        // A file name of its own keeps category results apart from the loyaltycards.xml file that
        // PointCardsCache uses.
        fileName = "loyaltycards.xmlWithId";
        cacheManager = RequestManager.getInstance();
        // Registration and sendAuthorizedRequest both use getPointCardsWithId rather than the
        // server action. This keeps this cache's key distinct from the getPointCards key of
        // PointCardsCache.
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        // Parsing happens on a background thread and is reported as a CategoryPointCardList event.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Clearing happens before the file is read, so any failure below leaves the
                    // field empty or partly filled while the event carries null.
                    if (pointCards == null) {
                        pointCards = new ArrayList<>();
                    } else {
                        pointCards.clear();
                    }
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse pointCards with categoryID content: " + content);
                    // A file holding only [] or {} is reported as a missing cache. A missing error
                    // key later yields an empty string and takes the error branch.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        String errorId = rootObject.optString("error");
                        if (errorId.equals("0")) {
                            //the point cards come as an object; its values form the list
                            JSONObject recordListObj = rootObject.optJSONObject("point_cards");
                            if (recordListObj != null) {
                                {
                                    // Example: {"error":"0","point_cards":{"c1":{..},"c2":{..}}}
                                    // gives two card objects in the order names() lists the keys.
                                    // An empty object makes this null and the loop is skipped.
                                    JSONArray recordArray = recordListObj.toJSONArray(recordListObj.names());
                                    if (recordArray != null) {
                                        for (int i = 0; i < recordArray.length(); i++) {
                                            AppLogger.log("pointCards:" + recordArray.getJSONObject(i));
                                            // A value that is not an object makes getJSONObject
                                            // throw. Cards added before that stay in the field,
                                            // but the posted event carries null.
                                            PointCardDetails pointCard = new PointCardDetails(recordArray.getJSONObject(i));
                                            pointCards.add(pointCard);
                                        }
                                    }
                                }
                            }
                            EventBus.getDefault().post(new CategoryPointCardList(errorId, pointCards));
                        } else {//errorId == other errors
                            EventBus.getDefault().post(new CategoryPointCardList(errorId, null));
                        }
                    } else {//cache not exist
                        EventBus.getDefault().post(new CategoryPointCardList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new CategoryPointCardList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new CategoryPointCardList(errorMsg, null));
    }


    public void requestWithCategory(Context context, String categoryID) {
        // The context is stored for onSuccess(), which reads the category-specific file.
        this.context = context;
        // Logs the base URL from AppConstants.BU joined with the action name and the category id.
        // It has no effect on the request itself.
        AppLogger.log("url:"+AppConstants.BU+"getPointCards; categoryID:"+categoryID);
        RequestParams params = new RequestParams();
        // the server action is getPointCards; the result is cached under this cache's own name and file
        params.put("a", "getPointCards");
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        // The category id is the only parameter that sets this request apart from the plain
        // getPointCards request in PointCardsCache.
        params.put("card_voucher_category_id",categoryID);

        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
