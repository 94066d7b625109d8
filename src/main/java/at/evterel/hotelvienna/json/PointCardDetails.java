/*
 * Wraps a point-card JSON object and exposes its address, coordinates, texts and point counts as
 * strings read on each call. Ids are returned as stored; all other non-empty values are passed
 * through AppUtils.decodeUmlauts. A missing or empty field gives an empty string. A display colour
 * is kept beside the JSON in a public field.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class PointCardDetails {
	
	private JSONObject json;
	/**
	 * Not taken from the JSON; it starts as "blue", and callers may overwrite it for each card.
	 */
	public String color = "blue";

	public PointCardDetails(JSONObject json) {
		this.json = json;
	}

	/**
	 * Like getId, this is returned without decoding.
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
	
	/**
	 * Both point counts are strings. To show progress a caller must parse them, for example "3" of
	 * "10", and handle an empty string when either field is absent.
	 */
	public String getPointsCollected() {
		return !json.optString("points_collected").isEmpty() ? AppUtils.decodeUmlauts(json.optString("points_collected")) : "";
	}

	public String getPointsToCollect() {
		return !json.optString("points_to_collect").isEmpty() ? AppUtils.decodeUmlauts(json.optString("points_to_collect")) : "";
	}
	
	public String getStreet() {
		return !json.optString("street").isEmpty() ? AppUtils.decodeUmlauts(json.optString("street")) : "";
	}
	
	public String getTitle() {
		return !json.optString("title").isEmpty() ? AppUtils.decodeUmlauts(json.optString("title")) : "";
	}
	
	public String getZip() {
		return !json.optString("zip").isEmpty() ? AppUtils.decodeUmlauts(json.optString("zip")) : "";
	}
	
}
