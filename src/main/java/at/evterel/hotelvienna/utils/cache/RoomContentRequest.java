package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.json.Room2;
import at.evterel.hotelvienna.model.ItemList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.http.request.RequestParams;

/**
 * Enriches the room categories already held by CacheManager with content, images, equipment and
 * view flags from the GetRoomContent response. It creates no new Room2 objects, so a room that has
 * not been loaded yet gets nothing here.
 */
class RoomContentRequest extends BaseCache
{
    private RequestManager requestManager = null;
    private Context context = null;

    public RoomContentRequest()
    {
        operationName = "GetRoomContent";
        fileName = "roomcontent.xml";
        requestManager = RequestManager.getInstance();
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
                    String jsonString = readCacheFile(context, fileName);
                    AppLogger.info("parse room list content: " + jsonString);

                    // The room categories must be loaded first. When they are null the parse is
                    // skipped and the read-failed error is posted, even if the file holds valid
                    // content.
                    if (jsonString != null && !jsonString.equals("[]") && !jsonString.equals("{}")
                            && CacheManager.getInstance().getRoomCategories() != null)
                    {
                        ArrayList<Room2> roomList = CacheManager.getInstance().getRoomCategories();
                        JSONArray roomContent = new JSONArray(jsonString);

                        // Each array entry is matched to rooms by the "roominfo.room" string
                        // against Room.getCategory(). Entries without an object or a roominfo are
                        // skipped, and an entry with no match changes nothing.
                        for (int i = 0; i < roomContent.length(); i++)
                        {
                            JSONObject roomContentObj = roomContent.optJSONObject(i);
                            if (roomContentObj == null)
                                continue;

                            JSONObject innerRoomInfoObj = roomContentObj.optJSONObject("roominfo");
                            if (innerRoomInfoObj == null)
                                continue;

                            String roomCategoryString = innerRoomInfoObj.optString("room");
                            int size = roomList.size();
                            // All rooms with an equal category are updated, not just the first
                            // one, because the inner loop never breaks.
                            for (int index = 0; index < size; index++)
                            {
                                Room2 room = roomList.get(index);
                                if (roomCategoryString.equals(room.getCategory()))
                                {
                                    // get room type
                                    String roomType = innerRoomInfoObj.optString("roomtype");
                                    AppLogger.debug(getClass(), "roomType:" + roomType);
                                    room.roomType = roomType;

                                    JSONObject roomEquipmentObj = innerRoomInfoObj.optJSONObject("equipment");
                                    // This continue only moves to the next room of the inner loop.
                                    // The roomType set just above stays on the room, while
                                    // description, images and equipment are left as they were.
                                    if (roomEquipmentObj == null)
                                        continue;

                                    // description
                                    room.description =AppConstants.language.equals("de") ? roomEquipmentObj.optJSONObject("roomdescription").getString("de") : roomEquipmentObj.optJSONObject("roomdescription").getString("en");

                                    // image urls
                                    JSONObject imageUrlsObj = innerRoomInfoObj.optJSONObject("images");
                                    // Images are looked up by key "image0", "image1" and so on, up
                                    // to the object's key count. The loop stops at the first
                                    // missing index, so with keys image0 and image2 only image0 is
                                    // added.
                                    for (int j = 0; j < imageUrlsObj.length(); j++)
                                    {
                                        JSONObject innerImageObj = imageUrlsObj.optJSONObject("image" + j);
                                        if (innerImageObj == null)
                                            break;
                                        else
                                        {
                                            // getString throws JSONException when "url" is absent.
                                            // That exception aborts the whole parse and posts the
                                            // read-failed error instead of the list.
                                            String urlString = innerImageObj.getString("url");
                                            if (urlString != null)
                                            {
                                                // Image URLs are appended. Handling the same
                                                // response again for the same Room2 adds them a
                                                // second time, because nothing is cleared before
                                                // this.
                                                room.addImageUrl(urlString);
                                            }
                                        }
                                    }

                                    // equipment
                                    JSONObject roomEquipment = roomEquipmentObj.optJSONObject("roomequipment");
                                    AppLogger.debug(getClass(), "roomEquipment:" + roomEquipment);
                                    // From here a missing roomequipment skips only the equipment
                                    // and view fields. Description and images already set on this
                                    // room stay.
                                    if (roomEquipment == null)
                                        continue;

                                    // optString returns "" rather than null for a missing key, so
                                    // this guard always passes. getBoolean then throws
                                    // JSONException when the key is absent, which aborts the
                                    // entire response with the read-failed error. The same holds
                                    // for every equipment flag below.
                                    if (roomEquipment.optString("balkon") != null)
                                    {
                                        room.hasBalcony = roomEquipment.getBoolean("balkon");
                                    }
                                    if (roomEquipment.optString("bathrobe") != null)
                                    {
                                        room.hasBathrobe = roomEquipment.getBoolean("bathrobe");
                                    }
                                    if (roomEquipment.optString("bidet") != null)
                                    {
                                        room.hasBidet = roomEquipment.getBoolean("bidet");
                                    }
                                    if (roomEquipment.optString("blueray") != null)
                                    {
                                        room.hasBluray = roomEquipment.getBoolean("blueray");
                                    }
                                    if (roomEquipment.optString("carpet") != null)
                                    {
                                        room.hasCarpet = roomEquipment.getBoolean("carpet");
                                    }
                                    if (roomEquipment.optString("cd") != null)
                                    {
                                        room.hasCd = roomEquipment.getBoolean("cd");
                                    }
                                    if (roomEquipment.optString("clothHanger") != null)
                                    {
                                        room.hasClothesHanger = roomEquipment.getBoolean("clothHanger");
                                    }
                                    if (roomEquipment.optString("couch") != null)
                                    {
                                        room.hasCouch = roomEquipment.getBoolean("couch");
                                    }
                                    if (roomEquipment.optString("coffeemachine") != null)
                                    {
                                        room.hasCoffee = roomEquipment.getBoolean("coffeemachine");
                                    }
                                    if (roomEquipment.optString("cupboard") != null)
                                    {
                                        room.hasCupboard = roomEquipment.getBoolean("cupboard");
                                    }
                                    if (roomEquipment.optString("detergent") != null)
                                    {
                                        room.hasDetergent = roomEquipment.getBoolean("detergent");
                                    }
                                    if (roomEquipment.optString("dressingRoom") != null)
                                    {
                                        room.hasDressingRoom = roomEquipment.getBoolean("dressingRoom");
                                    }
                                    if (roomEquipment.optString("dvd") != null)
                                    {
                                        room.hasDvd = roomEquipment.getBoolean("dvd");
                                    }
                                    if (roomEquipment.optString("electricBlanket") != null)
                                    {
                                        room.hasBlanket = roomEquipment.getBoolean("electricBlanket");
                                    }
                                    if (roomEquipment.optString("electriciron") != null)
                                    {
                                        room.hasElectricIron = roomEquipment.getBoolean("electriciron");
                                    }
                                    if (roomEquipment.optString("fireplace") != null)
                                    {
                                        room.hasFireplace = roomEquipment.getBoolean("fireplace");
                                    }
                                    // The JSON key is spelled "ghameconsole" and must match the
                                    // server field exactly.
                                    if (roomEquipment.optString("ghameconsole") != null)
                                    {
                                        room.hasGameConsole = roomEquipment.getBoolean("ghameconsole");
                                    }
                                    if (roomEquipment.optString("games") != null)
                                    {
                                        room.hasGames = roomEquipment.getBoolean("games");
                                    }
                                    if (roomEquipment.optString("hairdryer") != null)
                                    {
                                        room.hasHairDryer = roomEquipment.getBoolean("hairdryer");
                                    }
                                    if (roomEquipment.optString("ipad") != null)
                                    {
                                        room.hasIpad = roomEquipment.getBoolean("ipad");
                                    }
                                    if (roomEquipment.optString("laptop") != null)
                                    {
                                        room.hasLaptop = roomEquipment.getBoolean("laptop");
                                    }
                                    if (roomEquipment.optString("laptopsafe") != null)
                                    {
                                        room.hasLaptopSafe = roomEquipment.getBoolean("laptopsafe");
                                    }
                                    if (roomEquipment.optString("linen") != null)
                                    {
                                        room.hasLinen = roomEquipment.getBoolean("linen");
                                    }
                                    // JSON keys such as "balkon", "marmor" and "moskitonet" are
                                    // the server's names and are mapped to the English field
                                    // names.
                                    if (roomEquipment.optString("marmor") != null)
                                    {
                                        room.hasMarble = roomEquipment.getBoolean("marmor");
                                    }
                                    if (roomEquipment.optString("moskitonet") != null)
                                    {
                                        room.hasMosquitoNet = roomEquipment.getBoolean("moskitonet");
                                    }
                                    if (roomEquipment.optString("pc") != null)
                                    {
                                        room.hasPc = roomEquipment.getBoolean("pc");
                                    }
                                    if (roomEquipment.optString("privateEntry") != null)
                                    {
                                        room.hasPrivateEntry = roomEquipment.getBoolean("privateEntry");
                                    }
                                    if (roomEquipment.optString("safe") != null)
                                    {
                                        room.hasSafe = roomEquipment.getBoolean("safe");
                                    }
                                    if (roomEquipment.optString("sauna") != null)
                                    {
                                        room.hasSauna = roomEquipment.getBoolean("sauna");
                                    }
                                    if (roomEquipment.optString("shower") != null)
                                    {
                                        room.hasShower = roomEquipment.getBoolean("shower");
                                    }
                                    if (roomEquipment.optString("slippers") != null)
                                    {
                                        room.hasSlippers = roomEquipment.getBoolean("slippers");
                                    }
                                    if (roomEquipment.optString("soundproofing") != null)
                                    {
                                        room.hasSoundproofing = roomEquipment.getBoolean("soundproofing");
                                    }
                                    if (roomEquipment.optString("toilet") != null)
                                    {
                                        room.hasToilet = roomEquipment.getBoolean("toilet");
                                    }
                                    if (roomEquipment.optString("tub") != null)
                                    {
                                        room.hasTub = roomEquipment.getBoolean("tub");
                                    }
                                    if (roomEquipment.optString("ventilator") != null)
                                    {
                                        room.hasVentilator = roomEquipment.getBoolean("ventilator");
                                    }
                                    if (roomEquipment.optString("vhs") != null)
                                    {
                                        room.hasVhs = roomEquipment.getBoolean("vhs");
                                    }
                                    if (roomEquipment.optString("washingmachine") != null)
                                    {
                                        room.hasWashMachine = roomEquipment.getBoolean("washingmachine");
                                    }
                                    if (roomEquipment.optString("whirlpool") != null)
                                    {
                                        room.hasWhirlpool = roomEquipment.getBoolean("whirlpool");
                                    }
                                    if (roomEquipment.optString("woodfloor") != null)
                                    {
                                        room.hasWoodFloor = roomEquipment.getBoolean("woodfloor");
                                    }
                                    if (roomEquipment.optString("additionalToilet") != null)
                                    {
                                        room.hasAdditionalToilet = roomEquipment.getBoolean("additionalToilet");
                                    }
                                    
                                    // The view flags only ever set fields to true and never reset
                                    // them. A room keeps a view from an earlier parse even when
                                    // later content drops it.
                                    JSONObject roomViewObj = roomEquipment.optJSONObject("view");
                                    // Type flags are read only when "available" is true.
                                    // optBoolean yields false for a missing or non-boolean value,
                                    // so a missing type key simply leaves that view unset.
                                    if (roomViewObj != null && roomViewObj.optString("available") != null &&
                                            roomViewObj.optBoolean("available"))
                                    {

                                        JSONObject viewTypeObj = roomViewObj.optJSONObject("type");
                                        if (viewTypeObj != null)
                                        {

                                            if (viewTypeObj.optString("seaView") != null &&
                                                    viewTypeObj.optBoolean("seaView"))
                                            {
                                                room.hasSeaView = true;
                                            }
                                            if (viewTypeObj.optString("lakeView") != null &&
                                                    viewTypeObj.optBoolean("lakeView"))
                                            {
                                                room.hasLakeView = true;
                                            }if (viewTypeObj.optString("gardenView") != null &&
                                                    viewTypeObj.optBoolean("gardenView"))
                                            {
                                                room.hasGardenView = true;
                                            }
                                            if (viewTypeObj.optString("poolView") != null &&
                                                    viewTypeObj.optBoolean("poolView"))
                                            {
                                                room.hasPoolView = true;
                                            }if (viewTypeObj.optString("mountainView") != null &&
                                                    viewTypeObj.optBoolean("mountainView"))
                                            {
                                                room.hasMountainView = true;
                                            }
                                            if (viewTypeObj.optString("landmarkView") != null &&
                                                    viewTypeObj.optBoolean("landmarkView"))
                                            {
                                                room.hasLandmarkView = true;
                                            }if (viewTypeObj.optString("cityView") != null &&
                                                    viewTypeObj.optBoolean("cityView"))
                                            {
                                                room.hasCityView = true;
                                            }
                                            if (viewTypeObj.optString("riverView") != null &&
                                                    viewTypeObj.optBoolean("riverView"))
                                            {
                                                room.hasRiverView = true;
                                            }
                                        }
                                    }

                                    // These flags come after the view block. A missing key here
                                    // still throws and discards everything parsed so far.
                                    if (roomEquipment.optString("kitchenette") != null)
                                    {
                                        room.hasKitchenette = roomEquipment.getBoolean("kitchenette");
                                    }
                                    if (roomEquipment.optString("minibar") != null)
                                    {
                                        room.hasMinibar = roomEquipment.getBoolean("minibar");
                                    }
                                    if (roomEquipment.optString("radio") != null)
                                    {
                                        room.hasRadio = roomEquipment.getBoolean("radio");
                                    }
                                    if (roomEquipment.optString("tv") != null)
                                    {
                                        room.hasTv = roomEquipment.getBoolean("tv");
                                    }

                                    if (roomEquipment.optString("wakeUpService") != null)
                                    {
                                        room.hasWakeUpService = roomEquipment.getBoolean("wakeUpService");
                                    }
                                }
                            }
                        }

                        // The shared list from CacheManager is posted with the mutated rooms. The
                        // "0" code signals success to subscribers.
                        EventBus.getDefault().post(new ItemList("0", roomList));
                    }
                    else
                    {
                        EventBus.getDefault().post(new ItemList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    EventBus.getDefault().post(new ItemList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    /**
     * Network or request errors are forwarded unchanged as the ItemList code, with no list
     * attached.
     */
    @Override
    public void onError(String error)
    {
        EventBus.getDefault().post(new ItemList(error, null));
    }
}
