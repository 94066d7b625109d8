package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.PoiDetails;

/**
 * Keeps only the key as code; the entries are dropped.
 */
public class QuoteList extends NamedBase
{
	public QuoteList( String key, ArrayList<PoiDetails> entries )
	{
		code = key;
	}
}
