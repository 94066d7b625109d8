package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.AddressInfo;

/**
 * Keeps only the key as code; the addresses are dropped.
 */
public class LocationList extends NamedBase
{
	public LocationList( String key, ArrayList<AddressInfo> entries )
	{
		code = key;
	}
}
