/*
 * Wraps one category JSON object and reads its fields anew on each call, giving an empty string
 * when a field is missing or empty.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class CategoryItem {
	
	private JSONObject json;

	public CategoryItem(JSONObject json) {
		this.json = json;
	}

	/**
	 * The id is not decoded and comes back exactly as stored, unlike items and title.
	 */
	public String getId() {
		return !json.optString("id").isEmpty() ? json.optString("id") : "";
	}

	public String getItems() {
		return !json.optString("items").isEmpty() ? AppUtils.decodeUmlauts(json.optString("items")) : "";
	}
	
	public String getTitle() {
		return !json.optString("title").isEmpty() ? AppUtils.decodeUmlauts(json.optString("title")) : "";
	}
}
