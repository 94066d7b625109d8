/*
 * Gives string access to one beverage record held as JSON. Each getter reads its key, returns ""
 * if the key is missing or empty, and otherwise returns the value. The text fields pass through
 * AppUtils.decodeUmlauts.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class BeverageItem
{
	private JSONObject json;
	
	public BeverageItem( JSONObject json )
	{
		this.json = json;
	}

	/**
	 * This is the only getter here that skips decodeUmlauts and returns the raw value.
	 */
	public String getBeverageCategoryId()
	{
		String response = "";
		if( !json.optString( "beverage_category_id" ).isEmpty() )
		{
			response = json.optString( "beverage_category_id" );
		}
		return response;
	}

	public String getDescription()
	{
		String response = "";
		if( !json.optString( "description" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "description" ) );
		}
		return response;
	}

	public String getImage()
	{
		String response = "";
		if( !json.optString( "image" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "image" ) );
		}
		return response;
	}

	/**
	 * Returned as text and never parsed, so a JSON number 3.5 comes back as "3.5".
	 */
	public String getPrice()
	{
		String response = "";
		if( !json.optString( "price" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "price" ) );
		}
		return response;
	}

	public String getTitle()
	{
		String response = "";
		if( !json.optString( "title" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "title" ) );
		}
		return response;
	}
}
