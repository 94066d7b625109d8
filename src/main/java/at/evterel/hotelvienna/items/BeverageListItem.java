package at.evterel.hotelvienna.items;

/**
 * One row of a beverage list. The index (position in the beverages cache) is not kept.
 */
public class BeverageListItem {

    public String title, imageUrl, category, price, description;

    public BeverageListItem(int index, String title, String imageUrl, String category, String price, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.category = category;
        this.price = price;
        this.description = description;
    }
}
