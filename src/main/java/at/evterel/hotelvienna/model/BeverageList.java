package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.BeverageItem;

/**
 * Keeps only the key as code; the beverage items are dropped.
 */
public class BeverageList extends NamedBase
{
	public BeverageList( String key, ArrayList<BeverageItem> entries )
	{
		code = key;
	}
}
