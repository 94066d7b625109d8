package at.evterel.hotelvienna.model;

import java.util.ArrayList;

import at.evterel.hotelvienna.json.Slide;

/**
 * Keeps both the key and the slides.
 */
public class ImageList extends NamedBase
{
	public ArrayList<Slide> images = null;
	
	/**
	 * Constructs a new ImageList.
	 *
	 * @param key
	 *            the key
	 * @param images
	 *            the slides
	 */
	public ImageList( String key, ArrayList<Slide> images ) 
	{
		this.code = key;
		// Stores the caller's list itself; it is not copied.
		this.images = images;
	}
}
