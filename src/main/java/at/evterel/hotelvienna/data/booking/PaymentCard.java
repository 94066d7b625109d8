package at.evterel.hotelvienna.data.booking;

/**
 * The guest's card: a type code, b number, c verification code, d expiry date, e name on card.
 */
public class PaymentCard {

    public String a, b, c, d, e;

    public PaymentCard(String type, String number, String cvc, String expiryDate, String name) {
        a = type;
        b = number;
        c = cvc;
        d = expiryDate;
        e = name;
    }
}
