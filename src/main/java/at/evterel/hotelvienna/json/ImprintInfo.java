/*
 * Reads the error and imprint strings from one JSON object and returns "" for a missing or empty
 * key; neither value goes through decodeUmlauts.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

public class ImprintInfo
{
	private JSONObject json;
	
	public ImprintInfo( JSONObject json )
	{
		this.json = json;
	}

	public String getError()
	{
		String response = "";
		if( !json.optString( "error" ).isEmpty() )
		{
			response = json.optString( "error" );
		}
		return response;
	}
	
	public String getImprint()
	{
		String response = "";
		if( !json.optString( "imprint" ).isEmpty() )
		{
			response = json.optString( "imprint" );
		}
		return response;
	}
}
