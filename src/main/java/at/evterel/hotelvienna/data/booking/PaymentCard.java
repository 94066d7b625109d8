package at.evterel.hotelvienna.data.booking;

/**
 * The guest's card: type is its type code, cvc its verification code, name the name on it.
 */
public class PaymentCard {

    public String type, number, cvc, expiryDate, name;

    public PaymentCard(String type, String number, String cvc, String expiryDate, String name) {
        this.type = type;
        this.number = number;
        this.cvc = cvc;
        this.expiryDate = expiryDate;
        this.name = name;
    }
}
