/*
 * Keeps a key as its code, together with the point card summaries given for it.
 */
package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.PointCardSummary;

public class CardVoucherCategoryList extends NamedBase
{
	public ArrayList<PointCardSummary> categories = null;
	public CardVoucherCategoryList( String key, ArrayList<PointCardSummary> entries )
	{
		code = key;
		// Stores the caller's list itself, not a copy.
		categories = entries;
	}
}
