package at.evterel.hotelvienna.data.booking;

import java.util.ArrayList;

/**
 * One booked room: a room id, b room type, c guest names, d adults, e children, f remarks,
 * g check-in, h check-out, i the night prices.
 */
public class RoomReservation {

    public String a, b, c, d, e, f, g, h;
    public ArrayList<DayPrice> i;

    public RoomReservation(String roomId, String roomType, String guestNames, String adults,
                           String children, String remarks, String checkIn, String checkOut,
                           ArrayList<DayPrice> nights) {
        a = roomId;
        b = roomType;
        c = guestNames;
        d = adults;
        e = children;
        f = remarks;
        g = checkIn;
        h = checkOut;
        i = nights;
    }
}
