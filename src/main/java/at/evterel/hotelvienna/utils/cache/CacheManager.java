/*
 * One shared object builds a single instance of each request and cache helper, then forwards load
 * calls and result reads to them. Each load method hands its Context and arguments to one helper,
 * and the matching getter returns that helper's public field, so it shows whatever the helper last
 * stored. List getters fall back to a new empty list only when the helper reference is null, and
 * the helper's own field can still be null. Two shown parsers depend on lists held here:
 * PriceCache needs getRoomList and AvailCache needs getRoomCategories, so those lists must be
 * filled before their parses can produce rates.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import at.evterel.hotelvienna.data.booking.BookingRequest;
import at.evterel.hotelvienna.json.AddressInfo;
import at.evterel.hotelvienna.json.AppConfig;
import at.evterel.hotelvienna.json.BannerItem;
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.json.BeverageItem;
import at.evterel.hotelvienna.json.CategoryItem;
import at.evterel.hotelvienna.json.ContentItem;
import at.evterel.hotelvienna.json.HotelDetails;
import at.evterel.hotelvienna.json.HotelInfo;
import at.evterel.hotelvienna.json.HtmlParseState;
import at.evterel.hotelvienna.json.ImprintInfo;
import at.evterel.hotelvienna.json.InvoiceSummary;
import at.evterel.hotelvienna.json.ItemCategory;
import at.evterel.hotelvienna.json.MealItem;
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.json.PoiDetails;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.json.TermsResponse;
import at.evterel.hotelvienna.json.VoucherDetails;

public class CacheManager {
	/**
	 * Created on the first getInstance call, after which every helper below lives as long as this
	 * instance.
	 */
	private static CacheManager instance;

	/**
	 * The load and get methods below pair each field with its feature, and callers reach the
	 * fields only through them: for example, ratePriceCache backs fetchRatePrices and
	 * getRatePrices. When tracing a feature, follow the helper type more than the field name.
	 */
	private MenuCache settingsCache = null;
	private NewsCache cityCache = null;
	private CardVoucherCategoriesRequest seasonCache = null;
	private PointCardsCache promotionCache = null;

	private VouchersLoader clientCache = null;
	private RedeemVoucherRequest bookingCache = null;
	private RedeemStampRequest roomCache = null;
	private HotelRecommendationCategoryLoader mealCache = null;
	private HotelRecommendationLoader discountCache = null;

	private PoiCategoriesCache serviceCache = null;
	private PoisLoader priceCache = null;
	private ParkingCache packageCache = null;
	private LocationLoader extraCache = null;
	private GalleriesRequest offerCache = null;
	private PointCardsWithIdCache policyCache = null;
	private CategoryVouchersLoader messageCache = null;

	private MealCategoriesCache currencyCache = null;
	private MealsCache languageCache = null;
	private BeverageCategoriesRequest roomTypeCache = null;
	private BeveragesRequest rateCache = null;
	private FileDownloader fileDownloader = null;
	private ImprintLoader taxCache = null;
	private TosRequest hotelInfoCache = null;

	private TipsAndTricksLoader bookingListCache = null;
	private SubmitFeedbackRequest dailyCache = null;
	private HotelContentParser availabilityCache = null;
	private RoomListRequest roomCategoryCache = null;
	private HotelContentLoader specialCache = null;
	private RoomContentRequest bookingHistoryCache = null;

	private PriceCache ratePriceCache = null;
	private ReservationSender sessionCache = null;

	// singleton pattern
	public static CacheManager getInstance() {

		// The first check, made without the lock, skips locking once the instance exists. The
		// second check, inside the lock, stops two threads that both saw null from each building a
		// manager.
		if(instance == null) {

			synchronized (CacheManager.class) {

				if(instance == null)
					instance = new CacheManager();
			}
		}
		return instance;
	}

	/**
	 * Building a helper whose code is shown here registers it with RequestManager under its
	 * operation name. Creating the manager is therefore what connects the result callbacks to the
	 * helpers.
	 */
	private CacheManager() {
		settingsCache = new MenuCache();
		cityCache = new NewsCache();
		seasonCache = new CardVoucherCategoriesRequest();
		promotionCache = new PointCardsCache();
		mealCache = new HotelRecommendationCategoryLoader();

		discountCache = new HotelRecommendationLoader();
		serviceCache = new PoiCategoriesCache();
		priceCache = new PoisLoader();
		clientCache = new VouchersLoader();
		bookingCache = new RedeemVoucherRequest();
		roomCache = new RedeemStampRequest();

		packageCache = new ParkingCache();
		extraCache = new LocationLoader();
		offerCache = new GalleriesRequest();
		policyCache = new PointCardsWithIdCache();
		messageCache = new CategoryVouchersLoader();

		currencyCache = new MealCategoriesCache();
		languageCache = new MealsCache();
		roomTypeCache = new BeverageCategoriesRequest();
		rateCache = new BeveragesRequest();
		fileDownloader = new FileDownloader();

		taxCache = new ImprintLoader();
		hotelInfoCache = new TosRequest();
		bookingListCache = new TipsAndTricksLoader();
		dailyCache = new SubmitFeedbackRequest();
		availabilityCache = new HotelContentParser();

		roomCategoryCache = new RoomListRequest();
		specialCache = new HotelContentLoader();
		bookingHistoryCache = new RoomContentRequest();
		// registers itself with the request manager; no reference is kept
		new AvailCache();
		// Registers for the GetPriceByRate operation. Its parse reads getRoomList, which is the
		// rooms field of the helper driven by loadHotelContent.
		ratePriceCache = new PriceCache();
		sessionCache = new ReservationSender();
	}

	/**
	 * Returns the helper's list as it is, with no empty-list fallback. When this is null,
	 * AvailCache skips parsing and posts an empty result.
	 */
	public ArrayList<Room> getRoomCategories() {

		return roomCategoryCache != null ? roomCategoryCache.roomList : null;
	}

	/**
	 * This and the other load methods only forward to their helper. The stored result is read back
	 * later through the matching getter, here getRoomCategories.
	 */
	public void loadRoomCategories(Context context) {

		if(roomCategoryCache != null)
			roomCategoryCache.requestContent(context);
	}

	public void loadTos(Context context) {

		if(hotelInfoCache != null)
			hotelInfoCache.requestTos(context);
	}

	public void loadBeverageCategories(Context context) {

		if(roomTypeCache != null)
			roomTypeCache.loadBeverageCategories(context);
	}

	public void loadBeverages(Context context) {

		if(rateCache != null)
			rateCache.loadBeverages(context);
	}

	public void loadCardVoucherCategories(Context context) {

		if(seasonCache != null)
			seasonCache.loadCardVoucherCategories(context);
	}

	public void loadGalleries(Context context) {

		if(offerCache != null)
			offerCache.loadGalleries(context);
	}

	public void loadLocations(Context context) {

		if(extraCache != null)
			extraCache.requestLocations(context);
	}

	public void loadPois(Context context) {

		if(priceCache != null)
			priceCache.load(context);
	}

	public void loadPoiCategories(Context context) {

		if(serviceCache != null)
			serviceCache.request(context);
	}

	public void loadParkings(Context context) {

		if(packageCache != null)
			packageCache.request(context);
	}

	public void loadRecommendationCategories(Context context) {

		if(mealCache != null)
			mealCache.requestCategories(context);
	}

	public void loadRecommendations(Context context) {

		if(discountCache != null)
			discountCache.requestRecommendations(context);
	}

	public void loadHotelContent(Context context) {

		if(availabilityCache != null)
			availabilityCache.requestHotelContent(context);
	}

	public void loadImprint(Context context) {

		if(taxCache != null)
			taxCache.requestImprint(context);
	}

	/**
	 * The null checks in these methods guard only the helper reference, and the constructor
	 * assigns every helper.
	 */
	public void loadMealCategories(Context context) {
		if(currencyCache != null)
			currencyCache.request(context);
	}

	public void loadMealItems(Context context) {

		if(languageCache != null)
			languageCache.request(context);
	}

	public void loadHotelConfig(Context context) {

		if(settingsCache != null)
			settingsCache.request(context);
	}

	public void refreshNews(Context context) {

		if(cityCache != null)
			cityCache.request(context);
	}

	public void loadPointCards(Context context) {

		if(promotionCache != null)
			promotionCache.request(context);
	}

	/**
	 * The category is passed straight through, and the results land in the same pointCards list as
	 * getCategoryPointCards.
	 */
	public void loadCategoryPointCards(Context context, String category) {

		// The category string is forwarded unchanged, with no check for null or empty.
		if(policyCache != null)
			policyCache.requestWithCategory(context, category);
	}

	public void loadTipsAndTricks(Context context) {

		if(bookingListCache != null)
			bookingListCache.load(context);
	}

	public void loadVouchers(Context context) {

		if(clientCache != null)
			clientCache.load(context);
	}

	/**
	 * Category vouchers go into a separate helper and list, read by getCategoryVouchers, so they
	 * never overwrite the list returned by getVouchers.
	 */
	public void loadCategoryVouchers(Context context, String category) {

		if(messageCache != null)
			messageCache.load(context, category);
	}

	public void loadHotelDetails(Context context) {

		if(specialCache != null)
			specialCache.requestContent(context);
	}

	/**
	 * arrival and depart must not be null. PriceCache sends them only when both are non-empty, and
	 * the parsed rates are read back with getRatePrices after a DealList event is posted.
	 */
	public void fetchRatePrices(Context context, String arrival, String depart) {

		if(ratePriceCache != null)
			ratePriceCache.requestPrices(context, arrival, depart);
	}

	public void loadRoomContent(Context context) {

		if(bookingHistoryCache != null)
			bookingHistoryCache.requestContent(context);
	}

	/**
	 * Forwards the URL and target file unchanged. FileDownloader decides whether the URL is
	 * accepted.
	 */
	public void downloadFile(Context context, String fileUrl, File file) {

		if(fileDownloader != null)
			fileDownloader.downloadIfValidUrl(context, fileUrl, file);
	}

	public void redeemStamp(Context context, String pointCardId, String qrCode) {

		if(roomCache != null)
			roomCache.redeem(context, pointCardId, qrCode);
	}

	/**
	 * Returns null both when the helper is missing and when it has not stored any terms yet.
	 */
	public TermsResponse getTos() {

		return hotelInfoCache != null ? hotelInfoCache.tos : null;
	}

	public void redeemVoucher(Context context, String voucherId, String qrCode,
	                        String type) {

		if(bookingCache != null)
			bookingCache.redeemVoucher(context, voucherId, qrCode, type);
	}

	/**
	 * When the helper reference is null, this returns a fresh empty list that is not kept, so
	 * adding to it changes no cache. Otherwise it returns the helper's own list object.
	 */
	public ArrayList<InvoiceItem> getBeverageCategories() {

		return roomTypeCache != null ? roomTypeCache.beverageCategories :
				new ArrayList<InvoiceItem>();
	}

	public void submitFeedback(Context context, String name, String email, String message) {

		if(dailyCache != null)
			dailyCache.submitFeedback(context, name, email, message);
	}

	public ArrayList<BeverageItem> getBeverages() {

		return rateCache != null ? rateCache.beverages : new ArrayList<BeverageItem>();
	}

	public void submitReservation(Context context, BookingRequest reservation) {

		if(sessionCache != null)
			sessionCache.submitReservation(context, reservation);
	}

	public ArrayList<PointCardSummary> getCardVoucherCategories() {

		return seasonCache != null ? seasonCache.cardVoucherCategories :
				new ArrayList<PointCardSummary>();
	}

	/**
	 * Reads the hotelInfo field of the same helper that getRoomList reads, and returns null
	 * instead of an empty value.
	 */
	public HtmlParseState getHotelContent() {
		return availabilityCache != null ? availabilityCache.hotelInfo : null;
	}

	public ArrayList<Slide> getGalleries() {
		return offerCache != null ? offerCache.galleries :
				new ArrayList<Slide>();
	}

	public ArrayList<AddressInfo> getLocations() {
		return extraCache != null ? extraCache.locations :
				new ArrayList<AddressInfo>();
	}

	public ArrayList<CategoryItem> getPoiCategories() {
		return serviceCache != null ? serviceCache.poiCategories :
				new ArrayList<CategoryItem>();
	}

	public ArrayList<PoiDetails> getPois() {
		return priceCache != null ? priceCache.pois :
				new ArrayList<PoiDetails>();
	}

	public ArrayList<HotelDetails> getParkings() {
		return packageCache != null ? packageCache.parkings :
				new ArrayList<HotelDetails>();
	}

	public ArrayList<ItemCategory> getRecommendationCategories() {
		return mealCache != null ? mealCache.categories :
				new ArrayList<ItemCategory>();
	}

	public ArrayList<HotelInfo> getRecommendations() {
		return discountCache != null ? discountCache.recommendations :
				new ArrayList<HotelInfo>();
	}

	/**
	 * Returns null rather than an empty list. While this is null, PriceCache posts an empty rate
	 * list even if prices arrived.
	 */
	public ArrayList<Room> getRoomList() {

		return availabilityCache != null ? availabilityCache.rooms : null;
	}

	public ImprintInfo getImprint() {
		return taxCache != null ? taxCache.imprint : null;
	}

	public ArrayList<InvoiceSummary> getMealCategories() {
		return currencyCache != null ? currencyCache.mealCategories :
				new ArrayList<InvoiceSummary>();
	}

	public ArrayList<MealItem> getMealItems() {
		return languageCache != null ? languageCache.meals :
				new ArrayList<MealItem>();
	}

	/**
	 * Returns null when there is no helper, unlike the list getters, which substitute an empty
	 * list.
	 */
	public AppConfig getHotelConfig() {
		return settingsCache != null ? settingsCache.menu : null;
	}

	public ArrayList<ContentItem> getNews() {
		return cityCache != null ? cityCache.news : new ArrayList<ContentItem>();
	}

	/**
	 * Filled by loadPointCards. It is a different list from the category-filtered one returned by
	 * getCategoryPointCards.
	 */
	public ArrayList<PointCardDetails> getPointCards() {
		return promotionCache != null ? promotionCache.pointCards :
				new ArrayList<PointCardDetails>();
	}

	public ArrayList<PointCardDetails> getCategoryPointCards() {
		return policyCache != null ? policyCache.pointCards :
				new ArrayList<PointCardDetails>();
	}

	public ArrayList<BannerItem> getTipsAndTricks() {
		return bookingListCache != null ? bookingListCache.tipsAndTricks :
				new ArrayList<BannerItem>();
	}

	public ArrayList<VoucherDetails> getVouchers() {
		return clientCache != null ? clientCache.vouchers :
				new ArrayList<VoucherDetails>();
	}

	public ArrayList<VoucherDetails> getCategoryVouchers() {
		return messageCache != null ? messageCache.vouchers :
				new ArrayList<VoucherDetails>();
	}

	/**
	 * Returns PriceCache's rates field. It stays null until onSuccess first finishes without a
	 * JSON error, and each later success replaces it with a new list, so a list a caller already
	 * holds does not change.
	 */
	public ArrayList<RoomRate> getRatePrices() {
		return ratePriceCache != null ? ratePriceCache.rates :
				new ArrayList<RoomRate>();
	}
}
