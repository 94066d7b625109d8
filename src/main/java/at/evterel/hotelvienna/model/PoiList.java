package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.PoiDetails;

/**
 * Keeps only the key as code; the entries are dropped.
 */
public class PoiList extends NamedBase
{
	public PoiList( String key, ArrayList<PoiDetails> entries )
	{
		code = key;
	}
}
