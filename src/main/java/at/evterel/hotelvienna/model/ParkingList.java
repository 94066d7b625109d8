package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.HotelDetails;

/**
 * Keeps both the key and the parking places.
 */
public class ParkingList extends NamedBase
{
	public ArrayList<HotelDetails> places = null;
	public ParkingList( String key, ArrayList<HotelDetails> entries )
	{
		code = key;
		// Stores the caller's list itself; it is not copied.
		places = entries;
	}
}
