package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.InvoiceSummary;

/**
 * Keeps only the key as code; the invoice summaries are dropped.
 */
public class PdfList extends NamedBase
{
	public PdfList( String key, ArrayList<InvoiceSummary> entries )
	{
		code = key;
	}
}
