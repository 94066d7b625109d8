/*
 * Loads the app configuration returned by getMenu and reports it as a SettingsEntry event. request
 * stores the context and passes the parameters and menus.xml to the shared RequestManager.
 * onSuccess reads that file on a worker thread, builds one AppConfig from the whole response, and
 * posts it only when its error code is "0". onError posts the message with no config.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.RequestParams;
import app.util.AppLogger;
import app.util.DeviceUtils;
import at.evterel.hotelvienna.json.AppConfig;
import at.evterel.hotelvienna.model.SettingsEntry;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

class MenuCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;
    /**
     * Last AppConfig built from menus.xml. It is replaced on every parse that gets past the JSON
     * step, including responses whose error code is not 0.
     */
    public AppConfig menu = null;

    public MenuCache(){
        operationName = "getMenu";
        fileName = "menus.xml";
        cacheManager = RequestManager.getInstance();
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse menu content: " + content.toString());
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        // Unlike the list caches, this passes the whole root object to AppConfig,
                        // and the error code is read back through getError instead of straight
                        // from the JSON.
                        menu = new AppConfig(rootObject);
                        if(menu != null){
                            String resultCode = menu.getError();
                            // Only "0" counts as success. Any other code is posted as the event's
                            // error, with a null config.
                            if (resultCode.equals("0")) {
                                EventBus.getDefault().post(new SettingsEntry(resultCode, menu));
                            } else {//errorId == other errors
                                EventBus.getDefault().post(new SettingsEntry(resultCode, null));
                            }
                        }else{
                            EventBus.getDefault().post(new SettingsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                        }
                    } else {//cache not exist
                        EventBus.getDefault().post(new SettingsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new SettingsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new SettingsEntry(errorMsg, null));
    }


    public void request(Context context) {
        // The context stored here is the one onSuccess() later uses to read menus.xml.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a",operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l",AppConstants.language);
        // menus.xml is both the file handed to the request manager here and the file onSuccess
        // parses.
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
