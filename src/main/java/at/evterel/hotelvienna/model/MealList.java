package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.MealItem;

/**
 * Keeps only the key as code; the meal items are dropped.
 */
public class MealList extends NamedBase
{
	public MealList( String key, ArrayList<MealItem> entries )
	{
		code = key;
	}
}
