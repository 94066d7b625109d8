/*
 * A serializable holder for one voucher's texts, validity, price, image and color, with its
 * position in the vouchers cache and an optional address.
 */
package at.evterel.hotelvienna.data;

import java.io.Serializable;

/**
 * A voucher as the voucher lists, the adapter and the map show it. index is its position in the
 * vouchers cache.
 */
public class VoucherItem implements Serializable {

    public String id, cardVoucherCategoryId, title, introduction, description, validDays, days, time,
            amount, image, color, type;
    public int index;
    /**
     * The constructor does not set these location fields. They start as "", so a voucher without
     * an address gives empty strings rather than null until the fields are assigned.
     */
    public String gpsLat = "", gpsLong = "", street = "", zip = "", city = "";

    public VoucherItem(String id, String cardVoucherCategoryId, String title, String introduction,
                       String description, String validDays, String days, String time, String amount,
                       String image, String color, String type, int index) {
        this.id = id;
        this.cardVoucherCategoryId = cardVoucherCategoryId;
        this.title = title;
        this.introduction = introduction;
        this.description = description;
        this.validDays = validDays;
        this.days = days;
        this.time = time;
        this.amount = amount;
        this.image = image;
        this.color = color;
        this.type = type;
        this.index = index;
    }
}
