package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.VoucherItem;

/**
 * Keeps only the key as name; the voucher items are dropped.
 */
public class VoucherList extends NamedBase
{
	public VoucherList( String key, ArrayList<VoucherItem> entries )
	{
		name = key;
	}
}
