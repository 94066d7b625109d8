package at.evterel.hotelvienna.model2;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    public String title;
    public String subtitle;
    public String description;
    public int sortOrder;

    /**
     * id is accepted but not stored. Only title, subtitle, description and sortOrder are kept.
     */
    public CategoryItem(int id, String title, String subtitle, String description, int sortOrder) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.sortOrder = sortOrder;
    }
}
