package at.evterel.hotelvienna.model;

/**
 * Model row that carries only its text as code.
 */
public class VoucherRedemption extends NamedBase
{
	/**
	 * Constructs a new VoucherRedemption.
	 *
	 * @param key
	 *            the result code
	 */
	public VoucherRedemption( String key )
	{
		code = key;
	}
}
