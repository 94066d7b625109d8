/*
 * Fetches the hotel's room list and turns it into Room objects. requestContent stores the context
 * and sends a GetRoomList request through RequestManager, which caches the response in
 * roomlist.xml. onSuccess reads and parses that file on a new thread, replaces the public roomList
 * and posts it. onError forwards a given error code as a RoomList with no list.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.model.RoomList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.http.request.RequestParams;

/**
 * Parses the cached GetRoomList response into Room objects and posts them as a RoomList.
 */
class RoomListRequest extends BaseCache
{
    private RequestManager requestManager = null;
    /**
     * Set by requestContent and used later on the parse thread.
     */
    private Context context = null;
    /**
     * Stays null until the first successful parse, and is not reset when a later parse fails.
     */
    public ArrayList<Room> roomList = null;

    public RoomListRequest()
    {
        operationName = "GetRoomList";
        fileName = "roomlist.xml";
        requestManager = RequestManager.getInstance();
        // Registration under "GetRoomList" routes the callbacks for this operation to this
        // instance.
        requestManager.registerCallback(operationName, this);
    }

    public void requestContent(Context context)
    {
        this.context = context;

        RequestParams requestParams = new RequestParams();
        requestParams.put("hotelid", AppConstants.YHI);
        requestParams.put("username", AppConstants.YBN);
        requestParams.put("passwort", AppConstants.YKW);
        requestParams.put("operation", operationName);

        // The same AppConstants parameters and endpoint are used as for GetRoomContent, and only
        // the operation name and the cache file differ.
        requestManager.sendYieldRequestSimple(context, AppConstants.YCU, operationName, requestParams, fileName);
    }

    @Override
    public void onSuccess()
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Each parse fills a new list, which replaces roomList and is posted when
                    // complete, so a list posted earlier never changes.
                    ArrayList<Room> newRoomList = new ArrayList<>();

                    // context is set by requestContent, which sends the request answered here.
                    String jsonString = readCacheFile(context, fileName);
                    AppLogger.info("parse room list content: " + jsonString);
                    // A missing file, "[]" or "{}" posts the cache error, and roomList keeps its
                    // previous value.
                    if (jsonString != null && !jsonString.equals("[]") && !jsonString.equals("{}"))
                    {
                        JSONArray rooms = new JSONArray(jsonString);
                        Room room;

                        for (int i = 0; i < rooms.length(); i++)
                        {
                            AppLogger.debug(getClass(), "room:" + rooms.optJSONObject(i));
                            // optJSONObject returns null for a non-object entry, which is skipped.
                            if (rooms.optJSONObject(i) == null)
                                continue;
                            // Room builds itself from the JSON object.
                            room = new Room(rooms.optJSONObject(i));
                            newRoomList.add(room);
                        }
                        // The field is replaced only after every entry has been added, so a reader
                        // never sees a partly filled list.
                        roomList = newRoomList;
                        EventBus.getDefault().post(new RoomList("0", roomList));
                    }
                    else
                    {
                        EventBus.getDefault().post(new RoomList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A malformed file leaves roomList unchanged and reports the same code as an
                    // empty one.
                    EventBus.getDefault().post(new RoomList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error)
    {
        // The error is passed on unchanged, with no room list.
        EventBus.getDefault().post(new RoomList(error, null));
    }
}
