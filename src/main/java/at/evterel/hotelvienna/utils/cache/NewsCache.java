/*
 * Fetches the getNews content items and posts them as a NewsList event. request stores the context
 * and hands the parameters and news.xml to the shared RequestManager, where this instance is
 * registered under getNews. onSuccess parses that file on a worker thread into ContentItem
 * objects, and onError forwards the message with a null list. Unlike most of the list caches here,
 * the news field is a single list that is reused across loads.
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
import at.evterel.hotelvienna.json.ContentItem;
import at.evterel.hotelvienna.model.NewsList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Cache for the getNews operation, stored in news.xml and delivered as a NewsList event.
 */
class NewsCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;

    /**
     * The same list object is kept across loads. Each onSuccess clears and refills it, and the
     * success event carries this very instance, so anyone holding an earlier NewsList sees its
     * contents change on the next load.
     */
    public ArrayList<ContentItem> news = new ArrayList<>();

    public NewsCache() {
        operationName = "getNews";
        fileName = "news.xml";
        cacheManager = RequestManager.getInstance();
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The null branch is reached only if other code has set the public field to
                    // null. The clear runs before the file is read, so on any error path the field
                    // stays empty.
                    if (news == null) {
                        news = new ArrayList<>();
                    } else {
                        news.clear();
                    }
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse newses content: " + content.toString());
                    // A file holding only [] or {} is treated as a missing cache and posts the
                    // read-failure code. Any other non-object text fails in the JSONObject
                    // constructor.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        // A missing error key yields an empty string, which falls into the error
                        // branch.
                        String errorId = rootObject.optString("error");
                        if (errorId.equals("0")) {
                            //the news come as an object; its values form the list
                            JSONObject newsListObj = rootObject.optJSONObject("news");
                            if (newsListObj != null) {
                                {
                                    // Values are taken in the order names() lists the keys. An
                                    // empty news object makes this null, so the loop is skipped
                                    // and an empty list is posted with error 0.
                                    JSONArray newsArray = newsListObj.toJSONArray(newsListObj.names());
                                    if (newsArray != null) {
                                        for (int i = 0; i < newsArray.length(); i++) {
                                            AppLogger.log("news:" + newsArray.getJSONObject(i));
                                            // A value that is not an object makes getJSONObject
                                            // throw. Items added before that stay in the field,
                                            // but the event posted from the catch block carries
                                            // null.
                                            ContentItem newsItem = new ContentItem(newsArray.getJSONObject(i));
                                            news.add(newsItem);
                                        }
                                    }
                                }
                            }
                            EventBus.getDefault().post(new NewsList(errorId, news));
                        } else {//errorId == other errors
                            EventBus.getDefault().post(new NewsList(errorId, null));
                        }
                    } else {//cache not exist
                        EventBus.getDefault().post(new NewsList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new NewsList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new NewsList(errorMsg, null));
    }


    public void request(Context context) {
        // onSuccess() reads the file with this stored context, so request must come first.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
