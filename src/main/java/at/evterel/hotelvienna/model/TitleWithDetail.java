package at.evterel.hotelvienna.model;

import at.evterel.hotelvienna.json.TermsResponse;

/**
 * Keeps only the key; the TermsResponse argument is not stored.
 */
public class TitleWithDetail extends NamedBase
{
	public TitleWithDetail( String key, TermsResponse entries )
	{
		code = key;
	}
}
