/*
 * Wraps one slide held as JSON. Each getter returns "" for a missing or empty key, and otherwise
 * returns the value after AppUtils.decodeUmlauts.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class Slide 
{
	private JSONObject json;
	
	public Slide( JSONObject json )
	{
		this.json = json;
	}

	/**
	 * images is read as one string; a JSON array under this key comes back as its JSON text.
	 */
	public String getImages()
	{
		String response = "";
		if( !json.optString( "images" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "images" ) );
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
	
	public String getText()
	{
		String response = "";
		if( !json.optString( "text" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "text" ) );
		}
		return response;
	}
}
