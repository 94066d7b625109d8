package at.evterel.hotelvienna.data.booking;

/**
 * The price of one night of a rate: a date, b amount, c price hint.
 */
public class DayPrice {

    public String a, b, c;

    public DayPrice(String date, String amount, String priceHint) {
        a = date;
        b = amount;
        c = priceHint;
    }
}
