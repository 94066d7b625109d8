package at.evterel.hotelvienna.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A point card as the lists, the adapter and the map show it. index is its position in the point
 * cards cache.
 */
public class PointCardItem implements Serializable {

    public String cardId, title, intro, image, pointsCollected, pointsToCollect, description, color;
    public ArrayList<String> stamps;
    public int index;
    public String latitude = "", longitude = "", street = "", zip = "", city = "";

    public PointCardItem(String cardId, String title, String intro, String image, String pointsCollected,
                         String pointsToCollect, String description, ArrayList<String> stamps,
                         String color, int index) {
        this.cardId = cardId;
        this.title = title;
        this.intro = intro;
        this.image = image;
        this.pointsCollected = pointsCollected;
        this.pointsToCollect = pointsToCollect;
        this.description = description;
        this.stamps = stamps;
        this.color = color;
        this.index = index;
    }
}
