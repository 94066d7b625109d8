/*
 * Fetches a hotel's content through the shared RequestManager, which stores it in a cache file,
 * then turns the cached JSON into display text and flags. The constructor registers the loader
 * under the operation name GetHotelContent, and requestContent stores the Context and sends the
 * request. The registered callbacks onSuccess and onError report the outcome. onSuccess parses on
 * a new thread: it fills a fresh HtmlParseState in hotelDetails, sets equipment flags on every
 * Room from CacheManager, then posts a CategoryList on EventBus with status "0". Every failure
 * path posts a CategoryList with an error status and a null list instead.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.HtmlParseState;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.model.CategoryList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.AppUtils;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

import app.http.request.RequestParams;
import app.util.AppLogger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle the update of hotel content
 */

class HotelContentLoader extends BaseCache {

	/**
	 * Shared request singleton, fetched once in the constructor; it is both the target of the
	 * request in requestContent and the object the loader registers its callbacks with.
	 */
	private RequestManager dataManager = null;
	/**
	 * Stays null until requestContent assigns it; the parsing thread in onSuccess calls getString
	 * on it for nearly every label it writes.
	 */
	private Context context = null;

	/**
	 * Parse result read by other code; onSuccess replaces it with a new HtmlParseState at the
	 * start of each run, so it only holds the complete text once the success CategoryList has been
	 * posted.
	 */
	public HtmlParseState hotelDetails = null;

	/**
	 * constructor of class
	 */
	public HotelContentLoader() {

		// The operation name has three uses: the key for the callback registration below, the
		// "operation" request parameter, and the operation argument to sendYieldRequestSimple.
		operationName = "GetHotelContent";
		// Name of the cache file the request writes and onSuccess reads back with readCacheFile;
		// both sides must use this same value.
		fileName = "hotelcontent.xml";

		dataManager = RequestManager.getInstance();
		// Registration uses the operationName assigned above, so it must stay after that
		// assignment; moving it earlier would register under the field's previous value.
		dataManager.registerCallback(operationName, this);
	}


