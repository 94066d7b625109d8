package at.evterel.hotelvienna.model;

/**
 * Model row that carries only its text as code.
 */
public class StampRedemption extends NamedBase
{
	/**
	 * Constructs a new StampRedemption.
	 *
	 * @param key
	 *            the result code
	 */
	public StampRedemption( String key )
	{
		code = key;
	}
}
