package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.VoucherDetails;

/**
 * Keeps only the key as code; the entries are dropped.
 */
public class VoucherList extends NamedBase
{
	public VoucherList( String key, ArrayList<VoucherDetails> entries )
	{
		code = key;
	}
}
