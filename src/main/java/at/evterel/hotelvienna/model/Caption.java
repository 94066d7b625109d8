package at.evterel.hotelvienna.model;

/**
 * Model row that carries only its text as code.
 */
public class Caption extends NamedBase
{
	/**
	 * Constructs a new Caption.
	 *
	 * @param key
	 *            the caption text
	 */
	public Caption( String key )
	{
		code = key;
	}
}
