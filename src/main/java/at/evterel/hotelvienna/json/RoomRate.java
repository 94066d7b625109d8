/*
 * Wraps a room rate JSON object. The constructor collects the per-day prices of the first channel
 * in "rates" whose channelPrice equals the total price. Price, nights and the derived price per
 * night are read from the JSON on request. Label, voucher code and discount are set by callers and
 * are never read from the JSON.
 */
package at.evterel.hotelvienna.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.util.AppLogger;
import at.evterel.hotelvienna.data.booking.DayPrice;

public class RoomRate {
	
	private JSONObject json;
	/**
	 * Public and empty by default; it is set from outside because no JSON field fills it.
	 */
	public String label = "";
	private String voucherCode = "";
	/**
	 * Kept as a string that starts at "0" until setDiscount replaces it.
	 */
	private String discount = "0";
	private ArrayList<DayPrice> dayPrices = new ArrayList<DayPrice>();

	public RoomRate(JSONObject json) {
		this.json = json;
		
		// An absent price becomes an empty string, which fails to parse further down.
		String _price = json.optString("price", "");
		JSONObject _rates = json.optJSONObject("rates");
		
		// collect the day prices of the first rate whose channel price equals the total price
		this.dayPrices = new ArrayList<DayPrice>();
		if(_rates != null){
			try{
				@SuppressWarnings("unchecked")
				Iterator<String> inner = _rates.keys();
				while(inner.hasNext()){
					String key = inner.next();
					JSONObject channelObj = _rates.optJSONObject(key);
					if(channelObj != null){
						String _innerPrice = channelObj.optString("channelPrice", "");
						if(!TextUtils.isEmpty(_innerPrice)){
							
							// The total price is parsed again for each channel that has a price.
							// If it is empty or not a number, the first such channel throws and
							// the catch leaves the day list empty.
							double _pr = Double.valueOf(_price); 
							double _inPr = Double.valueOf(_innerPrice);
							
								AppLogger.e("_price:"+_pr +"; _innerPrice:"+_inPr);
								
								// Prices are compared numerically as doubles, so "200" and "200.0"
								// match.
								if(_pr == _inPr){
									JSONObject dayPriceObj = channelObj.optJSONObject("dayPrice");
									if(dayPriceObj != null){
										
										@SuppressWarnings("unchecked")
										Iterator<String> dayPriceIterator = dayPriceObj.keys();
										while(dayPriceIterator.hasNext()){
											String innerKey = dayPriceIterator.next();
											String dayPrice = dayPriceObj.optString(innerKey);
											
											// Each day key and its price become one DayPrice, with
											// an empty third argument.
											dayPrices.add(new DayPrice(innerKey,dayPrice,""));
											
											AppLogger.e("innerKey:"+innerKey+"; dayPrice:"+dayPrice);
										}
									}
									// Only the first matching channel adds entries, so the days
									// are never added twice.
									break;
								}
						}
					}
				}
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
	}
	
	public String getPricePerNight() {
		try{
			// Divides price by nights, for example "300" and "3" give "100.0". With nights "0" the
			// double division gives "Infinity" and raises no exception, so the fallback is not
			// used.
			return String.valueOf( Double.valueOf(getPrice()).doubleValue() / Double.valueOf(getNights()).doubleValue());
		}catch(NumberFormatException ex){
			ex.printStackTrace();
			// Used when price or nights is empty or not a number; it gives bestPrice, or an empty
			// string if bestPrice is absent.
			return !json.optString("bestPrice").isEmpty() ? json.optString("bestPrice") : "";
		}
	}
	
	public ArrayList<DayPrice> getDayPrices(){
		return dayPrices;
	}
	
	public String getLabel(){
		return label;
	}
	
	public String getVoucherCode(){
		return voucherCode;
	}
	
	public String getNights() {
		return !json.optString("nights").isEmpty() ? json.optString("nights") : "";
	}
	
	public String getDiscount() {
		return discount;
	}

	public String getPrice() {
		return !json.optString("price").isEmpty() ? json.optString("price") : "";
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
	
}
