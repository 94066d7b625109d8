/*
 * Holds the up to three image values shown in one grid row, with empty strings for missing cells.
 */
package at.evterel.hotelvienna.views.gallery.list;

public class GalleryItem {
    public String title, subtitle, caption;
    public GalleryItem(int row, int index, String title, String subtitle, String caption) {
        this.title = title;
        this.subtitle = subtitle;
        this.caption = caption;
    }
}
