/*
 * Requests the hotel's content from the server, then parses the cached JSON response on a
 * background thread. The result is a list of Room objects plus text buffers, string lists and
 * flags on an HtmlParseState. requestHotelContent must run first, because it stores the Context
 * that the later parse uses to read the cache file and resolve string resources. The instance
 * registers itself with RequestManager under its operation name. onSuccess and onError, which
 * override BaseCache, each end by posting a HotelRoomList on the default EventBus. On success it
 * carries "0" and the rooms; otherwise it carries an error code and null. The public rooms and
 * hotelInfo fields are rebuilt on each parse, so readers should use them after that event arrives.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.HtmlParseState;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.model.HotelRoomList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.AppUtils;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

import app.util.AppLogger;
import app.http.request.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the GetHotelContent response into the hotelcontent.xml cache and turns it into a room list
 * and display text held in hotelInfo. Results are announced as HotelRoomList events.
 */
class HotelContentParser extends BaseCache {

    /**
     * Shared instance taken in the constructor. It receives this object as the registered callback
     * for operationName, and requestHotelContent sends the request through it.
     */
    private RequestManager requestManager = null;
    /**
     * Null until requestHotelContent runs. onSuccess uses it to read the cache file and for every
     * getString call, so it must be set before a success arrives.
     */
    private Context context = null;
    /**
     * Replaced by a new list on each response that is not treated as empty, with one Room per key
     * of the rooms object. An empty response leaves the previous list in place. The same list
     * object is handed to the success event, not a copy.
     */
    public ArrayList < Room > rooms;

    /**
     * operationName and fileName are inherited from BaseCache and set before registering. This way
     * the registration key, the request's operation parameter and the file that onSuccess reads
     * all use the same values.
     */
    public HotelContentParser() {

        operationName = "GetHotelContent";
        fileName = "hotelcontent.xml";

        // Registration happens once per instance, in the constructor. Each new HotelContentParser
        // registers itself again under the same operation name.
        requestManager = RequestManager.getInstance();
        requestManager.registerCallback(operationName, this);

    }

    /**
     * Holds all parsed display data. A fresh HtmlParseState is created at the start of each
     * onSuccess run and then filled step by step on the worker thread, so its contents are
     * complete only once that run posts its event.
     */
    public HtmlParseState hotelInfo = null;

    /**
     * The context is kept for the later parse, which needs it to read the cache file and resolve
     * string resources. It must be set before onSuccess runs.
     */
    public void requestHotelContent(Context context) {
        this.context = context;
        // A new parameter set is built per call, so nothing carries over between requests.
        RequestParams params = new RequestParams();

        // The hotel id, user name and password come from AppConstants. The operation parameter
        // repeats operationName so that the response matches the registered callback.
        params.put("hotelid", AppConstants.YHI);

        params.put("username", AppConstants.YBN);
        params.put("passwort", AppConstants.YKW);
        params.put("operation", operationName);

        // The response is stored under fileName, which onSuccess reads back.
        requestManager.sendYieldRequestSimple(context, AppConstants.YCU,
                operationName, params, fileName);
    }

