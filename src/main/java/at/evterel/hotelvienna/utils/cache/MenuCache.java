package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.lib.network.http.RequestParams;
import app.util.AppLogger;
import app.util.DeviceUtils;
import at.evterel.hotelvienna.json.AppConfig;
import at.evterel.hotelvienna.model.SettingsEntry;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache.network.RequestManager;

/**
 * Cache for the getMenu operation, stored in menus.xml. The whole response becomes one AppConfig
 * instead of a list.
 */
class MenuCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;
    public AppConfig menu = null;

    public MenuCache(){
        operationName = "getMenu";
        fileName = "menus.xml";
        cacheManager = RequestManager.getInstance();
        cacheManager.register(operationName, this);
    }

    @Override
    public void load() {
        // The result is posted as a SettingsEntry event from a background thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse menu content: " + content.toString());
                    // Empty array or object content is reported as a read failure, like a missing
                    // file.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        // menu is replaced on every successful parse, even when the response
                        // carries a non-zero error code.
                        menu = new AppConfig(rootObject);
                        if(menu != null){
                            String resultCode = menu.getErrorCode();
                            // Only code "0" hands the config to listeners. Other codes post null.
                            if (resultCode.equals("0")) {
                                EventBus.getDefault().l(new SettingsEntry(resultCode, menu));
                            } else {//errorId == other errors
                                EventBus.getDefault().l(new SettingsEntry(resultCode, null));
                            }
                        }else{
                            EventBus.getDefault().l(new SettingsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                        }
                    } else {//cache not exist
                        EventBus.getDefault().l(new SettingsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable cache content is reported with the same code as a missing file.
                    EventBus.getDefault().l(new SettingsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onFailure(String errorMsg) {
        EventBus.getDefault().l(new SettingsEntry(errorMsg, null));
    }


    public void request(Context context) {
        // The context stored here is the one load() later uses to read menus.xml.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a",operationName);
        params.put("s", AppConstants.clientId);
        params.put("sid", DeviceUtils.getSessionId(context));
        params.put("l",AppConstants.language);
        cacheManager.fetch(context, operationName, params, fileName);
    }
}
