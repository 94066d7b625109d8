/*
 * Fetches the getParking entries and turns them into HotelDetails objects for listeners. request
 * stores the context and passes the parameters with parking.xml to the shared RequestManager.
 * onSuccess reads that file on a worker thread, and onError forwards the error message. Results go
 * out as ParkingList events, with a null list whenever the file is empty, the JSON cannot be
 * parsed, or the response carries an error code other than "0".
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
import at.evterel.hotelvienna.json.HotelDetails;
import at.evterel.hotelvienna.model.ParkingList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

/**
 * Cache for the getParking operation, stored in parking.xml and delivered as a ParkingList of
 * HotelDetails.
 */
class ParkingCache extends BaseCache {

    private RequestManager cacheManager = null;
    private Context context = null;
    /**
     * Last successfully parsed parking list. Only the success branch replaces it, so a failed load
     * keeps the previous entries.
     */
    public ArrayList<HotelDetails> parkings = new ArrayList<>();

    public ParkingCache() {
        operationName = "getParking";
        fileName = "parking.xml";
        cacheManager = RequestManager.getInstance();
        cacheManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so repeated loads add no duplicates and a list
                    // posted earlier never changes.
                    ArrayList<HotelDetails> loaded = new ArrayList<>();
                    String content = readCacheFile(context, fileName);
                    AppLogger.log("parse parkings content: " + content.toString());
                    // The file counts as missing when it holds only [] or {}. A non-empty array
                    // still reaches the JSONObject constructor and fails there.
                    if (content != null && !content.equals("[]") && !content.equals("{}")) {
                        JSONObject rootObject = new JSONObject(content);
                        // A response without an error key yields an empty string and is reported
                        // with that empty id.
                        String errorId = rootObject.optString("error");
                        if (errorId.equals("0")) {
                            //the parkings come as an object; its values form the list
                            JSONObject parkingListObj = rootObject.optJSONObject("parking");
                            if (parkingListObj != null) {
                                {
                                    // Example: {"error":"0","parking":{"p":{..},"q":{..}}} gives a
                                    // two-element array of the values. An empty parking object
                                    // makes names() null, this returns null, and the list stays
                                    // empty.
                                    JSONArray parkingArray = parkingListObj.toJSONArray(parkingListObj.names());
                                    if (parkingArray != null) {
                                        for (int i = 0; i < parkingArray.length(); i++) {
                                            AppLogger.log("parking:" + parkingArray.getJSONObject(i));
                                            // Each value must be a JSON object. Otherwise
                                            // getJSONObject throws and the whole load posts the
                                            // read-failure code instead of a partial list.
                                            HotelDetails parking = new HotelDetails(parkingArray.getJSONObject(i));
                                            loaded.add(parking);
                                        }
                                    }
                                }
                            }
                            parkings = loaded;
                            EventBus.getDefault().post(new ParkingList(errorId, loaded));
                        } else {//errorId == other errors
                            EventBus.getDefault().post(new ParkingList(errorId, null));
                        }
                    } else {//cache not exist
                        EventBus.getDefault().post(new ParkingList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new ParkingList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new ParkingList(errorMsg, null));
    }


    public void request(Context context) {
        // The context kept here is required later by onSuccess() to read parking.xml.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        // parking.xml is handed over here and read back by onSuccess, so the two must stay the
        // same field.
        cacheManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }
}
