package at.evterel.hotelvienna.data.booking;

/**
 * The price of one night of a rate.
 */
public class DayPrice {

    public String date, amount, priceHint;

    public DayPrice(String date, String amount, String priceHint) {
        this.date = date;
        this.amount = amount;
        this.priceHint = priceHint;
    }
}
