package at.evterel.hotelvienna.data.booking;

import java.util.List;

/**
 * A reservation as it is sent: its dates, prices and remarks, the guest and the rooms.
 */
public class BookingRequest {

    public String id, state, created, modified, checkIn, checkOut, basePrice, priceHint, remarks,
            currency;
    public GuestInfo guest;
    public String numberOfRooms;
    public List<RoomReservation> rooms;

    // the eighth argument is not part of the reservation that is sent
    public BookingRequest(String id, String state, String created, String modified, String checkIn,
                          String checkOut, String basePrice, String unused, String priceHint,
                          String remarks, String currency, GuestInfo guest, String numberOfRooms,
                          List<RoomReservation> rooms) {
        this.id = id;
        this.state = state;
        this.created = created;
        this.modified = modified;
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        this.basePrice = basePrice;
        this.priceHint = priceHint;
        this.remarks = remarks;
        this.currency = currency;
        this.guest = guest;
        this.numberOfRooms = numberOfRooms;
        this.rooms = rooms;
    }
}
