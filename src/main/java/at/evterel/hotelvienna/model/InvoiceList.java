package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.InvoiceItem;

/**
 * Keeps only the key as code; the invoice items are not stored.
 */
public class InvoiceList extends NamedBase
{
	public InvoiceList( String key, ArrayList<InvoiceItem> entries )
	{
		code = key;
	}
}
