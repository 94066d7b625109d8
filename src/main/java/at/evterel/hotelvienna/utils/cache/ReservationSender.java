/*
 * Sends a hotel booking in two steps and reports the outcome as ReservationResult events on the
 * default EventBus. submitReservation builds the reservation JSON, which also leaves a card-masked
 * copy in reservationJson, and posts it with fixed hotel parameters through the request manager's
 * yieldClient. A response below 300 becomes status "0" when its body contains "successful" and "1"
 * otherwise, and sendBookingDetails then posts the stored copy with that status under "error"
 * through evterelClient. Failures and other response codes from either call go through
 * handleErrorResponse, which maps them to error strings.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;
import android.os.NetworkOnMainThreadException;
import android.util.Base64;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import app.http.callback.ResponseCallback;
import app.http.request.Params;
import app.http.request.RequestParams;
import app.util.ApiClient;
import app.util.AppLogger;
import app.util.DeviceUtils;
import at.evterel.hotelvienna.data.booking.BookingRequest;
import at.evterel.hotelvienna.data.booking.DayPrice;
import at.evterel.hotelvienna.data.booking.RoomReservation;
import at.evterel.hotelvienna.model.ReservationResult;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Helper class to send booking request
 * to the backend server
 */
class ReservationSender {

	/**
	 * Set only by submitReservation; sendBookingDetails reads it later for the device ID, so it
	 * must be set before the booking server answers.
	 */
	private Context context = null;

	private RequestManager requestManager = null;

	/**
	 * Holds the last fully built reservation object; after buildReservationJson returns, it
	 * carries the masked card number and no CVC, and attachError later adds the "error" key to it.
	 */
	public JSONObject reservationJson = null;

	/**
	 * The request manager is a shared singleton; its evterelClient posts to the backend and its
	 * yieldClient posts to the booking server.
	 */
	public ReservationSender() {
		this.requestManager = RequestManager.getInstance();
	}

	/**
	 * send the reservation, its card masked, to backend server to save into database
	 *
	 * @param status , the status of Hotel booking response, value 1 indicates error, value 0 indicates success
	 */
	private void sendBookingDetails(final String status) {

		Params requestHeaders = new Params();
		// Joins BN and KW with a colon and encodes them without line breaks, giving the value of
		// an HTTP Basic Authorization header.
		String base64 = Base64.encodeToString(
				(AppConstants.BN + ":" + AppConstants.KW)
						.getBytes(), Base64.NO_WRAP);
		String basicAuth = "Basic " + base64;
		requestHeaders.add("Authorization", basicAuth);

		RequestParams params = new RequestParams();

		params.put("a", "matBook");
		params.put("s", AppConstants.AS);
		params.put("sid", DeviceUtils.getDeviceId(context));

		String lang = AppConstants.language;

		params.put("l", lang);

		// attachError writes the status into reservationJson itself and returns null when no
		// reservation was built, which is then sent as an empty booking_details value.
		String paramStr = ReservationSender.attachError(reservationJson, status);

		params.put("booking_details", paramStr == null ? "" : paramStr);

		// credentials and card data stay out of the log
		AppLogger.print("url:" + AppConstants.AU, false);

		this.requestManager.evterelClient.newRequestWithBody(1, AppConstants.AU, requestHeaders, params, new ResponseCallback() {
			@Override
			public void onFailure(Call call, Exception throwable) {

				throwable.printStackTrace();

				ReservationSender.this.handleErrorResponse(context, -1, "");
			}

			@Override
			public void onResponse(Call call, Response response, byte[] responseBody) {

				int responseCode = response.code();

				// Any code below 300 counts as success; other codes pass the body text to
				// handleErrorResponse.
				if (responseCode < 300) {

					try {
						String responseStr = new String(responseBody);

						// An empty JSON array or object returns here without posting any
						// ReservationResult.
						if (responseStr.equals("[]") || responseStr.equals("{}")) {
							return;
						}

						JSONObject jsonObject = new JSONObject(responseStr);
						jsonObject.optString("error");

						// The event follows the status from the booking server, not this
						// response's content: with status "0" it posts "0", with "1" it posts
						// "ERROR_SERVER", once the body parses as a JSON object.
						if (status.equals("0")) {
							EventBus.getDefault().post(new ReservationResult("0"));
						} else {
							EventBus.getDefault().post(new ReservationResult("ERROR_SERVER"));
						}


					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not a JSON object ends up here.
						EventBus.getDefault().post(new ReservationResult("ERROR_CACHE_FILE_WRITE_READ_FAILED"));
					}

				} else {
					ReservationSender.this.handleErrorResponse(context, responseCode, new String(responseBody));
				}
			}
		});
	}


