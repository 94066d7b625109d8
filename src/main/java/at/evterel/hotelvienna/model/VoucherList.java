package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.Room;

/**
 * Keeps only the key as code; the voucher items are dropped.
 */
public class VoucherList extends NamedBase
{
	public VoucherList( String key, ArrayList<Room> entries )
	{
		code = key;
	}
}
