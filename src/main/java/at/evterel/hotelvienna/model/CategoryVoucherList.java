package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.VoucherDetails;

/**
 * Holds only the key as its code; the list passed in is not kept.
 */
public class CategoryVoucherList extends NamedBase
{
	public CategoryVoucherList( String key, ArrayList<VoucherDetails> entries )
	{
		code = key;
	}
}
