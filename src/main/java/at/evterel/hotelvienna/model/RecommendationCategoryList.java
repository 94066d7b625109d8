package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.ItemCategory;

/**
 * Keeps only the key as code; the categories are dropped.
 */
public class RecommendationCategoryList extends NamedBase
{
	public RecommendationCategoryList( String key, ArrayList<ItemCategory> entries )
	{
		code = key;
	}
}
