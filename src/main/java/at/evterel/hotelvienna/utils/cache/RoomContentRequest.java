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
                        // against Room2.getCategory(). Entries without an object or a roominfo are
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

                                    // description, left as it was without a roomdescription object
                                    JSONObject roomDescriptionObj = roomEquipmentObj.optJSONObject("roomdescription");
                                    if (roomDescriptionObj != null)
                                        room.description =AppConstants.language.equals("de") ? roomDescriptionObj.getString("de") : roomDescriptionObj.getString("en");

                                    // image urls
                                    JSONObject imageUrlsObj = innerRoomInfoObj.optJSONObject("images");
                                    // Images are looked up by key "image0", "image1" and so on, up
                                    // to the object's key count. The loop stops at the first
                                    // missing index, so with keys image0 and image2 only image0 is
                                    // added. Without an images object none is added.
                                    for (int j = 0; imageUrlsObj != null && j < imageUrlsObj.length(); j++)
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

                                    // Each flag is read only when its key is present, so a missing
                                    // flag leaves the room's value as it was. The same holds for
                                    // every equipment flag below.
                                    if (roomEquipment.has("balkon"))
                                    {
                                        room.hasBalcony = roomEquipment.getBoolean("balkon");
                                    }
                                    if (roomEquipment.has("bathrobe"))
                                    {
                                        room.hasBathrobe = roomEquipment.getBoolean("bathrobe");
                                    }
                                    if (roomEquipment.has("bidet"))
                                    {
                                        room.hasBidet = roomEquipment.getBoolean("bidet");
                                    }
                                    if (roomEquipment.has("blueray"))
                                    {
                                        room.hasBluray = roomEquipment.getBoolean("blueray");
                                    }
                                    if (roomEquipment.has("carpet"))
                                    {
                                        room.hasCarpet = roomEquipment.getBoolean("carpet");
                                    }
                                    if (roomEquipment.has("cd"))
                                    {
                                        room.hasCd = roomEquipment.getBoolean("cd");
                                    }
                                    if (roomEquipment.has("clothHanger"))
                                    {
                                        room.hasClothesHanger = roomEquipment.getBoolean("clothHanger");
                                    }
                                    if (roomEquipment.has("couch"))
                                    {
                                        room.hasCouch = roomEquipment.getBoolean("couch");
                                    }
                                    if (roomEquipment.has("coffeemachine"))
                                    {
                                        room.hasCoffee = roomEquipment.getBoolean("coffeemachine");
                                    }
                                    if (roomEquipment.has("cupboard"))
                                    {
                                        room.hasCupboard = roomEquipment.getBoolean("cupboard");
                                    }
                                    if (roomEquipment.has("detergent"))
                                    {
                                        room.hasDetergent = roomEquipment.getBoolean("detergent");
                                    }
                                    if (roomEquipment.has("dressingRoom"))
                                    {
                                        room.hasDressingRoom = roomEquipment.getBoolean("dressingRoom");
                                    }
                                    if (roomEquipment.has("dvd"))
                                    {
                                        room.hasDvd = roomEquipment.getBoolean("dvd");
                                    }
                                    if (roomEquipment.has("electricBlanket"))
                                    {
                                        room.hasBlanket = roomEquipment.getBoolean("electricBlanket");
                                    }
                                    if (roomEquipment.has("electriciron"))
                                    {
                                        room.hasElectricIron = roomEquipment.getBoolean("electriciron");
                                    }
                                    if (roomEquipment.has("fireplace"))
                                    {
                                        room.hasFireplace = roomEquipment.getBoolean("fireplace");
                                    }
                                    // The JSON key is spelled "ghameconsole" and must match the
                                    // server field exactly.
                                    if (roomEquipment.has("ghameconsole"))
                                    {
                                        room.hasGameConsole = roomEquipment.getBoolean("ghameconsole");
                                    }
                                    if (roomEquipment.has("games"))
                                    {
                                        room.hasGames = roomEquipment.getBoolean("games");
                                    }
                                    if (roomEquipment.has("hairdryer"))
                                    {
                                        room.hasHairDryer = roomEquipment.getBoolean("hairdryer");
                                    }
                                    if (roomEquipment.has("ipad"))
                                    {
                                        room.hasIpad = roomEquipment.getBoolean("ipad");
                                    }
                                    if (roomEquipment.has("laptop"))
                                    {
                                        room.hasLaptop = roomEquipment.getBoolean("laptop");
                                    }
                                    if (roomEquipment.has("laptopsafe"))
                                    {
                                        room.hasLaptopSafe = roomEquipment.getBoolean("laptopsafe");
                                    }
                                    if (roomEquipment.has("linen"))
                                    {
                                        room.hasLinen = roomEquipment.getBoolean("linen");
                                    }
                                    // JSON keys such as "balkon", "marmor" and "moskitonet" are
                                    // the server's names and are mapped to the English field
                                    // names.
                                    if (roomEquipment.has("marmor"))
                                    {
                                        room.hasMarble = roomEquipment.getBoolean("marmor");
                                    }
                                    if (roomEquipment.has("moskitonet"))
                                    {
                                        room.hasMosquitoNet = roomEquipment.getBoolean("moskitonet");
                                    }
                                    if (roomEquipment.has("pc"))
                                    {
                                        room.hasPc = roomEquipment.getBoolean("pc");
                                    }
                                    if (roomEquipment.has("privateEntry"))
                                    {
                                        room.hasPrivateEntry = roomEquipment.getBoolean("privateEntry");
                                    }
                                    if (roomEquipment.has("safe"))
                                    {
                                        room.hasSafe = roomEquipment.getBoolean("safe");
                                    }
                                    if (roomEquipment.has("sauna"))
                                    {
                                        room.hasSauna = roomEquipment.getBoolean("sauna");
                                    }
                                    if (roomEquipment.has("shower"))
                                    {
                                        room.hasShower = roomEquipment.getBoolean("shower");
                                    }
                                    if (roomEquipment.has("slippers"))
                                    {
                                        room.hasSlippers = roomEquipment.getBoolean("slippers");
                                    }
                                    if (roomEquipment.has("soundproofing"))
                                    {
                                        room.hasSoundproofing = roomEquipment.getBoolean("soundproofing");
                                    }
                                    if (roomEquipment.has("toilet"))
                                    {
                                        room.hasToilet = roomEquipment.getBoolean("toilet");
                                    }
                                    if (roomEquipment.has("tub"))
                                    {
                                        room.hasTub = roomEquipment.getBoolean("tub");
                                    }
                                    if (roomEquipment.has("ventilator"))
                                    {
                                        room.hasVentilator = roomEquipment.getBoolean("ventilator");
                                    }
                                    if (roomEquipment.has("vhs"))
                                    {
                                        room.hasVhs = roomEquipment.getBoolean("vhs");
                                    }
                                    if (roomEquipment.has("washingmachine"))
                                    {
                                        room.hasWashMachine = roomEquipment.getBoolean("washingmachine");
                                    }
                                    if (roomEquipment.has("whirlpool"))
                                    {
                                        room.hasWhirlpool = roomEquipment.getBoolean("whirlpool");
                                    }
                                    if (roomEquipment.has("woodfloor"))
                                    {
                                        room.hasWoodFloor = roomEquipment.getBoolean("woodfloor");
                                    }
                                    if (roomEquipment.has("additionalToilet"))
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

                                    // These flags come after the view block and follow the same
                                    // rule.
                                    if (roomEquipment.has("kitchenette"))
                                    {
                                        room.hasKitchenette = roomEquipment.getBoolean("kitchenette");
                                    }
                                    if (roomEquipment.has("minibar"))
                                    {
                                        room.hasMinibar = roomEquipment.getBoolean("minibar");
                                    }
                                    if (roomEquipment.has("radio"))
                                    {
                                        room.hasRadio = roomEquipment.getBoolean("radio");
                                    }
                                    if (roomEquipment.has("tv"))
                                    {
                                        room.hasTv = roomEquipment.getBoolean("tv");
                                    }

                                    if (roomEquipment.has("wakeUpService"))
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
