package at.evterel.hotelvienna.model2;

public class MenuEntry {

    // the section id, e.g. "news"
    public String section = "";

    /**
     * id is not stored, and a null section replaces the empty default.
     */
    public MenuEntry(int id, String section) {
        this.section = section;
    }
}
