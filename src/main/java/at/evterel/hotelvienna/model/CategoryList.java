package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.Room;

/**
 * Keeps only the key as code; the rooms passed in are dropped.
 */
public class CategoryList extends NamedBase
{
	public CategoryList( String key, ArrayList<Room> entries )
	{
		code = key;
	}
}
