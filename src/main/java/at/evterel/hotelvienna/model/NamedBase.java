package at.evterel.hotelvienna.model;

/**
 * Base for all model rows; name starts as "" so it is never null unless a subclass assigns null.
 */
public abstract class NamedBase 
{
	public String name = "";
}
