/*
 * Wraps a point-of-interest JSON object and exposes its address, coordinates, category and two
 * flags as strings read fresh on each call. Every getter yields an empty string for a missing or
 * empty field and otherwise the value passed through AppUtils.decodeUmlauts, including the
 * category id.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class PoiDetails {
	
	private JSONObject json;

	public PoiDetails(JSONObject json) {
		this.json = json;
	}

	public String getCity() {
		return !json.optString("city").isEmpty() ? AppUtils.decodeUmlauts(json.optString("city")) : "";
	}
	
	/**
	 * The flag comes back as a decoded string, not a boolean, so callers must parse it themselves.
	 * An absent flag gives an empty string, which is distinct from any false value the server may
	 * send.
	 */
	public String getHasPointCardInCategory() {
		return !json.optString("has_point_card_in_category").isEmpty() ? AppUtils.decodeUmlauts(json.optString("has_point_card_in_category")) : "";
	}
	
	public String getHasVoucherInCategory() {
		return !json.optString("has_voucher_in_category").isEmpty() ? AppUtils.decodeUmlauts(json.optString("has_voucher_in_category")) : "";
	}
	
	public String getLogo() {
		return !json.optString("logo").isEmpty() ? AppUtils.decodeUmlauts(json.optString("logo")) : "";
	}
	
	/**
	 * Latitude and longitude stay strings; parse them before use and expect an empty string when
	 * absent.
	 */
	public String getGpsLat() {
		return !json.optString("gps_lat").isEmpty() ? AppUtils.decodeUmlauts(json.optString("gps_lat")) : "";
	}
	
	public String getGpsLong() {
		return !json.optString("gps_long").isEmpty() ? AppUtils.decodeUmlauts(json.optString("gps_long")) : "";
	}
	
	public String getName() {
		return !json.optString("name").isEmpty() ? AppUtils.decodeUmlauts(json.optString("name")) : "";
	}
	
	/**
	 * Unlike the ids in CategoryItem, this id is passed through decodeUmlauts.
	 */
	public String getPoiCategoryId() {
		return !json.optString("poi_category_id").isEmpty() ? AppUtils.decodeUmlauts(json.optString("poi_category_id")) : "";
	}
	
	public String getStreet() {
		return !json.optString("street").isEmpty() ? AppUtils.decodeUmlauts(json.optString("street")) : "";
	}
	
	public String getText() {
		return !json.optString("text").isEmpty() ? AppUtils.decodeUmlauts(json.optString("text")) : "";
	}

	public String getZip() {
		return !json.optString("zip").isEmpty() ? AppUtils.decodeUmlauts(json.optString("zip")) : "";
	}
	
}
