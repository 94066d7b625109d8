/*
 * Wraps one hotel record held as JSON. Each getter reads its key on every call, returns "" when
 * the key is missing or empty, and otherwise returns the value after AppUtils.decodeUmlauts. This
 * holds for the flag and id fields too, so none of the values is parsed into a number or boolean.
 */
package at.evterel.hotelvienna.json;

import org.json.JSONObject;

import at.evterel.hotelvienna.utils.AppUtils;

public class HotelInfo
{
	/**
	 * Must not be null, because every getter dereferences it without a check.
	 */
	private JSONObject json;

	public HotelInfo( JSONObject json )
	{
		this.json = json;
	}

	public String getCity()
	{
		String response = "";
		if( !json.optString( "city" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "city" ) );
		}
		return response;
	}

	/**
	 * The value stays text: a JSON boolean true comes back as "true", and a missing key comes back
	 * as "", not "false".
	 */
	public String getHasPointCardInCategory()
	{
		String response = "";
		if( !json.optString( "has_point_card_in_category" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "has_point_card_in_category" ) );
		}
		return response;
	}

	public String getHasVoucherInCategory()
	{
		String response = "";
		if( !json.optString( "has_voucher_in_category" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "has_voucher_in_category" ) );
		}
		return response;
	}

	/**
	 * Decoded like the text fields even though it is an id, whereas BeverageItem and MealItem
	 * return their category ids raw.
	 */
	public String getHotelRecommendationCategoryId()
	{
		String response = "";
		if( !json.optString( "hotel_recommendation_category_id" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "hotel_recommendation_category_id" ) );
		}
		return response;
	}

	public String getLogo()
	{
		String response = "";
		if( !json.optString( "logo" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "logo" ) );
		}
		return response;
	}

	/**
	 * optString turns a numeric coordinate into text, so 16.37 comes back as "16.37".
	 */
	public String getGpsLat()
	{
		String response = "";
		if( !json.optString( "gps_lat" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "gps_lat" ) );
		}
		return response;
	}

	public String getGpsLong()
	{
		String response = "";
		if( !json.optString( "gps_long" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "gps_long" ) );
		}
		return response;
	}

	public String getName()
	{
		String response = "";
		if( !json.optString( "name" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "name" ) );
		}
		return response;
	}

	public String getStreet()
	{
		String response = "";
		if( !json.optString( "street" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "street" ) );
		}
		return response;
	}

	public String getText()
	{
		String response = "";
		if( !json.optString( "text" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "text" ) );
		}
		return response;
	}

	public String getZip()
	{
		String response = "";
		if( !json.optString( "zip" ).isEmpty() )
		{
			response = AppUtils.decodeUmlauts( json.optString( "zip" ) );
		}
		return response;
	}
}