    @Override
    public void onSuccess() {

        // Parsing runs on a new plain thread rather than on the caller's thread, so results reach
        // listeners only through EventBus posts. Each call starts another thread that writes the
        // same hotelInfo and rooms fields.
        new Thread() {

            @Override
            public void run() {

                // Only JSONException is caught around the whole parse. The JSONObject constructor
                // below throws it when the cached text is not a JSON object, and that case is
                // reported as ERROR_CACHE_FILE_WRITE_READ_FAILED.
                try {

                    // Created before the empty check. Even an ERROR_SERVER result therefore leaves
                    // hotelInfo as a fresh, unfilled state instead of the previous parse's data.
                    hotelInfo = new HtmlParseState();

                    String content = readCacheFile(context, fileName);

                    // Logs the whole cached text before it is checked or parsed.
                    AppLogger.info("parse hotel content: " + content.toString());

                    // These are exact string matches. A padded text such as "{ }" is not caught
                    // here: it parses as an empty object and yields a "0" event with an empty room
                    // list.
                    if (TextUtils.isEmpty(content) || content.equals("[]") || content.equals("{}")) {

                        EventBus.getDefault().post(
                                new HotelRoomList("ERROR_SERVER", null));
                    } else {

                        // Any language other than de falls back to en; for example, "fr" gives
                        // "en". The chosen value is the key read inside the description, location,
                        // particularities and advantage objects.
                        String lang = AppConstants.language.equals("de") ? "de" : "en";

                        // A new list is made for every non-empty response, so rooms from an
                        // earlier parse are never mixed in.
                        rooms = new ArrayList < > ();

                        // The root must be a JSON object. An array or plain text throws here and
                        // ends the run with the cache-file error event.
                        JSONObject r = new JSONObject(content);

                        // rooms

                        JSONObject jsonrooms = r.optJSONObject("rooms");

                        // A missing rooms entry, or one that is not an object, leaves the list
                        // empty. The success event is still posted with that empty list.
                        if (jsonrooms != null) {

                            // Rooms are added in the object's key iteration order. Each Room is
                            // built from its key and the nested value; optJSONObject passes null
                            // when that value is not an object.
                            Iterator < String > keys = jsonrooms.keys();

                            while (keys.hasNext()) {

                                String key = keys.next();

                                Room room = new Room(key,
                                        jsonrooms.optJSONObject(key));

                                rooms.add(room);
                            }
                        }


                        // hotel

                        JSONObject hotel = r.optJSONObject("hotel");

                        // Every section below reads from the hotel object. When it is missing,
                        // hotelInfo keeps its initial state and only the room list reaches the
                        // event.
                        if (hotel != null) {

                            // hotel-pictures

                            JSONObject pics = hotel.optJSONObject("hotel_pictures");

                            // The summer, winter and additional picture lists are each optional
                            // and independent; a missing list just adds no tags.
                            if (pics != null) {

                                // Each array entry is an object keyed by size bucket, and only the
                                // bucket for the current screen width is used.
                                JSONArray a1 = pics.optJSONArray("summer_picture");

                                if (a1 != null) {

                                    int cnt = a1.length();

                                    for (int i = 0; i < cnt; i++) {

                                        // optJSONObject returns null for an element that is not an
                                        // object, and such elements are skipped.
                                        JSONObject hp = a1.optJSONObject(i);

                                        // Logs the bucket key once per summer picture.
                                        AppLogger.verbose("Utils.getImageSize(): " + AppUtils.getScreenWidthBucket());

                                        if (hp != null) {

                                            // Entries lacking the current bucket key are skipped,
                                            // so the tag count can be lower than the array length.
                                            JSONObject hpp = hp.optJSONObject(AppUtils.getScreenWidthBucket());

                                            if (hpp != null) {

                                                // A bucket object without path still adds an empty
                                                // string to tags.
                                                String url = hpp.optString("path", "");

                                                hotelInfo.tags.add(url);
                                            }
                                        }
                                    }
                                }

                                // Winter pictures follow the same bucket rules. They are appended
                                // after the summer ones to the same list, so tags holds summer,
                                // then winter, then additional images.
                                JSONArray a2 = pics.optJSONArray("winter_picture");

                                if (a2 != null) {

                                    int cnt = a2.length();

                                    for (int i = 0; i < cnt; i++) {

                                        JSONObject hp = a2.optJSONObject(i);

                                        if (hp != null) {

                                            JSONObject hpp = hp.optJSONObject(AppUtils.getScreenWidthBucket());

                                            if (hpp != null) {

                                                String url = hpp.optString("path", "");

                                                hotelInfo.tags.add(url);
                                            }
                                        }
                                    }
                                }

                                // Additional pictures are appended last, under the same skip
                                // rules.
                                JSONArray a3 = pics.optJSONArray("additional_hotel_pictures");

                                if (a3 != null) {

                                    int cnt = a3.length();

                                    for (int i = 0; i < cnt; i++) {

                                        JSONObject hp = a3.optJSONObject(i);

                                        if (hp != null) {

                                            JSONObject hpp = hp.optJSONObject(AppUtils.getScreenWidthBucket());

                                            if (hpp != null) {

                                                String url = hpp.optString("path", "");

                                                hotelInfo.tags.add(url);
                                            }
                                        }
                                    }
                                }
                            }

                            // master-data

                            JSONObject masterdata = hotel.optJSONObject("master_data");

                            // Master data fills two buffers: body gets only the address addendum,
                            // and header gets the labelled contact block.
                            if (masterdata != null) {

                                // optString yields an empty string for a missing key, so body
                                // stays empty when there is no addendum.
                                hotelInfo.body.append(masterdata.optString("adress_addendum"));

                                // Builds six newline-terminated lines: stars, address, e-mail,
                                // phone, fax and website, each after its string resource label.
                                // The address line joins address, city, zip and country with ", ".
                                // For example, address A, city B, zip C and country D give "A, B,
                                // C, D". A missing field leaves its label followed by nothing.
                                hotelInfo.header.append(context.getString(R.string.str_hotel_ausstattung_info_star)).append(masterdata.optString("stars")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_address)).append(masterdata.optString("address")).append(", ").append(masterdata.optString("city")).append(", ").append(masterdata.optString("zip")).append(", ").append(masterdata.optString("country")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_email)).append(masterdata.optString("front_desk_e-mail")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_phone)).append(masterdata.optString("phone_number")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_fax)).append(masterdata.optString("fax_number")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_info_web)).append(masterdata.optString("website")).append("\n");
                            }

                            // general-hotel

                            JSONObject general_hotel = hotel.optJSONObject("general_hotel");

                            if (general_hotel != null) {

                                // The localized description goes into footer first, and the
                                // hotel_properties block later appends construction and renovation
                                // lines after it. Without a description object only those lines show.
                                JSONObject description = general_hotel.optJSONObject("description");

                                if (description != null) {

                                    // The text goes in first, so the construction and renovation
                                    // lines appended later follow it in footer.
                                    hotelInfo.footer.append(description.optString(lang));
                                }

                                // location fills tableText with the localized text only; no label
                                // is added.
                                JSONObject location = general_hotel.optJSONObject("location");

                                if (location != null) {

                                    if (location.optString(lang) != null) {

                                        // The localized location text is appended as given, with
                                        // no trailing newline.
                                        hotelInfo.tableText.append(location.optString(lang));
                                    }
                                }

                                // particularities fills listItem, and the advantages list below is
                                // attached only inside this branch.
                                JSONObject particularities = general_hotel.optJSONObject("particularities");

                                if (particularities != null) {

                                    if (particularities.optString(lang) != null) {

                                        // The localized particularities text starts listItem, and
                                        // any advantages follow it.
                                        hotelInfo.listItem.append(particularities.optString(lang));

                                        // Advantages_2 is read from the hotel object, not from
                                        // general_hotel. It is consulted only when a
                                        // particularities object exists.
                                        JSONObject advantages_2 = hotel.optJSONObject("Advantages_2");

                                        if (advantages_2 != null) {

                                            JSONArray a = advantages_2.optJSONArray("Advantages");

                                            if (a != null) {

                                                int cnt = a.length();

                                                for (int i = 0; i < cnt; i++) {

                                                    // The blank line is added inside the loop at the
                                                    // first index, so an empty Advantages array adds
                                                    // nothing. For two entries the result is the
                                                    // particularities text, a blank line, then two
                                                    // bullet lines, each ending in a newline.
                                                    if (i == 0) {

                                                        hotelInfo.listItem.append("\n\n");
                                                    }

                                                    JSONObject advantage = a.optJSONObject(i);

                                                    // Each advantage becomes one bullet line holding its
                                                    // localized text.
                                                    hotelInfo.listItem.append(context.getString(R.string.str_list_bullet)).append(advantage.optString(lang)).append("\n");
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // hotel-properties

                            JSONObject hotel_properties = hotel.optJSONObject("hotel_properties");

                            if (hotel_properties != null) {

                                // Starts with a blank line so that the construction and renovation
                                // block is set apart from any description already in footer. It
                                // adds three labelled lines: construction year, last full
                                // renovation and last partial renovation. Missing values leave a
                                // label with nothing after it.
                                hotelInfo.footer.append("\n\n").append(context.getString(R.string.str_hotel_ausstattung_description_built)).append(hotel_properties.optString("year_of_construction")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_description_full_renovation)).append(hotel_properties.optString("last_complete_renovation")).append("\n").append(context.getString(R.string.str_hotel_ausstattung_description_partial_renovation)).append(hotel_properties.optString("last_partial_renovation")).append("\n");

                                // Only the exact string "1" counts as a 24-hour reception. Values
                                // such as "true" or "yes" do not.
                                boolean is24h = hotel_properties.optString("reception_24h").equals("1");

                                // The from/to hour and minute values come from reception_open
                                // entry "1" only. Other keys in reception_open are ignored, and
                                // without that entry and its from and to no times are shown.
                                JSONObject reception_open = hotel_properties.optJSONObject("reception_open");

                                // Guards against a missing reception_open object before entry "1"
                                // is read.
                                JSONObject _1 = reception_open != null ? reception_open.optJSONObject("1") : null;

                                if (_1 != null && _1.optJSONObject("from") != null && _1.optJSONObject("to") != null) {

                                    // For example, from hour 7, from minutes 30, to hour 22 and to
                                    // minutes 00 give the from label, then "7 - 30", then the to
                                    // label, then "22 - 00". Hour and minutes are joined with " -
                                    // ".
                                    String t1 = _1.optJSONObject("from").optString("hour");

                                    String t2 = _1.optJSONObject("from").optString("minutes");

                                    String t3 = _1.optJSONObject("to").optString("hour");

                                    String t4 = _1.optJSONObject("to").optString("minutes");


                                    hotelInfo.caption
                                            .append(context.getString(R.string.str_hotel_ausstattung_reception_from))
                                            .append(t1)
                                            .append(" - ")
                                            .append(t2)
                                            .append(context.getString(R.string.str_hotel_ausstattung_to))
                                            .append(t3)
                                            .append(" - ")
                                            .append(t4);
                                }

                                // Appended after any from/to text, so caption can hold both the
                                // times and the 24-hour note. With neither present, caption stays
                                // empty.
                                if (is24h) {

                                    hotelInfo.caption.append(context.getString(R.string.str_hotel_ausstattung_reception_24h));
                                }

                                // Only the first element of the checkin array is used. An empty or
                                // missing array adds no check-in text.
                                JSONArray arr = hotel_properties.optJSONArray("checkin");

                                if (arr != null && arr.length() > 0) {

                                    // The start value is shown as given. Only the end is padded
                                    // below.
                                    String checkin1 = arr.optJSONObject(0).optString("start");

                                    String checkin2 = arr.optJSONObject(0).optString("end");
                                
                                    // A numeric end is zero-padded; an empty or non-numeric end is
                                    // shown as given, as the start is.
                                    try {

                                        // Integer.valueOf with "%02d" turns "9" into "09" and
                                        // leaves "14" as "14". An empty string throws
                                        // NumberFormatException, which is caught so the raw value
                                        // is kept.
                                        checkin2 = String.format("%02d", Integer.valueOf(checkin2));

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }

                                    // For example, start "14" and end "9" give the from label,
                                    // "14:00", the to label, then "09:00". The ":00" suffix is
                                    // fixed, so the values are treated as whole hours.
                                    hotelInfo.cellText
                                            .append(context.getString(R.string.str_hotel_ausstattung_checkin_from))
                                            .append(checkin1).append(":00")
                                            .append(context.getString(R.string.str_hotel_ausstattung_to))
                                            .append(checkin2).append(":00");
                                }

                                // Checkout follows the same shape as check-in but goes into
                                // rowText, again using only the first array element.
                                JSONArray arr2 = hotel_properties.optJSONArray("checkout");

                                if (arr2 != null && arr2.length() > 0) {

                                    String checkout1 = arr2.optJSONObject(0).optString("start");

                                    String checkout2 = arr2.optJSONObject(0).optString("end");

                                    try {

                                        // Same padding as the check-in end: "8" becomes "08", and
                                        // non-numeric text is kept as given.
                                        checkout2 = String.format("%02d", Integer.valueOf(checkout2));

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }

                                    // Built like the check-in line: start plus ":00", the to
                                    // label, then the padded end plus ":00".
                                    hotelInfo.rowText
                                            .append(context.getString(R.string.str_hotel_ausstattung_checkin_from))
                                            .append(checkout1)
                                            .append(":00")
                                            .append(context.getString(R.string.str_hotel_ausstattung_to))
                                            .append(checkout2).append(":00");
                                }
                            }

                            // gastronomy

                            JSONObject gastronomy = hotel.optJSONObject("gastronomy");

                            // Restaurants, breakfast, bar and lounge are all handled inside this
                            // block. None of them appears when the hotel has no gastronomy object,
                            // even if a breakfast object exists.
                            if (gastronomy != null) {

                                String num_of_rest = gastronomy.optString("number_of_restaurants");

                                // An empty or non-numeric restaurant count skips only the
                                // restaurant line and its opening hours. This catch closes before
                                // the breakfast step, so breakfast, bar and lounge still run.
                                try {

                                    int numOfRest = Integer.valueOf(num_of_rest);

                                    // A count of zero or less adds no restaurant line and skips
                                    // the opening hours too.
                                    if (numOfRest > 0) {

                                        // For example, a count of "2" gives a bullet, the
                                        // restaurants label, then ": 2", with no trailing newline.
                                        // The newline comes from the opening-hours text that
                                        // follows.
                                        hotelInfo.pageText
                                                .append(context.getString(R.string.str_list_bullet))
                                                .append(context.getString(R.string.str_hotel_ausstattung_restaurants))
                                                .append(": ").append(num_of_rest);

                                        JSONObject open = gastronomy.optJSONObject("open");

                                        if (open != null) {

                                            // Only opening entry "1" is read, and any other keys
                                            // in open are ignored.
                                            JSONObject _1 = open.optJSONObject("1");

                                            if (_1 != null) {

                                                JSONObject _2 = _1.optJSONObject("from");

                                                if (_2 != null) {

                                                    String from_hour = _2.optString("hour");

                                                    String from_minutes = _2.optString("minutes");

                                                    // For example, hour "11" and minutes "30" start a
                                                    // new line with the open-from label and "11:30".
                                                    // Unlike the reception times, these use ":" with no
                                                    // padding.
                                                    hotelInfo.pageText
                                                            .append("\n")
                                                            .append(context.getString(R.string.str_hotel_ausstattung_restaurant_open_from))
                                                            .append(from_hour).append(":").append(from_minutes);
                                                }

                                                // from and to are independent, so either can appear
                                                // without the other.
                                                JSONObject _3 = _1.optJSONObject("to");

                                                if (_3 != null) {

                                                    String to_hour = _3.optString("hour");

                                                    String to_minutes = _3.optString("minutes");

                                                    // The closing time ends with a blank line, which
                                                    // separates restaurants from the breakfast bullet.
                                                    // Without a to entry, no newline closes the
                                                    // restaurant text.
                                                    hotelInfo.pageText
                                                            .append(context.getString(R.string.str_hotel_ausstattung_to))
                                                            .append(to_hour).append(":").append(to_minutes)
                                                            .append("\n")
                                                            .append("\n");
                                                }
                                            }
                                        }
                                    }

                                } catch (NumberFormatException e) {

                                    e.printStackTrace();
                                }

                                // breakfast

                                JSONObject breakfast = hotel.optJSONObject("breakfast");

                                if (breakfast != null) {

                                    // The comparison ignores case, so "Yes" and "YES" both match.
                                    // Any other value adds no breakfast text at all.
                                    if (breakfast.optString("breakfast").toLowerCase().equals("yes")) {

                                        hotelInfo.pageText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_breakfast));

                                        String price = breakfast.optString("price");

                                        // An empty price adds nothing after the breakfast label.
                                        if (!TextUtils.isEmpty(price)) {

                                            // This is an exact string match: "0" shows the free
                                            // text, while "0.00" falls to the else branch and
                                            // shows "(0.00 EUR)".
                                            if (price.equals("0")) {

                                                hotelInfo.pageText.append(context.getString(R.string.str_book_free));
                                            } else {

                                                // Any other price is shown in parentheses with a
                                                // fixed EUR suffix; for example, "12" gives "(12
                                                // EUR)".
                                                hotelInfo.pageText.append("(").append(price).append(" EUR)");
                                            }
                                        }

                                        // Only the first element of the gastronomy breakfast array
                                        // supplies the hours.
                                        JSONArray arr = gastronomy.optJSONArray("breakfast");

                                        if (arr != null && arr.length() > 0) {

                                            JSONObject b_open = arr.optJSONObject(0);

                                            String b_open_from = b_open.optString("start");

                                            String b_open_to = b_open.optString("end");

                                            // A start or end of "0" is treated as having no hours.
                                            // Only a newline is added to close the breakfast line.
                                            if (b_open_from.equals("0") || b_open_to.equals("0")) {

                                                hotelInfo.pageText.append("\n");

                                            } else {

                                                // For example, start "7" and end "10" give a new
                                                // line with a bullet, the open-from label, "7:00",
                                                // the to label, "10:00", then a newline.
                                                hotelInfo.pageText
                                                        .append("\n")
                                                        .append(context.getString(R.string.str_list_bullet))
                                                        .append(context.getString(R.string.str_hotel_ausstattung_breakfast_open_from))
                                                        .append(b_open_from).append(":00")
                                                        .append(context.getString(R.string.str_hotel_ausstattung_to))
                                                        .append(b_open_to)
                                                        .append(":00")
                                                        .append("\n");
                                            }

                                        } else {

                                            // Without an hours array, a newline still closes the
                                            // breakfast line so that the next bullet starts on its
                                            // own line.
                                            hotelInfo.pageText.append("\n");
                                        }
                                    }
                                }

                                String bar = gastronomy.optString("hotelbar");

                                // The empty check skips the parse for a missing key. Non-numeric
                                // text still reaches Integer.valueOf and is caught.
                                if (!TextUtils.isEmpty(bar)) {

                                    try {

                                        int n_bar = Integer.valueOf(bar);

                                        // Any positive count adds one bullet line without the
                                        // number; for example, "3" gives a single hotel-bar line.
                                        if (n_bar > 0) {

                                            hotelInfo.pageText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotel_bar)).append("\n");
                                        }

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }
                                }

                                String lounge = gastronomy.optString("lounge");

                                // Same rules as the bar: an empty value is skipped, a positive
                                // number adds one bullet, and non-numeric text is caught.
                                if (!TextUtils.isEmpty(lounge)) {

                                    try {

                                        int n_lounge = Integer.valueOf(lounge);

                                        if (n_lounge > 0) {

                                            hotelInfo.pageText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_lounge_bar)).append("\n");
                                        }

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }
                                }
                            }
                            // pets

