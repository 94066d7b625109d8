/*
 * Copies code and title from a JSON error object into fields when it is built, so later reads
 * never touch the JSON.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

public class ErrorInfo 
{
	private String code = "";
	private String title = "";
	
	/**
	 * Instantiates a new error info.
	 *
	 * @param json
	 *            the json data
	 */
	public ErrorInfo( JSONObject json )
	{
		// A null object leaves both fields as "", not null.
		if( json == null ) return;

		json.optString( "status", "" );
		this.code = json.optString( "code", "" );
		this.title = json.optString( "title", "" );
		json.optString( "detail", "" );
	}

	public String getCode() 
	{
		return code;
	}

	public String getTitle() 
	{
		return title;
	}
}
