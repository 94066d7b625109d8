package at.evterel.hotelvienna.model2;

public class MenuEntry {

    public String text = "";

    /**
     * id is not stored, and a null text replaces the empty default.
     */
    public MenuEntry(int id, String text) {
        this.text = text;
    }
}
