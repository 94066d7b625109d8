package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.HotelDetails;

/**
 * Keeps both the key and the offers.
 */
public class OfferList extends NamedBase
{
	public ArrayList<HotelDetails> offers = null;
	public OfferList( String key, ArrayList<HotelDetails> entries )
	{
		code = key;
		// Stores the caller's list itself; it is not copied.
		offers = entries;
	}
}
