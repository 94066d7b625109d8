/*
 * Describes one room of a BookingRequest: its id and type, the guest names, adult and child counts
 * as strings, its own stay dates and remarks.
 */
package at.evterel.hotelvienna.data.booking;

import java.util.ArrayList;

/**
 * One booked room, with the prices of its nights.
 */
public class RoomReservation {

    public String roomId, roomType, guestNames, adults, children, remarks, checkIn, checkOut;
    /**
     * Holds one DayPrice per night, each with its date, amount and price hint. The list is stored
     * as passed in, not copied.
     */
    public ArrayList<DayPrice> nights;

    public RoomReservation(String roomId, String roomType, String guestNames, String adults,
                           String children, String remarks, String checkIn, String checkOut,
                           ArrayList<DayPrice> nights) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.guestNames = guestNames;
        this.adults = adults;
        this.children = children;
        this.remarks = remarks;
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        this.nights = nights;
    }
}
