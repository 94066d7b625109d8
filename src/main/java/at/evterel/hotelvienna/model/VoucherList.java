package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.Room2;

/**
 * Keeps only the key as code; the voucher items are dropped.
 */
public class VoucherList extends NamedBase
{
	public VoucherList( String key, ArrayList<Room2> entries )
	{
		code = key;
	}
}
