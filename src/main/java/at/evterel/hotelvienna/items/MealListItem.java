package at.evterel.hotelvienna.items;

/**
 * One row of a meal list. The index (position in the meals cache) is not kept.
 */
public class MealListItem {

    public String title, imageUrl, category, price, description;

    public MealListItem(int index, String title, String imageUrl, String category, String price, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.category = category;
        this.price = price;
        this.description = description;
    }
}
