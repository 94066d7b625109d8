package at.evterel.hotelvienna.model;

/**
 * Model row that carries nothing but its key as code.
 */
public class Notice extends NamedBase
{
	public Notice( String key )
	{
		code = key;
	}
}