	/**
	 * Changes the given object in place, so the "error" key stays on reservationJson; returns its
	 * text, or null for a null object or a failed put.
	 */
	private static String attachError(JSONObject jsonReservation, String errorStr) {

		String jsonString = null;

		if (jsonReservation != null) {
			try {

				jsonReservation.put("error", errorStr);
				jsonString = jsonReservation.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonString;
	}

	/**
	 * Build the full reservation Json String.
	 *
	 * @return The string of reservation Json.
	 */
	private String buildReservationJson(BookingRequest reservation) {

		String jsonString = null;

		// A null booking gives null, which submitReservation sends as an empty reservation value.
		if (reservation == null) {
			return jsonString;
		}

		JSONObject jsonReservation = new JSONObject();

		try {

			jsonReservation.put("reservationid", reservation.id);
			jsonReservation.put("state", reservation.state);
			jsonReservation.put("creationdatetime", reservation.created);
			jsonReservation.put("modificationdatetime", reservation.modified);
			jsonReservation.put("checkin", reservation.checkIn);
			jsonReservation.put("checkout", reservation.checkOut);
			jsonReservation.put("baseprice", reservation.basePrice);
			// Prices are sent with a dot decimal separator, so "12,50" becomes "12.50". This
			// throws if priceHint is null.
			jsonReservation.put("pricehint", reservation.priceHint.replace(",", "."));
			jsonReservation.put("remarks", reservation.remarks);
			jsonReservation.put("currency", reservation.currency);

			// A missing guest, card or room list returns null before reservationJson is set, so
			// nothing is built for either server.
			if (reservation.guest == null) {
				return null;// no client data
			}

			JSONObject json_client = new JSONObject();

			json_client.put("title", reservation.guest.title);
			json_client.put("firstname", reservation.guest.firstName);
			json_client.put("midlename", reservation.guest.middleName);
			json_client.put("name", reservation.guest.name);
			json_client.put("company", reservation.guest.company);
			json_client.put("adress", reservation.guest.address);
			json_client.put("zip", reservation.guest.zip);
			json_client.put("city", reservation.guest.city);
			json_client.put("country", reservation.guest.country);
			json_client.put("email", reservation.guest.email);
			json_client.put("phone", reservation.guest.phone);
			json_client.put("remarks", reservation.guest.remarks);

			if (reservation.guest.card == null) {
				return null;
			}

			JSONObject json_credit_card = new JSONObject();

			json_credit_card.put("cctype", reservation.guest.card.type);
			json_credit_card.put("ccnumber", reservation.guest.card.number);
			json_credit_card.put("cccvc", reservation.guest.card.cvc);
			json_credit_card.put("ccexpdate", reservation.guest.card.expiryDate);
			json_credit_card.put("ccname", reservation.guest.card.name);

			// add credit card json object to client json object
			json_client.put("creditcard", json_credit_card);
			// add client json object to reservation
			jsonReservation.put("client", json_client);


			jsonReservation.put("numberofrooms", reservation.numberOfRooms);

			if (reservation.rooms == null) {
				return null;
			}

			JSONArray rooms = new JSONArray();

			int count = reservation.rooms.size();

			// Every room's night list must be non-null. DayPrice amount and priceHint must be
			// non-null too, because of the replace calls.
			for (int i = 0; i < count; i++) {

				RoomReservation room = reservation.rooms.get(i);

				JSONObject json_room = new JSONObject();

				json_room.put("roomid", room.roomId);
				json_room.put("roomtype", room.roomType);
				json_room.put("guestnames", room.guestNames);
				json_room.put("numberofadults", room.adults);
				json_room.put("numberofchild", room.children);
				json_room.put("remarks", room.remarks);
				json_room.put("checkin", room.checkIn);
				json_room.put("checkout", room.checkOut);

				JSONArray night_array = new JSONArray();

				// Each night becomes one entry of "roomnights"; an empty list gives an empty
				// array.
				int nightCount = room.nights.size();

				for (int j = 0; j < nightCount; j++) {
					DayPrice dayPrice = room.nights.get(j);

					JSONObject json_night = new JSONObject();

					json_night.put("date", dayPrice.date);
					json_night.put("amount", dayPrice.amount.replace(",", "."));
					json_night.put("pricehint", dayPrice.priceHint.replace(",", "."));

					night_array.put(json_night);
				}

				json_room.put("roomnights", night_array);

				rooms.put(json_room);
			}

			jsonReservation.put("rooms", rooms);

			// Stored before serializing and masking; json_credit_card is the same object nested
			// inside it, so the masking below also changes this stored copy.
			this.reservationJson = jsonReservation;

			JSONArray jsonReservationArray = new JSONArray();

			jsonReservationArray.put(jsonReservation);

			// The booking server receives a one-element array such as [{"reservationid":...}],
			// while the backend later gets the bare object.
			jsonString = jsonReservationArray.toString();

			// The booking server gets the full card above; the object kept for the backend record
			// holds only the number's last four digits and no CVC.
			json_credit_card.put("ccnumber", json_credit_card.optString("ccnumber").replaceAll(".(?=.{4})", "*"));
			// The pattern above replaces every character that has at least four characters after
			// it, so "4111111111111111" becomes "************1111"; a number of four characters or
			// fewer stays unchanged.
			json_credit_card.remove("cccvc");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	/**
	 * Execute the async request of booking request to backend
	 */
	public void postReservation(final Context context, RequestParams requestParams) {

		// Without a network connection, ERROR_NO_INTERNET is posted and no request is made.
		if (!ApiClient.isNetworkAvailable(context)) {
			EventBus.getDefault().post(new ReservationResult("ERROR_NO_INTERNET"));
			return;
		}

		try {

			AppLogger.log("url:" + AppConstants.YBAU);


			// The booking server request carries no extra headers; its parameters come from
			// submitReservation.
			RequestManager.getInstance().yieldClient.newRequestWithBody(1, AppConstants.YBAU,
					new Params(), requestParams, new ResponseCallback() {
						@Override
						public void onFailure(Call call, Exception throwable) {
							throwable.printStackTrace();

							ReservationSender.this.handleErrorResponse(context, -1, "");
						}

						@Override
						public void onResponse(Call call, Response response, byte[] responseBody) {

							int responseCode = response.code();

							if (responseCode < 300) {

								String responseStr = new String(responseBody);

								AppLogger.e("yield submitBooking responseStr: " + responseStr);

								// Status starts as "1"; only a body containing "successful"
								// anywhere gives "0", and both outcomes still send the details to
								// the backend.
								String status = "1";
								if (responseStr.contains("successful")) {
									status = "0";
								}

								ReservationSender.this.sendBookingDetails(status);

							} else {
								ReservationSender.this.handleErrorResponse(context, responseCode, new String(responseBody));
							}

						}
					});


		} catch (NetworkOnMainThreadException e) {

			// Thrown when the request runs on the main thread; it is reported as no internet.
			e.printStackTrace();
			EventBus.getDefault().post(new ReservationResult("ERROR_NO_INTERNET"));
		}

	}

	/**
	 * Handle the error in 'error' callback in the network request
	 *
	 * @param context      Application context
	 * @param responseCode Response code.
	 * @param errorMsg     Error message.
	 */
	private void handleErrorResponse(Context context, int responseCode, String errorMsg) {


		AppLogger.e("yield response:" + errorMsg);


		AppLogger.e("yield createConnection response code: " + responseCode);


		// 404, 502, 503 and every other code, including -1 from onFailure, give ERROR_NETWORK; 500
		// gives ERROR_SERVER; 504 and 408 give ERROR_NO_TIMEOUT.
		if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

			EventBus.getDefault().post(new ReservationResult("ERROR_NETWORK"));

		} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			EventBus.getDefault().post(new ReservationResult("ERROR_SERVER"));


		} else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
			EventBus.getDefault().post(new ReservationResult("ERROR_NETWORK"));

		} else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
			EventBus.getDefault().post(new ReservationResult("ERROR_NETWORK"));
		} else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
			EventBus.getDefault().post(new ReservationResult("ERROR_NO_TIMEOUT"));
		} else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
			EventBus.getDefault().post(new ReservationResult("ERROR_NO_TIMEOUT"));
		} else {
			EventBus.getDefault().post(new ReservationResult("ERROR_NETWORK"));
		}

	}


	/**
	 * Submit reservation to the booking server
	 */
	public void submitReservation(final Context context, BookingRequest reservation) {

		// Kept so that sendBookingDetails, called from the response callback, can read the device
		// ID.
		this.context = context;

		RequestParams requestParams = new RequestParams();


		// Hotel ID, user name and password come from fixed AppConstants values and travel as
		// request parameters next to the reservation.
		requestParams.put("hotelid", AppConstants.YBHI);
		requestParams.put("username", AppConstants.YBBN);
		requestParams.put("passwort", AppConstants.YBKW);

		String jsonReservationStr = this.buildReservationJson(reservation);

		// A null result from buildReservationJson is sent as an empty string, so the request is
		// made even when the booking could not be built.
		requestParams.put("reservation", jsonReservationStr == null ? "" : jsonReservationStr);

		postReservation(context, requestParams);
	}


}
