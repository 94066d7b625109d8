/*
 * Wraps one JSON object and exposes its address fields as strings. Each getter reads its key with
 * optString, returns "" when the key is missing or empty, and otherwise passes the value through
 * AppUtils.decodeUmlauts. Nothing is cached, so every call reads the object again and shows any
 * later change to it.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class AddressInfo
{
	/**
	 * Must not be null, because every getter dereferences it without a check.
	 */
	private JSONObject json;

	public AddressInfo( JSONObject json )
	{
		this.json = json;
	}

	public String getCity()
	{
		String response = "";
		if( !json.optString( "city" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "city" ) );
		}
		return response;
	}

	public String getLogo()
	{
		String response = "";
		if( !json.optString( "logo" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "logo" ) );
		}
		return response;
	}

	/**
	 * optString turns a JSON number into text, so a latitude of 48.2 comes back as "48.2".
	 */
	public String getGpsLat()
	{
		String response = "";
		if( !json.optString( "gps_lat" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "gps_lat" ) );
		}
		return response;
	}

	public String getGpsLong()
	{
		String response = "";
		if( !json.optString( "gps_long" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "gps_long" ) );
		}
		return response;
	}

	public String getName()
	{
		String response = "";
		if( !json.optString( "name" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "name" ) );
		}
		return response;
	}

	public String getStreet()
	{
		String response = "";
		if( !json.optString( "street" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "street" ) );
		}
		return response;
	}

	public String getZip()
	{
		String response = "";
		if( !json.optString( "zip" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "zip" ) );
		}
		return response;
	}
}
