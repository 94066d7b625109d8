package at.evterel.hotelvienna.model2;

import java.io.Serializable;

public class NearbyItem implements Serializable
{
    public String name = "";
    public String address = "";
    public double latitude = 0;
    public double longitude = 0;
    public String phone = "";
    public String email = "";
    public String website = "";
    public String summary = "";

    /**
     * id and sortOrder are ignored. website and summary keep their empty defaults, and null
     * arguments replace the other defaults.
     */
    public NearbyItem(int id, String address, double latitude, double longitude,
               String name, String email, String phone, int sortOrder) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
