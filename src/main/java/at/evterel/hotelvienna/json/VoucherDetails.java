/*
 * Wraps a voucher JSON object and exposes its address, coordinates, texts, happy-hour times, type
 * and validity as strings read from the object on each call. Both ids are returned as stored;
 * every other non-empty value is passed through AppUtils.decodeUmlauts. A missing or empty field
 * gives an empty string. A public colour field is kept beside the JSON for display.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class VoucherDetails {
	
	private JSONObject json;
	/**
	 * Not read from the JSON; it starts as "blue" and callers may change it for each voucher.
	 */
	public String color = "blue";

	public VoucherDetails(JSONObject json) {
		this.json = json;
	}

	/**
	 * Returned without decoding, the same as getId.
	 */
	public String getCardVoucherCategoryId() {
		return !json.optString("card_voucher_category_id").isEmpty() ? json.optString("card_voucher_category_id") : "";
	}
	
	public String getCity() {
		return !json.optString("city").isEmpty() ? AppUtils.decodeUmlauts(json.optString("city")) : "";
	}
	
	public String getText() {
		return !json.optString("text").isEmpty() ? AppUtils.decodeUmlauts(json.optString("text")) : "";
	}
	
	/**
	 * Days, start and end of the happy hour are three separate strings. Nothing here parses them
	 * or checks that they agree.
	 */
	public String getHappyHourDays() {
		return !json.optString("happy_hour_days").isEmpty() ? AppUtils.decodeUmlauts(json.optString("happy_hour_days")) : "";
	}
	
	public String getHappyHourFrom() {
		return !json.optString("happy_hour_from").isEmpty() ? AppUtils.decodeUmlauts(json.optString("happy_hour_from")) : "";
	}
	
	public String getHappyHourTo() {
		return !json.optString("happy_hour_to").isEmpty() ? AppUtils.decodeUmlauts(json.optString("happy_hour_to")) : "";
	}
	
	public String getId() {
		return !json.optString("id").isEmpty() ? json.optString("id") : "";
	}
	
	public String getIntroduction() {
		return !json.optString("introduction").isEmpty() ? AppUtils.decodeUmlauts(json.optString("introduction")) : "";
	}
	
	public String getGpsLat() {
		return !json.optString("gps_lat").isEmpty() ? AppUtils.decodeUmlauts(json.optString("gps_lat")) : "";
	}
	
	public String getGpsLong() {
		return !json.optString("gps_long").isEmpty() ? AppUtils.decodeUmlauts(json.optString("gps_long")) : "";
	}
	
	public String getLogo() {
		return !json.optString("logo").isEmpty() ? AppUtils.decodeUmlauts(json.optString("logo")) : "";
	}
	
	public String getStreet() {
		return !json.optString("street").isEmpty() ? AppUtils.decodeUmlauts(json.optString("street")) : "";
	}
	
	public String getTitle() {
		return !json.optString("title").isEmpty() ? AppUtils.decodeUmlauts(json.optString("title")) : "";
	}
	
	/**
	 * The type comes back as a decoded string and is not checked against any fixed set.
	 */
	public String getType() {
		return !json.optString("type").isEmpty() ? AppUtils.decodeUmlauts(json.optString("type")) : "";
	}
	
	/**
	 * The amount and the end date are returned as strings. Callers must parse them and expect an
	 * empty string when a field is absent.
	 */
	public String getValidAmount() {
		return !json.optString("valid_amount").isEmpty() ? AppUtils.decodeUmlauts(json.optString("valid_amount")) : "";
	}
	
	public String getValidTo() {
		return !json.optString("valid_to").isEmpty() ? AppUtils.decodeUmlauts(json.optString("valid_to")) : "";
	}

	public String getZip() {
		return !json.optString("zip").isEmpty() ? AppUtils.decodeUmlauts(json.optString("zip")) : "";
	}
	
}
