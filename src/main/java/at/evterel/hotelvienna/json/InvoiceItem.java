/*
 * Wraps one invoice record held as JSON. Each getter returns "" for a missing or empty key. The id
 * is returned raw, while items, pdf and title pass through AppUtils.decodeUmlauts.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class InvoiceItem
{
	private JSONObject json;
	
	public InvoiceItem( JSONObject json )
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
	 * items is read as a string; a JSON array under this key comes back as its JSON text.
	 */
	public String getItems()
	{
		String response = "";
		if( !json.optString( "items" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "items" ) );
		}
		return response;
	}
	
	public String getPdf()
	{
		String response = "";
		if( !json.optString( "pdf" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "pdf" ) );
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
