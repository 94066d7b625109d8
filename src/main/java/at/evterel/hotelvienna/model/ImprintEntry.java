package at.evterel.hotelvienna.model;

import at.evterel.hotelvienna.json.ImprintInfo;

/**
 * Keeps only the key as code; the imprint data is not stored.
 */
public class ImprintEntry extends NamedBase
{
	public ImprintEntry( String key, ImprintInfo data )
	{
		code = key;
	}
}
