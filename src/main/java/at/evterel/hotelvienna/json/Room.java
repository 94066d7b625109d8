package at.evterel.hotelvienna.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppConstants;

/**
 * One room category of the hotel content (GetHotelContent "rooms", keyed by category): "title" and
 * "roomdescription" in the app's language, "roomtype", "voucher_code", "images" ({"image0":{"url"},
 * ...}) and the "roomequipment" flags with the view types it has ("view": {"available", "type"}).
 */
public class Room
{
	// equipment keys of the content service whose flag has another name: key, flag without "has"
	private static final String[] RENAMED = {"balkon", "Balcony", "blueray", "Bluray", "clothHanger", "ClothesHanger",
			"coffeemachine", "Coffee", "electricBlanket", "Blanket", "ghameconsole", "GameConsole", "marmor", "Marble",
			"moskitonet", "MosquitoNet", "washingmachine", "WashMachine", "wlanfree", "Wifi", "wlanpay", "WifiPay",
			"toiletrequisites", "Toiletries", "heater", "Heating"};

	private String key = "";
	private String title = "";
	private String voucherCode = "";

	public String roomType = "";
	public String description = "";
	public List<String> imageUrls = new ArrayList<String>();

	public boolean hasAc, hasAdditionalToilet, hasBalcony, hasBathrobe, hasBidet, hasBlanket, hasBluray,
			hasCarpet, hasCd, hasCityView, hasClothesHanger, hasCoffee, hasCouch, hasCupboard, hasDesk,
			hasDetergent, hasDressingRoom, hasDvd, hasElectricIron, hasElectricKettle, hasFireplace,
			hasGameConsole, hasGames, hasGardenView, hasHairDryer, hasHeating, hasIpad, hasKitchenette,
			hasLakeView, hasLandmarkView, hasLaptop, hasLaptopSafe, hasLinen, hasMarble, hasMinibar,
			hasMosquitoNet, hasMountainView, hasNoSmoking, hasPc, hasPool, hasPoolView, hasPrivateEntry,
			hasRadio, hasRiverView, hasRoomService, hasSafe, hasSauna, hasSeaView, hasShower, hasSlippers,
			hasSoundproofing, hasToilet, hasToiletries, hasTub, hasTv, hasVentilator, hasVhs, hasWakeUpCall,
			hasWakeUpService, hasWashMachine, hasWhirlpool, hasWifi, hasWifiPay, hasWindow, hasWoodFloor;

	/**
	 * A room of the room list, whose category is its "room" field.
	 */
	public Room(JSONObject json)
	{
		this(json.optString("room"), json);
	}

	public Room(String key, JSONObject json)
	{
		this.key = key;
		if (json == null)
			return;
		title = text(json, "title");
		description = text(json, "roomdescription");
		roomType = json.optString("roomtype");
		voucherCode = json.optString("voucher_code");
		JSONObject images = json.optJSONObject("images");
		for (int i = 0; images != null && images.optJSONObject("image" + i) != null; i++)
			addImageUrl(images.optJSONObject("image" + i).optString("url"));
		JSONObject equipment = json.optJSONObject("roomequipment");
		if (equipment != null) {
			setFlags(equipment);
			JSONObject view = equipment.optJSONObject("view");
			if (view != null && view.optBoolean("available") && view.optJSONObject("type") != null)
				setFlags(view.optJSONObject("type"));
		}
	}

	// sets each has-flag whose key is true
	private void setFlags(JSONObject flags)
	{
		for (Iterator<String> keys = flags.keys(); keys.hasNext(); ) {
			String name = keys.next(), flag = name;
			for (int i = 0; i < RENAMED.length; i += 2)
				if (RENAMED[i].equals(name))
					flag = RENAMED[i + 1];
			for (Field f : Room.class.getFields())
				if (f.getName().equalsIgnoreCase("has" + flag) && flags.optBoolean(name))
					try {
						f.setBoolean(this, true);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
		}
	}

	// the text in the app's language when the value is an object of languages
	private static String text(JSONObject json, String name)
	{
		JSONObject texts = json.optJSONObject(name);
		return texts != null ? texts.optString(AppConstants.language) : json.optString(name);
	}

	public void addImageUrl(String url)
	{
		imageUrls.add(url);
	}

	public String getCategory()
	{
		return key;
	}

	public String getId()
	{
		return key;
	}

	public String getRoomId()
	{
		return key;
	}

	public String getRoomTypeCode()
	{
		return roomType;
	}

	public String getTitle()
	{
		return title;
	}

	public String getVoucherCode()
	{
		return voucherCode;
	}
}
