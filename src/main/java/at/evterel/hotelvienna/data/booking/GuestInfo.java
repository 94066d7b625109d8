/*
 * Holds the contact and address details of the guest who books, with the payment card, for a
 * BookingRequest to carry.
 */
package at.evterel.hotelvienna.data.booking;

/**
 * The booking guest, with the card to pay by.
 */
public class GuestInfo {

    public String title, firstName, middleName, name, company, address, zip, city, country, email,
            phone, remarks;
    /**
     * The card is held by reference as passed in, so changes made to that PaymentCard object also
     * show here.
     */
    public PaymentCard card;

    public GuestInfo(String title, String firstName, String middleName, String name, String company,
                     String address, String zip, String city, String country, String email,
                     String phone, String remarks, PaymentCard card) {
        this.title = title;
        this.firstName = firstName;
        this.middleName = middleName;
        this.name = name;
        this.company = company;
        this.address = address;
        this.zip = zip;
        this.city = city;
        this.country = country;
        this.email = email;
        this.phone = phone;
        this.remarks = remarks;
        this.card = card;
    }
}
