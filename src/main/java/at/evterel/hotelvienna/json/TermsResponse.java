package at.evterel.hotelvienna.json;

import org.json.JSONObject;

/**
 * Wraps a terms response; json must not be null or every getter throws.
 */
public class TermsResponse
{
	private JSONObject json;

	/**
	 * Instantiates a new response info.
	 *
	 * @param json
	 *            the json data
	 */
	public TermsResponse( JSONObject json )
	{
		this.json = json;
	}

	/**
	 *The Terms of service
	 * @return the tos
	 */
	public String getTos()
	{
		String message = "";
		// optString gives "" for a missing key, so an absent tos yields "".
		if( !json.optString( "tos" ).isEmpty() )
		{
			message = json.optString( "tos" );
		}
		return message;
	}

	/**
	 * Get the error string
	 * @return the error string
	 */
	public String getError()
	{
		String message = "";
		// A missing or empty error key gives "", so callers test isEmpty to spot errors.
		if( !json.optString( "error" ).isEmpty() )
		{
			message = json.optString( "error" );
		}
		return message;
	}
}
