package at.evterel.hotelvienna.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppConstants;

/**
 * One room category of the hotel content (GetHotelContent "rooms", keyed by category). Reads
 * "title" and "description" (objects with "de"/"en" or plain text), "roomtype", "vouchercode",
 * "images" (array of URLs) and "equipment": one boolean per has-flag, keyed by the flag's name
 * without "has" ("ac", "balcony", "wifi", "wifiPay", ...).
 */
public class Room2
{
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
	public Room2(JSONObject json)
	{
		this(json.optString("room"), json);
	}

	public Room2(String key, JSONObject json)
	{
		this.key = key;
		if (json == null)
			return;
		title = text(json, "title");
		description = text(json, "description");
		roomType = json.optString("roomtype");
		voucherCode = json.optString("vouchercode");
		if (json.optJSONArray("images") != null)
			for (int i = 0; i < json.optJSONArray("images").length(); i++)
				addImageUrl(json.optJSONArray("images").optString(i));
		JSONObject equipment = json.optJSONObject("equipment");
		if (equipment != null)
			for (Field f : Room2.class.getFields())
				if (f.getName().startsWith("has"))
					try {
						f.setBoolean(this, equipment.optBoolean(Character.toLowerCase(f.getName().charAt(3)) + f.getName().substring(4)));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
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
