package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.Room;

/**
 * Keeps only the key as code; the rooms passed in are dropped.
 */
public class HotelRoomList extends NamedBase
{
	public HotelRoomList( String key, ArrayList<Room> entries )
	{
		code = key;
	}
}
