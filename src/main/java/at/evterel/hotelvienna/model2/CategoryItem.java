package at.evterel.hotelvienna.model2;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    public int id;
    public String title;
    public String imageUrl;
    public String count;
    public int index;

    /**
     * count is the category's item count as text; index is the category's position in its cache.
     */
    public CategoryItem(int id, String title, String imageUrl, String count, int index) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.count = count;
        this.index = index;
    }
}
