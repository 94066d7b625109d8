package at.evterel.hotelvienna.model2;

import java.io.Serializable;

public class NearbyItem implements Serializable
{
    public String title = "";
    public String address = "";
    public double latitude = 0;
    public double longitude = 0;
    public String logoUrl = "";
    public String description = "";
    // ids of the category whose point cards and vouchers this place takes part in, or ""
    public String pointCardCategoryId = "";
    public String voucherCategoryId = "";

    /**
     * id and sortOrder are ignored, and null arguments replace the defaults.
     */
    public NearbyItem(int id, String title, double latitude, double longitude,
               String logoUrl, String address, String description, int sortOrder) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.logoUrl = logoUrl;
        this.address = address;
        this.description = description;
    }
}
