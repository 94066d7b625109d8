/*
 * Wraps one point card summary held as JSON. id and title fall back to "" when missing or empty.
 * The two count getters fall back to "0" instead, so their result always holds a value.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class PointCardSummary
{
	private JSONObject json;
	
	public PointCardSummary( JSONObject json )
	{
		this.json = json;
	}
	
	public String getId()
	{
		String response = "";
		if( !json.optString( "id" ).isEmpty() )
		{
			response = json.optString( "id" );
		}
		return response;
	}
	
	/**
	 * A missing or empty key gives "0", not "", so a caller can parse it directly; a present value
	 * is passed through decodeUmlauts first.
	 */
	public String getPointCards()
	{
		String response = "";
		if( !json.optString( "point_cards" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "point_cards" ) );
		}
		else
		{
			response = "0";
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
	
	public String getVouchers()
	{
		String response = "";
		if( !json.optString( "vouchers" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "vouchers" ) );
		}
		else
		{
			response = "0";
		}
		return response;
	}
}
