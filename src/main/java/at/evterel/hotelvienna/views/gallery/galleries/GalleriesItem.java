package at.evterel.hotelvienna.views.gallery.galleries;

/**
 * One gallery of the galleries list with its first three image URLs ("" where it has fewer).
 */
public class GalleriesItem {

    public String title, text, image1, image2, image3;

    public GalleriesItem(int index, String title, String text, String image1, String image2, String image3) {
        this.title = title;
        this.text = text;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
    }
}
