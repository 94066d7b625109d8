package at.evterel.hotelvienna.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppConstants;

/**
 * One room category of the hotel content (GetHotelContent "rooms", keyed by category), in the
 * shape of the room content's "roominfo": "title" and "roomdescription" (objects with "de"/"en"
 * or plain text), "roomtype", "voucher_code", "images" ({"image0": {"url": ...}, ...}) and
 * "roomequipment": booleans under the service's names ("balkon", "wlanfree", "hairdryer", ...),
 * the views in "view" {"type": {"cityView": ...}}.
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
		description = text(json, "roomdescription");
		roomType = json.optString("roomtype");
		voucherCode = json.optString("voucher_code");
		JSONObject images = json.optJSONObject("images");
		for (int i = 0; images != null && images.optJSONObject("image" + i) != null; i++)
			addImageUrl(images.optJSONObject("image" + i).optString("url"));
		JSONObject equipment = json.optJSONObject("roomequipment");
		if (equipment == null)
			return;
		// the served names in lower case, the views among them
		Map<String, Boolean> served = new HashMap<String, Boolean>();
		JSONObject view = equipment.optJSONObject("view");
		for (JSONObject names : new JSONObject[] {equipment, view == null ? null : view.optJSONObject("type")})
			for (Iterator<String> it = names == null ? null : names.keys(); it != null && it.hasNext(); ) {
				String name = it.next();
				served.put(name.toLowerCase(Locale.ROOT), names.optBoolean(name));
			}
		for (Field f : Room2.class.getFields())
			if (f.getName().startsWith("has"))
				try {
					String name = f.getName().substring(3).toLowerCase(Locale.ROOT);
					for (int i = 0; i < ALIASES.length; i += 2)
						if (ALIASES[i].equals(name))
							name = ALIASES[i + 1];
					f.setBoolean(this, Boolean.TRUE.equals(served.get(name)));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
	}

	// has-flags whose served name is another word: flag, served name
	private static final String[] ALIASES = {"balcony", "balkon", "blanket", "electricblanket", "bluray", "blueray",
			"clotheshanger", "clothhanger", "coffee", "coffeemachine", "gameconsole", "ghameconsole", "heating", "heater",
			"marble", "marmor", "mosquitonet", "moskitonet", "toiletries", "toiletrequisites", "washmachine",
			"washingmachine", "wifi", "wlanfree", "wifipay", "wlanpay"};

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
