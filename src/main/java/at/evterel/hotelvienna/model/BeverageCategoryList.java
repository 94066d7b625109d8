package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.InvoiceItem;

/**
 * Keeps only the key as code; the invoice items are not stored.
 */
public class BeverageCategoryList extends NamedBase
{
	public BeverageCategoryList( String key, ArrayList<InvoiceItem> entries )
	{
		code = key;
	}
}
