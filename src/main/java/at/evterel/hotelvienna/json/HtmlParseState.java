/*
 * Holds mutable state that callers share across the steps of an HTML parse and of loading hotel
 * content. It has no methods, so every change is made by callers writing the public fields
 * directly. Each buffer and list starts empty rather than null, so callers can append without a
 * null check. Since nothing resets the fields, a new instance is needed for each parse.
 */
package at.evterel.hotelvienna.json;

import java.util.ArrayList;
import java.util.List;

/**
 * State object used during HTML parsing to track the current context.
 */
public class HtmlParseState
{
	/**
	 * Starts as an empty list, never null, unless a caller assigns a new value.
	 */
	public List<String> tags = new ArrayList<String>();

	public StringBuffer body = new StringBuffer();

	public StringBuffer header = new StringBuffer();

	public StringBuffer footer = new StringBuffer();

	public StringBuffer caption = new StringBuffer();

	public StringBuffer cellText = new StringBuffer();

	public StringBuffer rowText = new StringBuffer();

	public StringBuffer tableText = new StringBuffer();

	public StringBuffer listItem = new StringBuffer();

	public StringBuffer pageText = new StringBuffer();

	/**
	 * Starts true, unlike the other flags declared with an initializer in this class, which start
	 * false.
	 */
	public boolean atStart = true;

	public StringBuffer content = new StringBuffer();

	public StringBuffer buffer = new StringBuffer();

	public boolean inBold = false;

	public StringBuffer quote = new StringBuffer();

	public boolean inLink = false;

	public StringBuffer linkText = new StringBuffer();

	public boolean inScript = false;

	public List<String> scripts = new ArrayList<String>();

	public boolean inStyle = false;

	public StringBuffer styleText = new StringBuffer();

	/**
	 * Starts true, like atStart and visible; all the other flags start false.
	 */
	public boolean allowText = true;

	public StringBuffer extra = new StringBuffer();

	public boolean visible = true;

	public StringBuffer output = new StringBuffer();

	/**
	 * Filled by HotelContentLoader from the flat hotel content.
	 */
	public StringBuffer title = new StringBuffer(), info = new StringBuffer(), description = new StringBuffer(),
			location = new StringBuffer(), particularities = new StringBuffer(), reception = new StringBuffer(),
			checkIn = new StringBuffer(), restaurants = new StringBuffer(), wellness = new StringBuffer(),
			services = new StringBuffer(), taxes = new StringBuffer(), activities = new StringBuffer(),
			parking = new StringBuffer(), ski = new StringBuffer(), conference = new StringBuffer();

	/**
	 * Both lists start empty, not null.
	 */
	public List<String> imageUrls = new ArrayList<String>(), paymentMethods = new ArrayList<String>();

	/**
	 * These seven flags have no initializer, so each one starts false.
	 */
	public boolean noWellness, hasTaxes, hasActivities, noPaymentInfo, hasParking, noSki, noMeetingRooms;
}
