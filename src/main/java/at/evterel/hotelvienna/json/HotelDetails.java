/*
 * Wraps a hotel JSON object and exposes its address, logo, coordinates, name and text as strings
 * read from the object on each call. Nothing is cached, so changes to the wrapped object show up
 * in later calls. Every getter gives an empty string for a missing or empty field and otherwise
 * passes the value through AppUtils.decodeUmlauts.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class HotelDetails {
	
	private JSONObject json;

	public HotelDetails(JSONObject json) {
		this.json = json;
	}

	/**
	 * The empty check comes first, so decodeUmlauts is only ever called with a non-empty value.
	 */
	public String getCity() {
		return !json.optString("city").isEmpty() ? AppUtils.decodeUmlauts(json.optString("city")) : "";
	}
	
	public String getLogo() {
		return !json.optString("logo").isEmpty() ? AppUtils.decodeUmlauts(json.optString("logo")) : "";
	}
	
	/**
	 * Coordinates stay strings; a caller needing numbers must parse them and handle the empty
	 * string given for an absent field.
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
