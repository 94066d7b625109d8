package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.InvoiceSummary;

/**
 * Keeps only the key as code; the invoice summaries are dropped.
 */
public class MealCategoryList extends NamedBase
{
	public MealCategoryList( String key, ArrayList<InvoiceSummary> entries )
	{
		code = key;
	}
}
