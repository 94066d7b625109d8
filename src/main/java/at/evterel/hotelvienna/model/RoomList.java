package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.Room;

/**
 * Keeps only the key as code; the rooms passed in are dropped.
 */
public class RoomList extends NamedBase
{
	public RoomList( String key, ArrayList<Room> entries )
	{
		code = key;
	}
}
