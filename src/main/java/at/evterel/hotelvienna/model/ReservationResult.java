package at.evterel.hotelvienna.model;

/**
 * Model row that carries nothing but its key as code.
 */
public class ReservationResult extends NamedBase
{
	public ReservationResult( String key )
	{
		code = key;
	}
}