                            JSONObject pets = hotel.optJSONObject("pets");

                            // Pet lines go into buffer ahead of the equipment lines below, which
                            // share that buffer.
                            if (pets != null) {

                                String pets_allowed = pets.optString("pets_allowed");

                                // Only the exact string "1" allows pets. Other values add nothing.
                                if ("1".equals(pets_allowed)) {

                                    String price = pets.optString("price");

                                    // An empty or non-numeric price throws here and is caught, so
                                    // no pet line is added at all.
                                    try {

                                        int _price = Integer.valueOf(price);

                                        // A price of zero shows the free text. Any other number,
                                        // including a negative one, takes the priced branch.
                                        if (_price == 0) { // gratis

                                            hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_pets_allowed_free)).append("\n");
                                        } else { // not free

                                            String t = pets.optString("price_type");

                                            // The price type is passed through
                                            // AppUtils.translateToGerman only when the app
                                            // language is de; otherwise it is shown as received.
                                            t = AppConstants.language.equals("de") ? AppUtils.translateToGerman(t) : t;

                                            // For example, price "10" and price type T give a
                                            // bullet, the pets-allowed label, "10", the per label,
                                            // "T" and ")" on one line. The closing parenthesis is
                                            // added here after the type.
                                            hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_pets_allowed)).append(price).append(context.getString(R.string.str_hotel_ausstattung_pro)).append(t).append(")").append("\n");
                                        }

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }
                                }
                            }

                            // hotel-outfit-and-services

                            JSONObject hotel_outfit_and_services = hotel.optJSONObject("hotel_outfit_and_services");

                            // Each service whose value is exactly "1" adds one bullet line to
                            // buffer. The order is fixed by the code, not by the JSON: lift,
                            // playground, children space, lobby, luggage room, safe, TV room,
                            // reading room, shoe cleaning, laundry, then bike rental.
                            if (hotel_outfit_and_services != null) {

                                if ("1".equals(hotel_outfit_and_services.optString("lift"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_lift)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("playground"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_playground)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("children_space_in_hotel"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_child_playground)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("lobby"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_child_lobby)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("luggage_room"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_luggage_room)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("hotel_safe"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_lockers)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("tv_room"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_tv_room)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("reading_room"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_reading_room)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("shoe-cleaning-maschine"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_shoe_cleaning_machine)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("laundry-service"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_Laundry)).append("\n");
                                }

                                if ("1".equals(hotel_outfit_and_services.optString("bike-rental"))) {

                                    hotelInfo.buffer.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_bike_rental)).append("\n");
                                }
                            }

                            // wellness

                            JSONObject wellness = hotel.optJSONObject("wellness");

                            // atStart ends up true when no wellness facility is listed. When there
                            // is no wellness object, it keeps whatever value HtmlParseState starts
                            // with.
                            if (wellness != null) {

                                String noWell = wellness.optString("no_wellness_offering");

                                // An explicit no_wellness_offering of "1" sets the flag and skips
                                // every facility check below.
                                hotelInfo.atStart = noWell.equals("1");

                                // Set by each facility that adds a line to content, and used at
                                // the end to recompute atStart.
                                boolean hasWell = false;

                                if (!hotelInfo.atStart) {

                                    if (wellness.optString("indoor_pool") != null) {

                                        if (wellness.optString("indoorpool").equals("1")) {

                                            // Only the first opening entry is read. Its start and
                                            // end are inserted as given, without the ":00" suffix
                                            // used for check-in and breakfast.
                                            JSONArray arr = wellness.optJSONArray("indoor_pool_open");

                                            if (arr != null && arr.length() > 0) {

                                                JSONObject open = arr.optJSONObject(0);

                                                if (open != null) {

                                                    hotelInfo.content
                                                            .append(context.getString(R.string.str_list_bullet))
                                                            .append(context.getString(R.string.str_hotel_ausstattung_indoor_pool_open_from))
                                                            .append(open.optString("start"))
                                                            .append(context.getString(R.string.str_hotel_ausstattung_to))
                                                            .append(open.optString("end"))
                                                            .append("\n");

                                                    // A pool marked available counts as an offering only
                                                    // when an opening entry exists, because hasWell is
                                                    // set inside this inner branch.
                                                    hasWell = true;
                                                }
                                            }
                                        }
                                    }

                                    if (wellness.optString("beautiy_center") != null) {

                                        // The beauty-centre flag is read under the key
                                        // beautiy_center, while its hours come from
                                        // beauty_center_open.
                                        if (wellness.optString("beautiy_center").equals("1")) {

                                            JSONArray arr2 = wellness.optJSONArray("beauty_center_open");

                                            if (arr2 != null && arr2.length() > 0) {

                                                JSONObject open2 = arr2.optJSONObject(0);

                                                if (open2 != null) {

                                                    hotelInfo.content
                                                            .append(context.getString(R.string.str_list_bullet))
                                                            .append(context.getString(R.string.str_hotel_ausstattung_beauty_center_open_from))
                                                            .append(open2.optString("start"))
                                                            .append(context.getString(R.string.str_hotel_ausstattung_to))
                                                            .append(open2.optString("end"))
                                                            .append("\n");

                                                    // As with the pool, the beauty centre counts only
                                                    // when it has an opening entry.
                                                    hasWell = true;
                                                }
                                            }
                                        }
                                    }

                                    if (wellness.optString("sauna") != null) {

                                        // Sauna, outdoor pool, solarium, whirlpool, steam bath,
                                        // massages and fitness room each need exactly "1". Each
                                        // adds a bullet line without hours and marks an offering.
                                        if (wellness.optString("sauna").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_sauna))
                                                    .append("\n");
                                        }
                                    }

                                    if (wellness.optString("outdoor_pool") != null) {

                                        if (wellness.optString("outdoor_pool").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_outsidepool))
                                                    .append("\n");
                                        }
                                    }

                                    if (wellness.optString("solarium") != null) {

                                        if (wellness.optString("solarium").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_solarium))
                                                    .append("\n");
                                        }
                                    }

                                    if (wellness.optString("whirlpool") != null) {

                                        if (wellness.optString("whirlpool").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_whirlpool))
                                                    .append("\n");
                                        }
                                    }

                                    if (wellness.optString("steambath") != null) {

                                        if (wellness.optString("steambath").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_steambath))
                                                    .append("\n");
                                        }
                                    }

                                    if (wellness.optString("massages") != null) {

                                        if (wellness.optString("massages").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_massage))
                                                    .append("\n");
                                        }
                                    }

                                    if (wellness.optString("fitnessroom") != null) {

                                        if (wellness.optString("fitnessroom").equals("1")) {

                                            hasWell = true;

                                            hotelInfo.content
                                                    .append(context.getString(R.string.str_list_bullet))
                                                    .append(context.getString(R.string.str_hotel_ausstattung_gym))
                                                    .append("\n");
                                        }
                                    }

                                    // If nothing was added, atStart becomes true even though
                                    // no_wellness_offering was not "1". A wellness object with
                                    // every flag off is therefore shown the same way as an
                                    // explicit no-wellness flag.
                                    hotelInfo.atStart = hasWell ? false : true;
                                }
                            }

                            //payment_types

                            if (hotel.optJSONObject("payment_types") != null) {

                                // Payment support is collected as short codes in scripts, not as
                                // text.
                                JSONObject payment_types = hotel.optJSONObject("payment_types");

                                boolean hasPayment = false;

                                // optBoolean yields true only for a JSON true or the string
                                // "true". A missing key, or a value such as "1", yields false and
                                // lets the card checks run.
                                Boolean noCCAccepted = payment_types.optBoolean("no_cc_accepted");

                                if (!noCCAccepted) {

                                    // Each type whose value is exactly "1" adds one code, always
                                    // in this order: dc, visa, mcec, ae, jcb, tc, pc, maestro,
                                    // then nocc.
                                    if (payment_types.optString("diners_club") != null) {
                                        if (payment_types.optString("diners_club").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("dc");
                                        }
                                    }

                                    if (payment_types.optString("visa") != null) {
                                        if (payment_types.optString("visa").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("visa");
                                        }
                                    }

                                    if (payment_types.optString("eurocard/mastercard") != null) {
                                        if (payment_types.optString("eurocard/mastercard").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("mcec");
                                        }
                                    }

                                    if (payment_types.optString("american_express") != null) {
                                        if (payment_types.optString("american_express").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("ae");
                                        }
                                    }

                                    if (payment_types.optString("japan_credit_bureau") != null) {
                                        if (payment_types.optString("japan_credit_bureau").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("jcb");
                                        }
                                    }

                                    if (payment_types.optString("travellers_checques") != null) {
                                        if (payment_types.optString("travellers_checques").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("tc");
                                        }
                                    }

                                    if (payment_types.optString("postcard") != null) {
                                        if (payment_types.optString("postcard").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("pc");
                                        }
                                    }

                                    if (payment_types.optString("maestro") != null) {
                                        if (payment_types.optString("maestro").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("maestro");
                                        }
                                    }

                                    if (payment_types.optString("reservation_without_cc") != null) {
                                        if (payment_types.optString("reservation_without_cc").equals("1")) {
                                            hasPayment = true;
                                            hotelInfo.scripts.add("nocc");
                                        }
                                    }
                                }

                                // inScript is true when no code was added, which covers both
                                // no_cc_accepted and an object with every type switched off.
                                hotelInfo.inScript = hasPayment ? false : true;
                            }

                            // parking

                            if (hotel.optJSONObject("parking") != null) {
                                // Parking text goes into styleText, and inStyle records whether
                                // any parking line was written.
                                JSONObject parking = hotel.optJSONObject("parking");

                                AppLogger.debug(getClass(), "parking:" + parking);

                                boolean hasParking = false;

                                if (parking.optString("parking_available") != null) {

                                    // The comparison ignores case, as for breakfast. Only then is
                                    // the price parsed.
                                    if (parking.optString("parking_available").toLowerCase().equals("yes")) {

                                        String price = parking.optString("price");

                                        try {

                                            // Positive prices show the amount with type. Zero or
                                            // negative prices show the free text. For example,
                                            // price "5" and type T give a bullet, the parking
                                            // label, "5", a non-breaking space, "EUR", the per
                                            // label, then T.
                                            int _price = Integer.valueOf(price);

                                            if (_price > 0) {

                                                String t = parking.optString("price_type");

                                                // The price type is translated for de in the same
                                                // way as the pet price type.
                                                t = AppConstants.language.equals("de") ? AppUtils.translateToGerman(t) : t;

                                                // The non-breaking space keeps the amount and the
                                                // currency on the same line when the text wraps.
                                                hotelInfo.styleText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelparking)).append(price).append("\u00A0").append("EUR").append(context.getString(R.string.str_hotel_ausstattung_pro)).append(t).append("\n");
                                            
                                            } else {
                                                    
                                                hotelInfo.styleText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelparking_free)).append("\n");
                                            }

                                            // Reached only after a successful parse, so a
                                            // non-numeric price leaves hasParking unchanged by
                                            // this step.
                                            hasParking = true;

                                        } catch (NumberFormatException e) {

                                            // An empty or non-numeric parking price adds no line
                                            // here.
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The label is followed by the raw hotel_garage value. For a
                                // missing key, optString yields an empty string, so the line then
                                // carries the label alone.
                                if (parking.optString("hotel_garage") != null) {
                                    
                                    hotelInfo.styleText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_hotelgarage)).append(parking.optString("hotel_garage")).append("\n");

                                    hasParking = true;
                                }

                                // Public parking follows the same pattern: a label followed by the
                                // raw public_parking value.
                                if (parking.optString("public_parking") != null) {
                                    
                                    hotelInfo.styleText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_publicparking)).append(parking.optString("public_parking")).append("\n");

                                    hasParking = true;
                                }

                                // Paid parking follows the same pattern: a label followed by the
                                // raw parking_with_cost value.
                                if (parking.optString("parking_with_cost") != null) {

                                    hotelInfo.styleText.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_parkingwithcost)).append(parking.optString("parking_with_cost")).append("\n");

                                    hasParking = true;
                                }

                                // Set only when a parking object exists. Otherwise inStyle keeps
                                // HtmlParseState's initial value.
                                hotelInfo.inStyle = hasParking;
                            }

                            // ski_information

                            if (hotel.optJSONObject("ski_information") != null) {

                                JSONObject skiinfo = hotel.optJSONObject("ski_information");

                                AppLogger.debug(getClass(), "ski:" + skiinfo);

                                // allowText is true only for an exact "1" in no_ski_hotel, and in
                                // that case no ski lines are written to extra.
                                if (skiinfo.optString("no_ski_hotel").equals("1")) {

                                    hotelInfo.allowText = true;

                                } else {

                                    hotelInfo.allowText = false;

                                    // Slope access, distances, storage and ski school each need
                                    // exactly "1", and each adds one bullet line to extra.
                                    if (skiinfo.optString("direct_access_to_track") != null) {

                                        if (skiinfo.optString("direct_access_to_track").equals("1")) {

                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_directslopeaccess)).append("\n");
                                        }
                                    }

                                    if (skiinfo.optString("distance_by_foot") != null) {
                                        
                                        if (skiinfo.optString("distance_by_foot").equals("1")) {
                                            
                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbyfoot)).append("\n");
                                        }
                                    }

                                    if (skiinfo.optString("travel_time_by_car") != null) {
                                        
                                        if (skiinfo.optString("travel_time_by_car").equals("1")) {
                                            
                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbycar)).append("\n");
                                        }
                                    }

                                    if (skiinfo.optString("travel_time_by_shuttle") != null) {

                                        if (skiinfo.optString("travel_time_by_shuttle").equals("1")) {

                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbyshuttle)).append("\n");
                                        }
                                    }

                                    if (skiinfo.optString("travel_time_by_bus") != null) {

                                        if (skiinfo.optString("travel_time_by_bus").equals("1")) {
                                            
                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_slopesbybus)).append("\n");
                                        }
                                    }

                                    if (skiinfo.optString("ski_storage") != null) {

                                        if (skiinfo.optString("ski_storage").equals("1")) {
                                            
                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skistorage)).append("\n");
                                        }
                                    }

                                    if (skiinfo.optString("ski_school") != null) {
                                        
                                        if (skiinfo.optString("ski_school").equals("1")) {
                                            
                                            hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_ski_skishool)).append("\n");
                                        }
                                    }

                                    // These last three lines are added without comparing their
                                    // values to "1". Each appends only a label and no value.
                                    if (skiinfo.optString("skiing") != null) {
                                    
                                        hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skiing)).append("\n");
                                    }
                                    
                                    if (skiinfo.optString("ski_rental_in_house") != null) {

                                        hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skirental)).append("\n");
                                    
                                    }

                                    if (skiinfo.optString("skipass_sold") != null) {

                                        hotelInfo.extra.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_skipasssale)).append("\n");
                                    
                                    }
                                }
                            }

                            // conference

                            if (hotel.optJSONObject("conference") != null) {

                                JSONObject conference = hotel.optJSONObject("conference");

                                AppLogger.debug(getClass(), "conference:" + conference);

                                // visible is true only for an exact "1" in no_conference_rooms,
                                // and then output stays empty.
                                if (conference.optString("no_conference_rooms").equals("1")) {

                                    hotelInfo.visible = true;

                                } else {

                                    hotelInfo.visible = false;

                                    // For example, number_of_rooms "3" and max_persons "120" give
                                    // the conference label, then "3", a non-breaking space and
                                    // "120", on one line.
                                    hotelInfo.output.append(context.getString(R.string.str_list_bullet)).append(context.getString(R.string.str_hotel_ausstattung_conference)).append(conference.optString("number_of_rooms")).append("\u00A0").append(conference.optString("max_persons")).append("\n");
                                   
                                }
                            }
                        }

                        // Posted after every section has been processed, including when the hotel
                        // object is missing. The "0" code marks success, and the event carries the
                        // shared rooms list.
                        EventBus.getDefault().post(new HotelRoomList("0", rooms));
                    }
                } catch (JSONException e) {

                    // The stack trace is printed before the failure event, so hotelInfo may
                    // already hold partial data from before the exception.
                    e.printStackTrace();

                    // Parse failures are reported with a cache-file code and a null room list, the
                    // same shape as server errors.
                    EventBus.getDefault().post(new HotelRoomList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }

        }.start();

    }

    /**
     * The code received here is forwarded unchanged in the event. hotelInfo and rooms are left as
     * they were.
     */
    @Override
    public void onError(String errorCode) {

        EventBus.getDefault().post(new HotelRoomList(errorCode, null));
    }

}
