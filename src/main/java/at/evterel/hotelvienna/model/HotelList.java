package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.HotelInfo;

/**
 * Keeps only the key as code; the hotel entries are dropped.
 */
public class HotelList extends NamedBase
{
	public HotelList( String key, ArrayList<HotelInfo> entries )
	{
		code = key;
	}
}