	/**
	 * parse content after loading.
	 */
	@Override
	public void onSuccess() {


		// Parsing runs on a new thread so onSuccess returns at once; results and errors reach
		// listeners only through the EventBus posts at the end of run, never as a return value.
		Thread t = new Thread() {
			@Override
			public void run() {

				// Any JSONException thrown in this block ends parsing early and posts the error
				// CategoryList from the catch below. It can come from the JSONObject constructor
				// or from a getBoolean on a missing or non-boolean key.
				try {

					// A fresh object per run keeps text from an earlier parse from being appended
					// to again; every later append in this method goes into this instance.
					hotelDetails = new HtmlParseState();

					// context is set only in requestContent, so that method must have run before
					// onSuccess; every context.getString call below depends on it.
					String data = readCacheFile(context, fileName);

					// Logs the whole cached payload before any check, so a failed read shows up as
					// "null" in the log through string concatenation.
					AppLogger.log("parse hotel content: " + data);


					// Parsing only proceeds when four things hold: data is non-null, it is not an
					// empty JSON array, it is not an empty JSON object, and CacheManager already
					// has room categories. For example, data equal to "{}" or a null room list
					// goes straight to the error post in the else branch.
					if ((data != null) && (!data.equals("[]")) && (!data.equals("{}")) && (CacheManager.getInstance().getRoomCategories() != null)) {

						// its ok, parse data

						ArrayList<Room> roomsList = CacheManager.getInstance().getRoomCategories();

						// Throws JSONException when data is not a JSON object, for example a JSON
						// array such as "[1,2]", which sends control to the catch.
						JSONObject json = new JSONObject(data); // get object

						// room equipment
						JSONObject tmpObj = json.optJSONObject("roomequipment");
						// Without a roomequipment object the rooms keep whatever flags they
						// already had; nothing is reset here.
						if (tmpObj != null) {
							// The same equipment values are written to every room in the list;
							// there is no per-room lookup.
							for (int x = 0, limit = roomsList.size(); x < limit; x++) {

								Room room = roomsList.get(x);

								// getBoolean, unlike the opt methods, throws when a key is missing
								// or not a boolean. All nine keys must therefore be present in
								// roomequipment, or the whole parse fails with the error event.
								room.hasAc = tmpObj.getBoolean("ac"); //ac
								room.hasWakeUpCall = tmpObj.getBoolean("wakeupcall"); //wakeupcall
								room.hasWifi = tmpObj.getBoolean("wlanfree"); //wlanfree
								room.hasWifiPay = tmpObj.getBoolean("wlanpay"); //wlanpay
								room.hasToiletries = tmpObj.getBoolean("toiletrequisites"); // toiletrequisites
								room.hasDesk = tmpObj.getBoolean("desk"); // desk
								room.hasHeating = tmpObj.getBoolean("heater"); // heater
								room.hasNoSmoking = tmpObj.getBoolean("nosmoking"); // nosmoking
								room.hasWindow = tmpObj.getBoolean("window"); // window

								// Without a roomservice object, hasRoomService is left unchanged
								// on each room.
								if (tmpObj.optJSONObject("roomservice") != null) {
									// optBoolean returns false for a missing "24" key, which moves
									// on to the from/to check.
									if (tmpObj.optJSONObject("roomservice").optBoolean("24")) { // 24h roomservice
										room.hasRoomService = true;
									} else {
										// Both times equal to "00:00" mean no room service. Any
										// other pair, such as "07:00" to "22:00", sets the flag
										// true, as does a missing time, which optString reads as
										// "".
										if (tmpObj.optJSONObject("roomservice").optString("from").equals("00:00") && tmpObj.optJSONObject("roomservice").optString("to").equals("00:00")) {
											room.hasRoomService = false;
										} else {
											room.hasRoomService = true;
										}
									}
								}
							}
						}

						// load hotel images
						if (json.optJSONObject("mainimage0") != null && json.optJSONObject("mainimage0").optString("url") != null) {
							// The two main images are added to imageUrls before the numbered
							// images from the loop below.
							hotelDetails.imageUrls.add(json.optJSONObject("mainimage0").optString("url"));
						}

						if (json.optJSONObject("mainimage1") != null && json.optJSONObject("mainimage1").optString("url") != null) {
							hotelDetails.imageUrls.add(json.optJSONObject("mainimage1").optString("url"));
						}

						// Example: a payload with 38 top-level keys gives max 4, so image0 to
						// image3 are tried. With 34 keys or fewer, max is zero or negative and no
						// numbered image is read.
						for (int i = 0, max = json.length() - 34; i < max; i++) { // keys beyond the 34 fixed ones are image entries
							tmpObj = json.optJSONObject("image" + i);

							// The loop stops at the first missing index. After a gap, such as
							// image0 and image2 with no image1, only image0 is taken.
							if (tmpObj == null) {
								break;
							}

							// optString yields "" for a missing url, and the check below skips
							// that empty value.
							String url = tmpObj.optString("url");
							if (url != null && !url.equals("")) {
								hotelDetails.imageUrls.add(url);
							}
						}

						// hoteltitle
						String hotelTitle = json.optString("hotelname");
						// A name that already contains "hotel" in any case is kept as it is. The
						// non-breaking space keeps the prefix on the same line as the name.
						if (hotelTitle.toLowerCase().contains("hotel")) {
							// Example: "PARKHOTEL WEST" lowercases to contain "hotel" and is kept
							// as given. "Am Park" becomes "Hotel", a non-breaking space, then "Am
							// Park".
							hotelDetails.title.append(hotelTitle);
						} else {
							hotelDetails.title.append("Hotel\u00a0").append(hotelTitle);
						}

						// stars
						hotelDetails.info.append(context.getString(R.string.str_hotel_ausstattung_info_star)).append(json.optString("stars")).append("\n")

								// address
								.append(context.getString(R.string.str_hotel_ausstattung_info_address)).append(json.optString("street")).append(", ").append(json.optString("city")).append(", ").append(json.optString("zip")).append(", ").append(json.optString("country")).append("\n")

								// email, phone, fax, website
								.append(context.getString(R.string.str_hotel_ausstattung_info_email)).append(json.optString("email")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_phone)).append(json.optString("phone")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_fax)).append(json.optString("fax")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_web)).append(json.optString("website")).append("\n");

						// hotel description, de or en
						String key;

						// Any language other than "de", for example "fr", falls back to the
						// English key. The same key is reused for description, location and
						// particularities.
						if (AppConstants.language.equals("de")) {
							key = "de";
						} else {
							key = "en";
						} // fallback

						// A missing description, frontdesk or checkin object leaves out its text.
						if (json.optJSONObject("description") != null) {
							// optString returns "" when the chosen language entry is missing, so
							// the description text may be empty.
							hotelDetails.description.append(json.optJSONObject("description").optString(key));
						}
						// The two line breaks and the three dated lines are appended whether or
						// not a description object exists; missing dates show as empty text after
						// their labels.
						hotelDetails.description.append("\n\n")

								// construction date
								.append(context.getString(R.string.str_hotel_ausstattung_description_built)).append(json.optString("constructiondate")).append("\n")

								// full renovation
								.append(context.getString(R.string.str_hotel_ausstattung_description_full_renovation)).append(json.optString("fullrenovation")).append("\n")

								// partial renovation
								.append(context.getString(R.string.str_hotel_ausstattung_description_partial_renovation)).append(json.optString("partialrenovation")).append("\n");

						// frontdesk
						String fromTime, toTime;
						boolean isAllDay;

						if (json.optJSONObject("frontdesk") != null) {
							// optBoolean reads a missing "24h" as false.
							isAllDay = json.optJSONObject("frontdesk").optBoolean("24h");

							// From and to times are written even for a 24-hour front desk; the 24h
							// label is appended after the times rather than replacing them.
							hotelDetails.reception.append(context.getString(R.string.str_hotel_ausstattung_reception_from)).append(json.optJSONObject("frontdesk").optString("from")).append(context.getString(R.string.str_hotel_ausstattung_to)).append(json.optJSONObject("frontdesk").optString("to"));
							if (isAllDay) {
								hotelDetails.reception.append(context.getString(R.string.str_hotel_ausstattung_reception_24h));
							}
						}

						// checkin
						if (json.optJSONObject("checkin") != null) {
							// A missing from or to value appears as empty text between the labels,
							// since optString yields "".
							hotelDetails.checkIn.append(context.getString(R.string.str_hotel_ausstattung_checkin_from)).append(json.optJSONObject("checkin").optString("from")).append(context.getString(R.string.str_hotel_ausstattung_to)).append(json.optJSONObject("checkin").optString("to"));
						}

						// location
						if (json.optJSONObject("location") != null && json.optJSONObject("location").optString(key) != null) {
							// Location and particularities use the same language key chosen for
							// the description.
							hotelDetails.location.append(json.optJSONObject("location").optString(key));
						}

						// particularities
						if (json.optJSONObject("particularities") != null && json.optJSONObject("particularities").optString(key) != null) {
							hotelDetails.particularities.append(json.optJSONObject("particularities").optString(key));
						}

						// restaurants
						if (json.optJSONObject("restaurants") != null) {

							// tmpObj is reused across sections; from here on it points at the
							// current section object, not at roomequipment.
							tmpObj = json.optJSONObject("restaurants");

							// optInt reads a missing or non-numeric count as zero; opening hours
							// are shown only for a count above zero and a restaurantsopen object.
							if (tmpObj.optInt("numberofrestaurants") > 0 && tmpObj.optJSONObject("restaurantsopen") != null) {

								// fromTime and toTime are shared by the restaurant and breakfast
								// blocks and reassigned in each before use.
								fromTime = tmpObj.optJSONObject("restaurantsopen").optString("from");
								toTime = tmpObj.optJSONObject("restaurantsopen").optString("to");

								// A line is added unless both times are "00:00"; for example,
								// "00:00" to "10:30" is still listed.
								if (!fromTime.equals("00:00") || !toTime.equals("00:00")) {
									hotelDetails.restaurants.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_restaurant_open_from)).append(fromTime).append(context.getString(R.string.str_hotel_ausstattung_to)).append(toTime).append("\n");
								}
							}

							// The restaurants breakfast entry is read as an object and shown only
							// when present.
							if (tmpObj.optJSONObject("breakfast") != null) {

								// This is the breakfast entry inside restaurants; the taxes
								// section later reads its own breakfast object separately.
								fromTime = tmpObj.optJSONObject("breakfast").optString("from");
								toTime = tmpObj.optJSONObject("breakfast").optString("to");

								// Same rule as the restaurant hours: only the pair "00:00" to
								// "00:00" is left out.
								if (!fromTime.equals("00:00") || !toTime.equals("00:00")) {
									hotelDetails.restaurants.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_breakfast_open_from)).append(fromTime).append(context.getString(R.string.str_hotel_ausstattung_to)).append(toTime).append("\n");
								}
							}

							// Hotel bar, lounge bar and terrace are read as booleans; optBoolean
							// gives false for a missing key, so only true values add a bullet.
							if (tmpObj.optString("hotelbar") != null && tmpObj.optBoolean("hotelbar")) {
								hotelDetails.restaurants.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotel_bar)).append("\n");
							}

							if (tmpObj.optString("loungebar") != null && tmpObj.optBoolean("loungebar")) {
								hotelDetails.restaurants.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_lounge_bar)).append("\n");
							}

							if (tmpObj.optString("terrace") != null && tmpObj.optBoolean("terrace")) {
								hotelDetails.restaurants.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_terrace)).append("\n");
							}
						}

						// wellness , no wellness: true="Kein Wellness im Hotel"
						if (json.optJSONObject("wellness") != null) {

							tmpObj = json.optJSONObject("wellness");

							if (tmpObj.optString("nowellness") != null) {

								// Seeds the flag from the payload; when it is false, the block
								// below recomputes it from the facilities actually listed.
								hotelDetails.noWellness = tmpObj.optBoolean("nowellness");

								// Facility lines are only built when the payload says wellness is
								// offered.
								if (!hotelDetails.noWellness) {

									// Tracks whether any facility line was written, so the flag
									// can be corrected afterwards.
									boolean isOneAvailable = false;

									// Indoor pool and beauty center are objects with available,
									// from and to; the remaining wellness facilities are plain
									// booleans.
									if (tmpObj.optJSONObject("indoorpool") != null && tmpObj.optJSONObject("indoorpool").optBoolean("available")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_indoor_pool_open_from)).append(tmpObj.optJSONObject("indoorpool").optString("from")).append(context.getString(R.string.str_hotel_ausstattung_to)).append(tmpObj.optJSONObject("indoorpool").optString("to")).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optJSONObject("beautycenter") != null && tmpObj.optJSONObject("beautycenter").optBoolean("available")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_beauty_center_open_from)).append(tmpObj.optJSONObject("beautycenter").optString("from")).append(context.getString(R.string.str_hotel_ausstattung_to)).append(tmpObj.optJSONObject("beautycenter").optString("to")).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("sauna") != null && tmpObj.optBoolean("sauna")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_sauna)).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("outsidepool") != null && tmpObj.optBoolean("outsidepool")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_outsidepool)).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("solarium") != null && tmpObj.optBoolean("solarium")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_solarium)).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("whirlpool") != null && tmpObj.optBoolean("whirlpool")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_whirlpool)).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("steambath") != null && tmpObj.optBoolean("steambath")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_steambath)).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("massage") != null && tmpObj.optBoolean("massage")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_massage)).append("\n");
										isOneAvailable = true;
									}

									if (tmpObj.optString("gym") != null && tmpObj.optBoolean("gym")) {
										hotelDetails.wellness.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_gym)).append("\n");
										isOneAvailable = true;
									}

									// Example: nowellness is false but every facility is missing
									// or false. Then isOneAvailable stays false, noWellness ends
									// true, and the wellness text stays empty.
									if (isOneAvailable) {
										hotelDetails.noWellness = false;
									} else {
										hotelDetails.noWellness = true;
									}
								}
							}
						}

						// services
						if (json.optJSONObject("services") != null) {
							// pets, roomservice, wlan, lockers, laundry
							tmpObj = json.optJSONObject("services");

							// Pets text takes one of three forms: not allowed, allowed for free,
							// or allowed with a price.
							if (tmpObj.optJSONObject("pets") != null) {
								if (tmpObj.optJSONObject("pets").optBoolean("allowed")) {

									// optInt reads a missing or non-numeric amount as zero, which
									// is shown as free.
									if(tmpObj.optJSONObject("pets").optInt("amount") == 0) {
										hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_pets_allowed_free)).append("\n");
									}
									else {

										// Example: amount 5, currency "EUR", unit "night" gives
										// these parts in order: the allowed label, "5", a
										// non-breaking space, "EUR", the per label, the unit and a
										// closing ")". When the language is "de", the unit first
										// goes through AppUtils.translateToGerman.
										String unit = tmpObj.optJSONObject("pets").optString("unit");

										// translate the unit to German
										if (AppConstants.language.equals("de")) {
											unit = AppUtils.translateToGerman(unit);
										}

										hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_pets_allowed)).append(tmpObj.optJSONObject("pets").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("pets").optString("currency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append(")").append("\n");
									}
								} else {
									// Reached when a pets object exists but allowed is false or
									// missing.
									hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_pets_not_allowed)).append("\n");
								}
							}

							if (tmpObj.optJSONObject("roomservice") != null) {

								// A true "24" flag takes precedence over the from and to times.
								if (tmpObj.optJSONObject("roomservice").optBoolean("24")) { // 24h roomservice
									hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_room_service_24h)).append("\n");
								} else {
									// Both times "00:00" add no line; any other pair lists the
									// room service with its hours.
									if (tmpObj.optJSONObject("roomservice").optString("from").equals("00:00") && tmpObj.optJSONObject("roomservice").optString("to").equals("00:00")) {
									} else {
										hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_room_service)).append(tmpObj.optJSONObject("roomservice").optString("from")).append(context.getString(R.string.str_hotel_ausstattung_room_service_to)).append(tmpObj.optJSONObject("roomservice").optString("to")).append("\n");
									}
								}
							}


							// Free public WLAN is a plain boolean, while paid public WLAN is an
							// object with available, amount, currency and unit.
							if (tmpObj.optBoolean("wlanfreepublic")) {
								hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_wlan_free_public)).append("\n");
							}

							if (tmpObj.optJSONObject("wlanpaypublic") != null && tmpObj.optJSONObject("wlanpaypublic").optBoolean("available")) {
								// The unit is translated only for "de"; amount and currency are
								// written exactly as received.
								String unit = tmpObj.optJSONObject("wlanpaypublic").optString("unit");

								// translate the unit to German
								if (AppConstants.language.equals("de")) {
									unit = AppUtils.translateToGerman(unit);
								}

								hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_wlan_pay_public)).append(tmpObj.optJSONObject("wlanpaypublic").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("wlanpaypublic").optString("currency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append("\n");
							}

							if (tmpObj.optBoolean("lockers")) {
								hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_lockers)).append("\n");
							}

							// JSON keys are case-sensitive, so only a key spelled "Laundry" with a
							// capital L is matched.
							if (tmpObj.optBoolean("Laundry")) {
								hotelDetails.services.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_Laundry)).append("\n");
							}
						}


						// "Steuern: " or "Taxes"
						if (json.optJSONObject("taxes") != null) {
							// visitortax, breakfast, othertaxes
							boolean isOneAvailable = false;
							tmpObj = json.optJSONObject("taxes");

							// Each tax line follows one pattern: label, amount, non-breaking
							// space, currency, per label, then the unit, translated when the
							// language is "de".
							if (tmpObj.optJSONObject("visitortax") != null && tmpObj.optJSONObject("visitortax").optBoolean("available")) {
								String unit = tmpObj.optJSONObject("visitortax").optString("unit");

								// translate the unit to German
								if (AppConstants.language.equals("de")) {
									unit = AppUtils.translateToGerman(unit);
								}

								hotelDetails.taxes.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_visitor_tax)).append(tmpObj.optJSONObject("visitortax").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("visitortax").optString("currency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append("\n");
								isOneAvailable = true;
							}

							if (tmpObj.optJSONObject("breakfast") != null && tmpObj.optJSONObject("breakfast").optBoolean("available")) {

								String unit = tmpObj.optJSONObject("breakfast").optString("unit");

								// translate the unit to German
								if (AppConstants.language.equals("de")) {
									unit = AppUtils.translateToGerman(unit);
								}

								hotelDetails.taxes.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_breakfast)).append(tmpObj.optJSONObject("breakfast").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("breakfast").optString("currency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append("\n");

								isOneAvailable = true;
							}

							if (tmpObj.optJSONObject("othertaxes") != null && tmpObj.optJSONObject("othertaxes").optBoolean("available")) {

								String unit = tmpObj.optJSONObject("othertaxes").optString("unit");

								// translate the unit to German
								if (AppConstants.language.equals("de")) {
									unit = AppUtils.translateToGerman(unit);
								}

								// Other taxes have no fixed label; the payload's own name is
								// written, followed by a colon and a non-breaking space.
								hotelDetails.taxes.append(context.getString(R.string.str_list_bullet)).append(tmpObj.optJSONObject("othertaxes").optString("name")).append(":\u00a0").append(tmpObj.optJSONObject("othertaxes").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("othertaxes").optString("currency")).append(
										context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append("\n");
								isOneAvailable = true;
							}
							// hasTaxes is only assigned when a taxes object exists, and is true
							// when at least one of the three tax lines was written.
							hotelDetails.hasTaxes = isOneAvailable;
						}


						// Activity
						if (json.optJSONObject("activity") != null) {

							boolean isOneAvailable = false;
							//billiard, bowling, casino, dart, golfcourt9, golfcourt18,hiking, Horsebackriding, bibliotek, minigolf, tabletennis, tenniscourt, skishool, sky

							tmpObj = json.optJSONObject("activity");

							// Each activity line is its label, the distance, a non-breaking space
							// and the unit exactly as received. Unlike the price sections, these
							// units are not passed through translateToGerman.
							if (tmpObj.optJSONObject("billiard") != null && tmpObj.optJSONObject("billiard").optBoolean("available")) { // billiard
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_billiard)).append(tmpObj.optJSONObject("billiard").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("billiard").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("bowling") != null && tmpObj.optJSONObject("bowling").optBoolean("available")) {// bowling
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_bowling)).append(tmpObj.optJSONObject("bowling").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("bowling").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("casino") != null && tmpObj.optJSONObject("casino").optBoolean("available")) { // casino
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_casino)).append(tmpObj.optJSONObject("casino").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("casino").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("dart") != null && tmpObj.optJSONObject("dart").optBoolean("available")) { // dart
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_dart)).append(tmpObj.optJSONObject("dart").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("dart").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("golfcourt9") != null && tmpObj.optJSONObject("golfcourt9").optBoolean("available")) {// golfcourt9
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_golfcourt9)).append(tmpObj.optJSONObject("golfcourt9").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("golfcourt9").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("golfcourt18") != null && tmpObj.optJSONObject("golfcourt18").optBoolean("available")) {// golfcourt18
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_golfcourt18)).append(tmpObj.optJSONObject("golfcourt18").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("golfcourt18").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("hiking") != null && tmpObj.optJSONObject("hiking").optBoolean("available")) {// hiking
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hiking)).append(tmpObj.optJSONObject("hiking").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("hiking").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("Horsebackriding") != null && tmpObj.optJSONObject("Horsebackriding").optBoolean("available")) {// Horsebackriding
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_Horsebackriding)).append(tmpObj.optJSONObject("Horsebackriding").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("Horsebackriding").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("bibliotek") != null && tmpObj.optJSONObject("bibliotek").optBoolean("available")) {// bibliotek
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_bibliotek)).append(tmpObj.optJSONObject("bibliotek").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("bibliotek").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("minigolf") != null && tmpObj.optJSONObject("minigolf").optBoolean("available")) {	// minigolf
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_minigolf)).append(tmpObj.optJSONObject("minigolf").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("minigolf").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("tabletennis") != null && tmpObj.optJSONObject("tabletennis").optBoolean("available")) {// tabletennis

								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_tabletennis)).append(tmpObj.optJSONObject("tabletennis").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("tabletennis").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("tenniscourt") != null && tmpObj.optJSONObject("tenniscourt").optBoolean("available")) {// tenniscourt
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_tenniscourt)).append(tmpObj.optJSONObject("tenniscourt").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("tenniscourt").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("skishool") != null && tmpObj.optJSONObject("skishool").optBoolean("available")) { // skishool
								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skishool)).append(tmpObj.optJSONObject("skishool").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("skishool").optString("unit")).append("\n");
								isOneAvailable = true;
							}
							if (tmpObj.optJSONObject("sky") != null && tmpObj.optJSONObject("sky").optBoolean("available")) { // sky

								hotelDetails.activities.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_sky)).append(tmpObj.optJSONObject("sky").optString("distance")).append("\u00a0").append(tmpObj.optJSONObject("sky").optString("unit")).append("\n");
								isOneAvailable = true;
							}

							// Only assigned when an activity object exists; true when at least one
							// listed activity was marked available.
							hotelDetails.hasActivities = isOneAvailable;
						}


						//payment
						if (json.optJSONObject("payment") != null) {
							boolean isOneAvailable = false;
							// When noccaccepted is true, the empty branch below collects no codes,
							// so noPaymentInfo ends up true.
							tmpObj = json.optJSONObject("payment");

							// list of available payment
							if (tmpObj.optBoolean("noccaccepted")) {
							} else {
								// Codes are added as short fixed strings rather than localized
								// text, in the order of these checks.
								if (tmpObj.optJSONObject("dc") != null && tmpObj.optJSONObject("dc").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("dc");
									isOneAvailable = true;
								}
								if (tmpObj.optJSONObject("visa") != null && tmpObj.optJSONObject("visa").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("visa");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("mcec") != null && tmpObj.optJSONObject("mcec").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("mcec");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("ae") != null && tmpObj.optJSONObject("ae").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("ae");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("jcb") != null && tmpObj.optJSONObject("jcb").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("jcb");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("tc") != null && tmpObj.optJSONObject("tc").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("tc");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("pc") != null && tmpObj.optJSONObject("pc").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("pc");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("maestro") != null && tmpObj.optJSONObject("maestro").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("maestro");
									isOneAvailable = true;
								}

								if (tmpObj.optJSONObject("nocc") != null && tmpObj.optJSONObject("nocc").optBoolean("accepted")) {
									hotelDetails.paymentMethods.add("nocc");
									isOneAvailable = true;
								}
							}

							// flag missing payment info
							if (!isOneAvailable) {
								// Example: a payment object with only visa accepted gives
								// paymentMethods containing "visa" and noPaymentInfo false. An
								// empty payment object gives noPaymentInfo true.
								hotelDetails.noPaymentInfo = true;
							} else {
								hotelDetails.noPaymentInfo = false;
							}
						}

						// parking
						if (json.optJSONObject("parking") != null) {
							tmpObj = json.optJSONObject("parking");

							// Logs the raw parking object for debugging before any lines are
							// built.
							AppLogger.debug(getClass(), "parking:" + tmpObj);

							boolean isOneAvailable = false;

							// Hotel parking and the garage each need available true. If free is
							// also true, the free label is used; otherwise the price line with
							// amount, currency and per unit is written.
							if (tmpObj.optJSONObject("hotelparking") != null && tmpObj.optJSONObject("hotelparking").optBoolean("available")) {

								if (tmpObj.optJSONObject("hotelparking").optBoolean("free")) {
									hotelDetails.parking.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelparking_free)).append("\n");
								} else {

									String unit = tmpObj.optJSONObject("hotelparking").optString("unit");

									// translate the unit to German
									if (AppConstants.language.equals("de")) {
										unit = AppUtils.translateToGerman(unit);
									}

									hotelDetails.parking.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelparking)).append(tmpObj.optJSONObject("hotelparking").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("hotelparking").optString("currency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append("\n");
								}
								// Counts as available whether the parking is free or paid.
								isOneAvailable = true;
							}

							if (tmpObj.optJSONObject("hotelgarage") != null && tmpObj.optJSONObject("hotelgarage").optBoolean("available")) {
								if (tmpObj.optJSONObject("hotelgarage").optBoolean("free")) {
									hotelDetails.parking.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelgarage_free)).append("\n");
								} else {

									String unit = tmpObj.optJSONObject("hotelgarage").optString("unit");

									// translate the unit to German
									if (AppConstants.language.equals("de")) {
										unit = AppUtils.translateToGerman(unit);
									}

									hotelDetails.parking.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelgarage)).append(tmpObj.optJSONObject("hotelgarage").optString("amount")).append("\u00a0").append(tmpObj.optJSONObject("hotelgarage").optString("currency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(unit).append("\n");
								}
								isOneAvailable = true;
							}

							// Public parking and parking with cost are read as strings and
							// appended after their labels.
							if (tmpObj.optString("publicparking") != null) {
								hotelDetails.parking.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_publicparking)).append(tmpObj.optString("publicparking")).append("\n");
								isOneAvailable = true;
							}

							if (tmpObj.optString("parkingwithcost") != null) {
								hotelDetails.parking.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_parkingwithcost)).append(tmpObj.optString("parkingwithcost")).append("\n");
								isOneAvailable = true;
							}
							// hasParking is only assigned when a parking object exists.
							hotelDetails.hasParking = isOneAvailable;
						}

						//ski
						if (json.optJSONObject("ski") != null) {
							tmpObj = json.optJSONObject("ski");

							AppLogger.debug(getClass(), "ski:" + tmpObj);

							// The key read here is "noskhotel"; when it is true, no ski lines are
							// built.
							if (tmpObj.optBoolean("noskhotel")) {
								hotelDetails.noSki = true;
							} else {

								// noSki is set false before any line is added, so it stays false
								// even if no ski line follows.
								hotelDetails.noSki = false;

								if (tmpObj.optBoolean("directslopeaccess")) {
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_directslopeaccess)).append("\n");
								}
								// Slope distances by foot, car, shuttle and bus are objects with
								// distance and unit; the unit is translated only for "de".
								if (tmpObj.optJSONObject("slopesbyfoot") != null) {

									// translate the unit to German
									String unit = tmpObj.optJSONObject("slopesbyfoot").optString("unit");
									if (AppConstants.language.equals("de")) {
										unit = AppUtils.translateToGerman(unit);
									}

									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbyfoot)).append(tmpObj.optJSONObject("slopesbyfoot").optString("distance")).append("\u00a0").append(unit).append("\n");
								}
								if (tmpObj.optJSONObject("slopesbycar") != null) {

									// translate the unit to German
									String unit = tmpObj.optJSONObject("slopesbycar").optString("unit");
									if (AppConstants.language.equals("de")) {
										unit = AppUtils.translateToGerman(unit);
									}

									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbycar)).append(tmpObj.optJSONObject("slopesbycar").optString("distance")).append("\u00a0").append(unit).append("\n");
								}
								if (tmpObj.optJSONObject("slopesbyshuttle") != null) {

									// translate the unit to German
									String unit = tmpObj.optJSONObject("slopesbyshuttle").optString("unit");
									if (AppConstants.language.equals("de")) {
										unit = AppUtils.translateToGerman(unit);
									}

									// The shuttle line adds ". (" after the unit, then the
									// frequency, the per label and the payload's "per" value.
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbycar)).append(tmpObj.optJSONObject("slopesbyshuttle").optString("distance")).append("\u00a0").append(unit).append(". (").append(tmpObj.optJSONObject("slopesbyshuttle").optString("frequency")).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(tmpObj.optJSONObject("slopesbyshuttle").optString("per")).append("\n");
								}
								if (tmpObj.optJSONObject("slopesbybus") != null) {

									// translate the unit to German
									String unit = tmpObj.optJSONObject("slopesbybus").optString("unit");
									if (AppConstants.language.equals("de")) {
										unit = AppUtils.translateToGerman(unit);
									}

									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbycar)).append(tmpObj.optJSONObject("slopesbybus").optString("distance")).append("\u00a0").append(unit).append("\n");
								}

								// The remaining ski facilities are plain booleans read with
								// optBoolean, so a missing key adds nothing.
								if (tmpObj.optBoolean("skistorage")) {
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skistorage)).append("\n");
								}

								if (tmpObj.optBoolean("skishool")) {
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_ski_skishool)).append("\n");
								}

								if (tmpObj.optBoolean("skiing")) {
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skiing)).append("\n");
								}

								if (tmpObj.optBoolean("skirental")) {
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skirental)).append("\n");
								}

								if (tmpObj.optBoolean("skipasssale")) {
									hotelDetails.ski.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skipasssale)).append("\n");
								}
							}
						}

						// Konferenz
						if (json.optJSONObject("conference") != null) {

							tmpObj = json.optJSONObject("conference");

							AppLogger.debug(getClass(), "conference:" + tmpObj);

							if (tmpObj.optBoolean("nomeetingrooms")) {
								hotelDetails.noMeetingRooms = true;
							} else {
								// noMeetingRooms is false here even if the count below is empty.
								hotelDetails.noMeetingRooms = false;

								// The room count and maxOcc are written as received, separated by
								// a non-breaking space after the conference label.
								hotelDetails.conference.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_conference)).append(tmpObj.optString("numberofmeetingrooms")).append("\u00a0").append(tmpObj.optString("maxOcc")).append("\n");
							}
						}

						// Status "0" marks success. The posted list is the same roomsList whose
						// rooms received the equipment flags above.
						EventBus.getDefault().post(new CategoryList("0", roomsList));

					}
					else {
						// Reached for null data, "[]", "{}" or missing room categories;
						// subscribers receive a null list with this status.
						EventBus.getDefault().post(new CategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
					}
				}
				catch (JSONException e) {
					e.printStackTrace();

					// A JSONException posts the same status string as the empty-data branch, so
					// subscribers handle both the same way.
					EventBus.getDefault().post(new CategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
				}
			}
		};

		// run executes on the new thread after this call returns.
		t.start();
	}

	@Override
	public void onError(String errorMessage) {
		// Request errors travel as the CategoryList status with a null list. This is the same
		// event type the parsing thread posts, so one subscriber handles every outcome.
		EventBus.getDefault().post(new CategoryList(errorMessage, null));
	}


	/**
	 * request content from server to cache
	 * @param context requester
	 */
	public void requestContent(Context context) {

		// Stored for the parsing thread; if this method is called more than once, only the latest
		// Context is kept.
		this.context = context;

		// Request parameters for the call. The hotel id, username and passwort values come from
		// AppConstants fields named as they stand.
		RequestParams params = new RequestParams();

		params.put("hotelid", AppConstants.YHI);
		params.put("username", AppConstants.YBN);
		params.put("passwort", AppConstants.YKW);
		// The operation parameter repeats operationName, matching the name the loader registered
		// its callbacks under.
		params.put("operation", operationName);

		// The response is written to fileName by the request manager; onSuccess is then called
		// through the registration made in the constructor.
		dataManager.sendYieldRequestSimple(context, AppConstants.YCU, operationName, params, fileName);
	}
}
