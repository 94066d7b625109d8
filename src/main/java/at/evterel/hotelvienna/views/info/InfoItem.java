/*
 * One info list row: title text and icon resource id.
 */
package at.evterel.hotelvienna.views.info;

public class InfoItem {

	public String title = "";
	public int iconRes = 0; 
	
	public InfoItem( int id, String s, int iconRes ){
		this.title = s;
		this.iconRes = iconRes;
	}
}
