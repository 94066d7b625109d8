package at.evterel.hotelvienna.views;

/**
 * Marker type with no members.
 */
public abstract class AbstractPlaceholder{
}
