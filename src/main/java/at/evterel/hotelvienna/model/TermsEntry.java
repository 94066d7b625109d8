/*
 * Stores only the key as code; the terms response is dropped.
 */
package at.evterel.hotelvienna.model;

import at.evterel.hotelvienna.json.TermsResponse;

public class TermsEntry extends NamedBase
{
	public TermsEntry( String key, TermsResponse entries )
	{
		code = key;
	}
}
