/*
 * Wraps one banner JSON object and reads text, image and title from it on every call. A missing or
 * empty field gives an empty string; any other value is passed through AppUtils.decodeUmlauts.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class BannerItem {
	
	private JSONObject json;

	public BannerItem(JSONObject json) {
		this.json = json;
	}

	public String getText() {
		return !json.optString("text").isEmpty() ? AppUtils.decodeUmlauts(json.optString("text")) : "";
	}
	
	public String getImage() {
		return !json.optString("image").isEmpty() ? AppUtils.decodeUmlauts(json.optString("image")) : "";
	}
	
	public String getTitle() {
		return !json.optString("title").isEmpty() ? AppUtils.decodeUmlauts(json.optString("title")) : "";
	}
	
}
