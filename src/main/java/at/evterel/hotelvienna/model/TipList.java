package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.BannerItem;

/**
 * Keeps only the key as code; the banner items are dropped.
 */
public class TipList extends NamedBase
{
	public TipList( String key, ArrayList<BannerItem> entries )
	{
		code = key;
	}
}
