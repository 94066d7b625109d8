package at.evterel.hotelvienna.model;

/**
 * Model row that carries nothing but its key as code.
 */
public class Title extends NamedBase
{
	public Title( String key )
	{
		code = key;
	}
}
