/*
 * Pairs a room type with its selected rate as two public, mutable fields, both set by the
 * constructor.
 */
package at.evterel.hotelvienna.views.booking;

import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;

public class BookingSelection
{
    public Room roomType = null;
    public RoomRate rate = null;
    
    public BookingSelection(Room roomType, RoomRate rate)
    {
        this.roomType = roomType;
        this.rate = rate;
    }
}
