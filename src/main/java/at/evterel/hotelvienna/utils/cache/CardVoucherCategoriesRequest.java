/*
 * Retrieves card voucher categories and reports them as CardVoucherCategoryList events.
 * loadCardVoucherCategories stores the context and sends an authorized request under
 * operationName, with fileName as the reply file. The registered callback then ends in onSuccess
 * or onError. onSuccess reads the file back on a worker thread, builds a PointCardSummary for each
 * value under "card_voucher_categories" and posts the list with code "0". Unlike the field in the
 * two beverage requests, cardVoucherCategories is replaced rather than mutated, so receivers each
 * hold their own list.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.model.CardVoucherCategoryList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

/**
 * Fetches card voucher categories into the cache file and posts them as a CardVoucherCategoryList event.
 */
class CardVoucherCategoriesRequest extends BaseCache  {

    private RequestManager requestManager = null;
    private Context context = null;
    /**
     * Replaced only after a reply with code "0" parses completely; it keeps its previous list when
     * an error code arrives or parsing throws.
     */
    public ArrayList<PointCardSummary> cardVoucherCategories = new ArrayList<>();

    public CardVoucherCategoriesRequest() {
        operationName = "getCardVoucherCategories";
        fileName = "cardvouchercategories.xml";
        requestManager = RequestManager.getInstance();
        requestManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess(){
        // Parsing runs on a new thread, so CardVoucherCategoryList events are posted from it, not from the
        // UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each run fills a new list, so a list posted earlier never changes.
                    ArrayList<PointCardSummary> categories = new ArrayList<>();
                    String ret = readCacheFile(context, fileName);
                    AppLogger.info("parse card voucher categories content: " + ret);
                    // An absent file or a bare "[]" or "{}" is treated as a failed cache write or
                    // read and posted with a null list.
                    if(ret == null || ret.equals("[]") || ret.equals("{}")){
                        EventBus.getDefault().post(new CardVoucherCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                        return;
                    }
                    JSONObject rootNode;
                    rootNode = new JSONObject(ret);
                    // If "error" is missing, optString returns an empty code, which goes to the
                    // error branch.
                    String error = rootNode.optString("error");
                    if(error.equals("0")) {
                        JSONObject jsObj = rootNode.optJSONObject("card_voucher_categories");
                        if(jsObj != null){
                            // Only the values are kept, ordered as names() returns the keys; for
                            // {"a":{...},"b":{...}} two summaries are built. An object with no
                            // keys yields null and adds nothing.
                            JSONArray jsonArray = jsObj.toJSONArray(jsObj.names());
                            if(jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AppLogger.info("card voucher categories:" + jsonArray.getJSONObject(i));
                                    PointCardSummary category = new PointCardSummary(jsonArray.getJSONObject(i));
                                    categories.add(category);
                                }
                            }
                        }
                        // Assigned after the loop, so a reply that fails partway never reaches the
                        // field.
                        cardVoucherCategories = categories;
                        // A "0" reply without the "card_voucher_categories" object still posts an
                        // empty, non-null list.
                        EventBus.getDefault().post(new CardVoucherCategoryList("0", categories));
                    }
                    else{
                        EventBus.getDefault().post(new CardVoucherCategoryList(error, null));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a non-object entry ends here; the partly filled local list
                    // is dropped and the field is left untouched.
                    e.printStackTrace();
                    EventBus.getDefault().post(new CardVoucherCategoryList("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error){
        // The manager's code is forwarded unchanged, with a null list, on the calling thread.
        EventBus.getDefault().post(new CardVoucherCategoryList(error, null));
    }

    public void loadCardVoucherCategories(Context context) {
        // Needed by onSuccess to read the reply file; each call overwrites the saved context.
        this.context = context;
        RequestParams params = new RequestParams();
        // "a" must equal the key registered in the constructor; "sid" is the device id and "l" the
        // language.
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        requestManager.sendAuthorizedRequest(context, operationName, params, fileName);
    }

}
