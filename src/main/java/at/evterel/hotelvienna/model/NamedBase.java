package at.evterel.hotelvienna.model;

/**
 * Base for all model rows; code (the result code, "0" for success) starts as "" so it is never null unless a subclass assigns null.
 */
public abstract class NamedBase 
{
	public String code = "";
}
