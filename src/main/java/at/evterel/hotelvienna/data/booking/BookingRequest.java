package at.evterel.hotelvienna.data.booking;

import java.util.List;

/**
 * A reservation: a id, b state, c created, d modified, e check-in, f check-out, g base price,
 * h price hint, i remarks, j currency, k guest, l number of rooms, m rooms.
 */
public class BookingRequest {

    public String a, b, c, d, e, f, g, h, i, j;
    public GuestInfo k;
    public String l;
    public List<RoomReservation> m;

    // the eighth argument is not part of the reservation that is sent
    public BookingRequest(String id, String state, String created, String modified, String checkIn,
                          String checkOut, String basePrice, String unused, String priceHint,
                          String remarks, String currency, GuestInfo guest, String numberOfRooms,
                          List<RoomReservation> rooms) {
        a = id;
        b = state;
        c = created;
        d = modified;
        e = checkIn;
        f = checkOut;
        g = basePrice;
        h = priceHint;
        i = remarks;
        j = currency;
        k = guest;
        l = numberOfRooms;
        m = rooms;
    }
}
