/*
 * Fetches gallery contents and publishes them as an ImageList of Slide objects. loadGalleries
 * keeps the context and sends an authorized request keyed by operationName, naming fileName as the
 * reply file. The registered callback then ends in onSuccess or onError. onSuccess rereads the
 * file on a background thread, parses every value under "galleries" into a Slide and posts the
 * result with code "0". Other outcomes post the error code with a null list.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.model.ImageList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

class GalleriesRequest extends BaseCache  {

    private RequestManager requestManager = null;
    private Context context = null;
    /**
     * Holds the last fully parsed gallery list; it is swapped for a new list, not cleared, on each
     * successful reply.
     */
    public ArrayList<Slide> galleries = new ArrayList<>();

    public GalleriesRequest() {
        operationName = "getGalleryContents";
        fileName = "galleries.xml";
        requestManager = RequestManager.getInstance();
        requestManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess(){
        // Parsing runs on a new thread, so ImageList events are posted from that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so the list held by an earlier posted ImageList
                    // never changes.
                    ArrayList<Slide> loaded = new ArrayList<>();
                    String ret = readCacheFile(context, fileName);
                    AppLogger.info("parse galleries content: " + ret);
                    // Null, "[]" or "{}" is reported as a cache read failure, not as an empty
                    // gallery.
                    if(ret == null || ret.equals("[]") || ret.equals("{}")){
                        EventBus.getDefault().post(new ImageList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                        return;
                    }
                    JSONObject rootNode;
                    rootNode = new JSONObject(ret);
                    // optString returns an empty code when "error" is absent, sending the reply to
                    // the error branch.
                    String error = rootNode.optString("error");
                    if(error.equals("0")) {
                        JSONObject jsObj = rootNode.optJSONObject("galleries");
                        if(jsObj != null){
                            // Keys are discarded and values read in names() order; a keyless
                            // object gives null, so a "0" reply with empty "galleries" posts an
                            // empty list.
                            JSONArray jsonArray = jsObj.toJSONArray(jsObj.names());
                            if(jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AppLogger.info("gallery:" + jsonArray.getJSONObject(i));
                                    Slide category = new Slide(jsonArray.getJSONObject(i));
                                    loaded.add(category);
                                }
                            }
                        }
                        // Set only once the whole array has parsed, so galleries never holds a
                        // partial result.
                        galleries = loaded;
                        EventBus.getDefault().post(new ImageList("0", loaded));
                    }
                    else{
                        EventBus.getDefault().post(new ImageList(error, null));
                    }
                } catch (JSONException e) {
                    // Bad JSON or a non-object entry lands here; galleries keeps its earlier list
                    // and the event carries null.
                    e.printStackTrace();
                    EventBus.getDefault().post(new ImageList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error){
        // The manager's error code is passed on unchanged without a list.
        EventBus.getDefault().post(new ImageList(error, null));
    }

    public void loadGalleries(Context context) {
        // onSuccess reads the reply file with this context, so it must be stored before sending.
        this.context = context;
        RequestParams params = new RequestParams();
        // The "a" value matches the registered callback key; "sid" carries the device id and "l"
        // the language.
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        requestManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
