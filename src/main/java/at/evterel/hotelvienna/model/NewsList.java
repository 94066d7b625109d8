package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.ContentItem;

/**
 * Keeps only the key as code; the content items are dropped.
 */
public class NewsList extends NamedBase
{
	public NewsList( String key, ArrayList<ContentItem> entries )
	{
		code = key;
	}
}
