package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.CategoryItem;

/**
 * Keeps only the key as code; the category items are dropped.
 */
public class PoiCategoryList extends NamedBase
{
	public PoiCategoryList( String key, ArrayList<CategoryItem> entries )
	{
		code = key;
	}
}
