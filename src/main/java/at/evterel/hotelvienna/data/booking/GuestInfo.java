package at.evterel.hotelvienna.data.booking;

/**
 * The booking guest: a title, b first name, c middle name, d name, e company, f address, g zip,
 * h city, i country, j email, k phone, l remarks, m card.
 */
public class GuestInfo {

    public String a, b, c, d, e, f, g, h, i, j, k, l;
    public PaymentCard m;

    public GuestInfo(String title, String firstName, String middleName, String name, String company,
                     String address, String zip, String city, String country, String email,
                     String phone, String remarks, PaymentCard card) {
        a = title;
        b = firstName;
        c = middleName;
        d = name;
        e = company;
        f = address;
        g = zip;
        h = city;
        i = country;
        j = email;
        k = phone;
        l = remarks;
        m = card;
    }
}
