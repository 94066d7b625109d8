package at.evterel.hotelvienna.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.model2.MenuEntry;
import at.evterel.hotelvienna.utils.AppUtils;
import app.util.AppLogger;

/**
 * Wraps the app settings response and caches the menu list it builds.
 */
public class AppConfig
{
	private JSONObject json;
	/**
	 * One list is made on first use and reused on later calls.
	 */
	private ArrayList<MenuEntry> menus = null;
	
	/**
	 * Instantiates a new response info.
	 * @param json the json data
	 */
	public AppConfig( JSONObject json )
	{
		this.json = json;
	}

	/**
	 * Get the menu entries
	 * @return the menu entries
	 */
	public ArrayList<MenuEntry> getMenus() 
	{
		// Each call rebuilds the list in place, so any earlier returned reference changes too.
		try
		{
			if( menus == null )
			{
				menus = new ArrayList<MenuEntry>();
			}
			else
			{
				// Clearing keeps one list instance instead of adding twice.
				menus.clear();
			}
			
			// With no menu object, or one without keys, the list stays empty, not null.
			JSONObject menusObject = json.optJSONObject( "menu" );

			if( menusObject != null && menusObject.length() > 0 )
			{
				// Keys are ordered first so menu indexes follow the sorted key order.
				JSONArray menusObjectArray = sortMenuKeys( menusObject.names() );
				AppLogger.d( getClass(), "menusObjectArray:" + menusObjectArray );
				// toJSONArray takes values in the order of the key array given.
				JSONArray sortedArray = menusObject.toJSONArray( menusObjectArray );
				for( int i = 0; i < sortedArray.length(); i++ )
				{
					// The index i is the position after sorting, not the key itself.
					MenuEntry entry = new MenuEntry( i, sortedArray.getString( i ) );
					menus.add( entry );
				}// for i
			}// if
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		return menus;
	}

	/**
	 * Sort the keys of the menu items
	 * @param jsonArray key items
	 * @return sorted key items
	 */
	public static JSONArray sortMenuKeys( JSONArray jsonArray )
	{
		// Collects the key names as strings so they can be sorted.
		List<String> asList = new ArrayList<String>();
		try
		{
			for( int i = 0; i < jsonArray.length(); i++ )
			{
				asList.add( jsonArray.getString( i ) );
			}
			
			// Plain string order would put "a10" before "a2"; padding two-char keys fixes that for
			// one-digit numbers.
			Collections.sort( asList, new Comparator<String>()
			{
				@Override
				public int compare( String lhs, String rhs )
				{
					// If only two characters, insert a zero after the first one
					if( lhs.length() == 2 ) 
					{
						// Only the compared copy is padded; the stored keys keep their form.
						StringBuffer lhsBuf = new StringBuffer(lhs);
						lhsBuf.insert( 1, "0" );
						lhs = lhsBuf.toString();
					}

					if( rhs.length() == 2 ) 
					{
						StringBuffer rhsBuf = new StringBuffer(rhs);
						rhsBuf.insert( 1, "0" );
						rhs = rhsBuf.toString();
					}
					
					// Keys that are not two characters long compare as plain strings.
					return lhs.compareTo( rhs );
				}

			} );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

		// Returns a new array; the input array is not changed.
		return new JSONArray( asList );
	}
	
	/**
	 * Get the welcome message
	 * @return the welcome message
	 */
	public String getStartupMessage() 
	{
		String response = "";
		if( !json.optString( "startup_message" ).isEmpty() )
		{
			// An absent welcome message gives "", which callers can test.
			response = AppUtils.decodeUmlauts( json.optString( "startup_message" ) );
		}
		return response;
	}
	
	/**
	 * Get the menu background image
	 * @return the menu background image
	 */
	public String getMenuBackgroundImage() 
	{
		String response = "";
		if( !json.optString( "menu_background_image" ).isEmpty() )
		{
			// The image path is returned raw, with no decoding.
			response = json.optString( "menu_background_image" );
		}
		return response;
	}
	
	/**
	 * Get the menu font color
	 * @return the menu font color
	 */
	public String getMenuFontColor() 
	{
		// White is the default when no menu font color is set.
		String response = "white";
		if( !json.optString( "menu_font_color" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "menu_font_color" ) );
		}
		return response;
	}
	
	/**
	 * Get the number of point cards to display
	 * @return the number of point cards to display
	 */
	public int getNumPointCards() 
	{
		// Stays 0 if the value does not parse.
		int value = 0;
		try
		{
			// A missing key gives "0", so the parse works and gives 0.
			String response = "0";
			if( !json.optString( "num_point_cards" ).isEmpty() )
			{
				response = AppUtils.decodeUmlauts( json.optString( "num_point_cards" ) );
			}
			// A non-number such as "abc" throws here and leaves value at 0.
			value = Integer.valueOf( response );
		}
		catch( NumberFormatException e )
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Get the number of hotel recommendations to display
	 * @return the number of hotel recommendations to display
	 */
	public int getNumHotelRecommendations() 
	{
		// Stays 0 if the value does not parse.
		int value = 0;
		try
		{
			String response = "0";
			if( !json.optString( "num_hotel_recommendations" ).isEmpty() )
			{
				response = AppUtils.decodeUmlauts( json.optString( "num_hotel_recommendations" ) );
			}
			// A non-number throws here and leaves value at 0.
			value = Integer.valueOf( response );
		}
		catch( NumberFormatException e )
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Get the number of vouchers to display
	 * @return the number of vouchers to display
	 */
	public int getNumVouchers() 
	{
		// Stays 0 if the value does not parse.
		int value = 0;
				try
				{
					String response = "0";
					if( !json.optString( "num_vouchers" ).isEmpty() )
					{
						response = AppUtils.decodeUmlauts( json.optString( "num_vouchers" ) );
					}
					// A non-number throws here and leaves value at 0.
					value = Integer.valueOf( response );
				}
				catch( NumberFormatException e )
				{
					e.printStackTrace();
				}
				
				return value;
	}
	
	/**
	 * Get the app store link
	 * @return the app store link
	 */
	public String getAppStoreLink() 
	{
		String response = "";
		if( !json.optString( "app_store_link" ).isEmpty() )
		{
			// The link is decoded like text before use.
			response = AppUtils.decodeUmlauts( json.optString( "app_store_link" ) );
		}
		return response;
	}

	/**
	 * Get the error string
	 * @return the error string
	 */
	public String getError()
	{
		String message = "";
		// A missing or empty error key gives "", so callers test isEmpty to spot errors.
		if( !json.optString( "error" ).isEmpty() )
		{
			message = json.optString( "error" );
		}
		return message;
	}
}
