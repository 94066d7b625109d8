package at.evterel.hotelvienna.model;

/**
 * Model row that carries only its text as code.
 */
public class Subtitle extends NamedBase
{
	/**
	 * Constructs a new Subtitle.
	 *
	 * @param key
	 *            the subtitle text
	 */
	public Subtitle( String key )
	{
		code = key;
	}
}
