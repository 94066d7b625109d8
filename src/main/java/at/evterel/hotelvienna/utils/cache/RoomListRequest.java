package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import at.evterel.hotelvienna.json.Room2;
import at.evterel.hotelvienna.model.TagList;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;

/**
 * Parses the cached GetRoomList response into Room2 objects and posts them as a TagList.
 */
class RoomListRequest extends BaseCache
{
    private RequestManager requestManager = null;
    private Context context = null;
    public ArrayList<Room2> roomList = null;

    public RoomListRequest()
    {
        operationName = "GetRoomList";
        fileName = "roomlist.xml";
        requestManager = RequestManager.getInstance();
        requestManager.registerCallback(operationName, this);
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
                    // The same list instance is reused and cleared. Holders of an earlier posted
                    // list see it emptied and then refilled while this thread runs.
                    if (roomList == null)
                    {
                        roomList = new ArrayList<>();
                    }
                    else
                    {
                        roomList.clear();
                    }

                    // context is never assigned in this class. readCacheFile therefore receives
                    // null unless BaseCache supplies it.
                    String jsonString = readCacheFile(context, fileName);
                    AppLogger.info("parse room list content: " + jsonString);
                    if (jsonString != null && !jsonString.equals("[]") && !jsonString.equals("{}"))
                    {
                        JSONArray rooms = new JSONArray(jsonString);
                        Room2 room;

                        for (int i = 0; i < rooms.length(); i++)
                        {
                            AppLogger.debug(getClass(), "room:" + rooms.optJSONObject(i));
                            // optJSONObject returns null for a non-object entry, and that null is
                            // passed to the Room2 constructor.
                            room = new Room2(rooms.optJSONObject(i));
                            roomList.add(room);
                        }
                        // An empty array never reaches this point, because "[]" is treated as a
                        // read failure above.
                        EventBus.getDefault().post(new TagList("0", roomList));
                    }
                    else
                    {
                        EventBus.getDefault().post(new TagList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    EventBus.getDefault().post(new TagList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error)
    {
        EventBus.getDefault().post(new TagList(error, null));
    }
}
