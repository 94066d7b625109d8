/*
 * Unlike most siblings, keeps its entries: deals points at the list passed in, without a copy.
 */
package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.RoomRate;

public class DealList extends NamedBase
{
	public ArrayList<RoomRate> deals = null;
	public DealList( String key, ArrayList<RoomRate> entries )
	{
		code = key;
		deals = entries;
	}
}
