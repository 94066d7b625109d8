package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.PointCardDetails;

/**
 * Keeps only the key as code; the records are dropped.
 */
public class PointCardList extends NamedBase
{
	public PointCardList( String key, ArrayList<PointCardDetails> entries )
	{
		code = key;
	}
}
