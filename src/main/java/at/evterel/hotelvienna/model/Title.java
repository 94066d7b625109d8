package at.evterel.hotelvienna.model;

/**
 * Model row that carries nothing but its key as name.
 */
public class Title extends NamedBase
{
	public Title( String key )
	{
		code = key;
	}
}
