package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.BannerItem;

/**
 * Keeps only the key as code; the banner items are dropped.
 */
public class WeatherList extends NamedBase
{
	public WeatherList( String key, ArrayList<BannerItem> entries )
	{
		code = key;
	}
}
