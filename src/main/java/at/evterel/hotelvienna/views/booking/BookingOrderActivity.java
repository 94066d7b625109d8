/*
 * Collects guest details and a payment card for one selected room rate, checks them, and hands a
 * booking request to CacheManager once the user confirms. onCreate registers with EventBus.
 * loadIntentData then reads the stay dates from the intent and the chosen rate and room type from
 * CacheManager. Only after that does initViews fill the form, restore saved guest data and attach
 * listeners. Card data comes back from card.io in onActivityResult under request code 3280, from
 * either the camera scanner (after an EasyPermissions camera check) or manual entry. A ReservationResult event
 * delivered to onMessageEvent ends the flow: code "0" finishes with RESULT_OK, and any other code
 * shows an error dialog.
 */
package at.evterel.hotelvienna.views.booking;

import app.util.ColorUtils;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;
import app.util.AppLogger;
import app.util.NumberUtils;
import app.util.PrefsUtils;
import app.util.Validator;

import app.activity.ToolbarActivity;
import app.ui.dialog.AlertDialogFragment;
import app.widget.ToastHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.data.booking.BookingRequest;
import at.evterel.hotelvienna.data.booking.GuestInfo;
import at.evterel.hotelvienna.data.booking.PaymentCard;
import at.evterel.hotelvienna.data.booking.RoomReservation;
import com.kyleduo.switchbutton.SwitchButton;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.model.ReservationResult;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.card.payment.DataEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Booking form for the selected room: guest data, credit card input and booking confirmation.
 */
public class BookingOrderActivity extends ToolbarActivity implements EasyPermissions.PermissionCallbacks
{        
    /**
     * Guest fields; submitBooking reads their text and marks each invalid one with setError.
     */
    private EditText firstNameInput, lastNameInput, emailInput;    
    /**
     * Plain TextViews filled from the card.io result; submitBooking reads their text back, so the
     * card number and expiry exist only here until submission.
     */
    private TextView creditCardNumberView, creditCardExpiryView;
    
    private Button bookButton;
    private LinearLayout creditCardZone, scanButton;
    /**
     * When checked, guest data is kept in PrefsUtils; its checked state is restored from
     * SAVE_USER_ABLE_KEY in initViews.
     */
    private SwitchButton saveUserSwitch;
    private TextView roomInfoView;
    
    /**
     * Stay dates exactly as received from the intent, in year-month-day form; they go unchanged
     * into the booking request and every room reservation.
     */
    private String checkInDate = "", checkOutDate = "";     
    /**
     * Numeric parts of the two dates, split out in loadIntentData for getStayDescription; parsing
     * drops leading zeros, so "03" becomes 3.
     */
    private int checkInYear = 0, checkInMonth = 0, checkInDay = 0, checkOutYear = 0, 
            checkOutMonth = 0, checkOutDay = 0;
    /**
     * Taken from the rate's getNights; stays 0 if that value is not a number.
     */
    private int nights = 0;
    /**
     * Room type whose getRoomId equals the rate label; it supplies roomTypeCode.
     */
    private Room roomType = null; 
    /**
     * Selected rate from CacheManager's rate list; submitBooking builds a request only when this
     * is non-null.
     */
    private RoomRate rate = null; 
    private String roomId = "", roomTypeCode = "";
    /**
     * Number of RoomReservation entries per request; nothing in this class changes it, so one
     * reservation is sent.
     */
    private int roomCount = 1;
    
    /**
     * cardType is set from the card.io result. expiryMonth and expiryYear are written by
     * parseExpiryDate as a side effect, then joined as month/year for PaymentCard.
     */
    private String cardType = "", expiryMonth = "", expiryYear = "";
    /**
     * Single reusable error dialog created in initViews; showMessageDialog relies on it being
     * non-null.
     */
    private AlertDialogFragment messageDialog = null;
    
    /**
     * Refreshed by startCardScan from CardIOActivity.canReadCardWithCamera before each scan.
     */
    private boolean canScanCard = true;
    private Calendar calendar = null;
    /**
     * Accepted expiry-year window, from the current year to five years later, both ends included;
     * set in loadIntentData.
     */
    private int minYear = 0, maxYear = 0;
    
    /**
     * Chooses which cancel toast onActivityResult shows, because both card entry paths share
     * request code 3280.
     */
    private boolean scanningWithCamera = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The isRegistered check prevents a second register call, which EventBus rejects with an
        // exception; onStop undoes the registration and onStart makes it again.
        super.onCreate(savedInstanceState);
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        
        setContentLayoutRes(R.layout.view_booking_order_activity);
        
        // Must run before initViews, because it sets rate, the date parts and the expiry-year
        // window that the form text and validation read.
        loadIntentData();
        
        setupToolbar();
        
        initViews();
    }
    
    /**
     * Save booking user info data.
     * 
     * @param saveFirstName - first name.
     * @param saveLastName - last name.
     * @param saveEmail - e-mail.
     */
    private void saveUserData(String saveFirstName, String saveLastName, String saveEmail)
    {
        // When on, the latest values overwrite the stored ones; when off, any stored values are
        // removed so the form starts empty next time.
        if(saveUserSwitch.isChecked())
        {
            PrefsUtils.putString(getApplicationContext(), "SAVE_USER_FIRST_NAME_KEY", saveFirstName);
            PrefsUtils.putString(getApplicationContext(), "SAVE_USER_LAST_NAME_KEY", saveLastName);
            PrefsUtils.putString(getApplicationContext(), "SAVE_USER_EMAIL_KEY", saveEmail);
        }
        else
        {
            if(PrefsUtils.hasKey(getApplicationContext(), "SAVE_USER_FIRST_NAME_KEY"))
            {
                PrefsUtils.remove(getApplicationContext(), "SAVE_USER_FIRST_NAME_KEY");
            }
            if(PrefsUtils.hasKey(getApplicationContext(), "SAVE_USER_LAST_NAME_KEY"))
            {
                PrefsUtils.remove(getApplicationContext(), "SAVE_USER_LAST_NAME_KEY");
            }
            if(PrefsUtils.hasKey(getApplicationContext(), "SAVE_USER_EMAIL_KEY"))
            {
                PrefsUtils.remove(getApplicationContext(), "SAVE_USER_EMAIL_KEY");
            }
        }
        
        // The flag is written in both branches so initViews can restore the switch position.
        PrefsUtils.putBoolean(getApplicationContext(), "SAVE_USER_ABLE_KEY", saveUserSwitch.isChecked());
    }
    
    /**
     * Show message dialog.
     * 
     * @param title - title.
     * @param msg - message.
     */
    private void showMessageDialog(String title,  String msg)
    {
        // Reuses the one dialog from initViews, replacing its title and message on every call.
        messageDialog.setTitle(title);
        messageDialog.setMessage(msg);
        
        DialogUtils.showDialogSafely(this, messageDialog, "BookingOrderActivityMsgDialog");
    }
    
    /**
     * Validate the input and submit booking when user clicks the booking button.
     */
    private void submitBooking()
    {
        // Each check sets an error on its own field and raises hasInvalidInput instead of
        // returning, so one tap marks every bad field at once.
        final String firstName = firstNameInput.getText().toString(), lastName = lastNameInput.getText().toString();
        final String email = emailInput.getText().toString();
        
        int hasInvalidInput = 0;
        
        // validate first name.
        if(firstName.length() == 0 || !Validator.isValidName(firstName))
        {
            firstNameInput.setError(getString(R.string.str_edit_invalid_input));
            hasInvalidInput = 1;
        }
        
        // validate last name.
        if(lastName.length() == 0 || !Validator.isValidName(lastName))
        {
            lastNameInput.setError(getString(R.string.str_edit_invalid_input));
            hasInvalidInput = 1;
         }
        // validate email.
        if(email.length() == 0 || !Validator.isValidEmail(email))
        {
            emailInput.setError(getString(R.string.str_edit_invalid_input));
            hasInvalidInput = 1;
        }
         
        // Guest data is stored as soon as name and e-mail pass, before the card is checked, so a
        // valid guest is remembered even if the card fields then fail.
        if(hasInvalidInput == 0)
        {
            // save user data
            saveUserData(firstName, lastName, email);
        }
        
        // validate expiry date.
        final String expiryDate = creditCardExpiryView.getText().toString();        
        // Besides the true/false result, this call fills expiryMonth and expiryYear, which are
        // used below for PaymentCard.
        if(!parseExpiryDate(expiryDate))
        {
            creditCardExpiryView.setError(getString(R.string.str_edit_invalid_input));
            hasInvalidInput = 1;
        }
        
        // validate credit card number.
        String cardNo = creditCardNumberView.getText().toString().trim();        
        // Formatted scan text contains spaces; they are stripped before validation and before the
        // number goes into PaymentCard.
        final String cardNumber = cardNo.replaceAll(" ", "");  // remove all spaces from card number.
        
        if(!Validator.isValidCardNumber(cardNumber))
        {
            creditCardNumberView.setError(getString(R.string.str_edit_invalid_input));
            hasInvalidInput = 1;
        }
        
        // cardTypeNames and cardTypeCodes are parallel arrays: the index of the matching name
        // picks the code. The first name maps straight to the first code, and a type not found
        // among the names keeps the empty code.
        String cardTypeCode = "";
        if(!cardType.equals(AppConstants.cardTypeNames[0]))
        {
            for(int i = 0; i < AppConstants.cardTypeNames.length; i++)
            {
                if(cardType.equals(AppConstants.cardTypeNames[i]))
                {                    
                    cardTypeCode = AppConstants.cardTypeCodes[i];
                    break;
                }
            }
        }
        else
        {
            cardTypeCode = AppConstants.cardTypeCodes[0];
        }
        
        // submit booking info.
        if(hasInvalidInput == 0 && rate != null)
        {
            // Reached only when every field passed and a rate was loaded; otherwise the field
            // errors set above are the only feedback.
            final String customerName = firstName + " " + lastName;
            final PaymentCard cardInfo = new PaymentCard(cardTypeCode, cardNumber, "", 
                   expiryMonth + "/" + expiryYear, customerName);
            final GuestInfo guest = new GuestInfo("", firstName, "", lastName, "", "", "", 
                    "", "", email, "", "", cardInfo);
            
            // One reservation per room, all with the same room id, type code, stay dates and the
            // rate's day prices.
            List<RoomReservation> roomReservations = new ArrayList<RoomReservation>();
            
            // for multiple rooms
            for(int i = 0; i < roomCount; i++)
            {                
                final RoomReservation roomReservation = new RoomReservation(roomId, roomTypeCode, "", 
                        "1" , "0", "", checkInDate,  checkOutDate, rate.getDayPrices());
                roomReservations.add(roomReservation);
            }
            
            Calendar c = Calendar.getInstance();
            final int year = c.get(Calendar.YEAR);
            final int month= c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);
            
            final int hour = c.get(Calendar.HOUR_OF_DAY);
            final int minute = c.get(Calendar.MINUTE);
            final int seconds = c.get(Calendar.SECOND);
            
            // Calendar.MONTH is zero-based, hence month+1. No part is zero-padded, so hour 9,
            // minute 5 and second 3 give "9:5:3".
            String dateTimeStr = year + "-" + (month+1) + "-" + day + " " + hour + ":" + minute + ":" + seconds;
            
            // The request carries the rate's total price in EUR together with the guest and the
            // reservations; the other arguments are fixed values.
            final BookingRequest bookingRequest = new BookingRequest("", "New", dateTimeStr, "0000-00-00 00:00:00", 
                    checkInDate, checkOutDate, "0", "", rate.getPrice(), "", "EUR", guest, "1", roomReservations);
            
            // The booking is handed on only after the user confirms; No just closes the dialog and
            // leaves the form filled.
            final AlertDialogFragment confirmDialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, 
                    getString(R.string.string_book_complete), getString(R.string.string_book_complete_msg), 
                    true, false);
            confirmDialog.setNegativeButton(getString(R.string.str_no), new AlertDialogFragment.NegativeClickListener()
            {
    
                @Override
                public void onNegativeClick(DialogFragment dialog)
                {
                    confirmDialog.dismiss();
                }
            });
            
            confirmDialog.setPositiveButton(getString(R.string.str_yes), new AlertDialogFragment.PositiveClickListener()
            {                
                @Override
                public void onPositiveClick(DialogFragment dialog)
                {
                    // After passing the request to CacheManager this listener only dismisses the
                    // dialog; the activity reacts to an outcome only through onMessageEvent.
                    CacheManager.getInstance().submitReservation(getApplicationContext(), bookingRequest);
                    confirmDialog.dismiss();
                }
            });
            
            DialogUtils.showDialogSafely(this, confirmDialog, "confirmDialog");
        }
    }
    
    /**
     * Get stay description info.
     * 
     * @return stay description info.
     */
    private String getStayDescription()
    {
        // German output puts the day first with dots; other languages put the year first with
        // dashes. Parts parsed from 03 and 05 print as "5.3" in German and "3-5" in English.
        String trips = "";
        
        if(AppConstants.language.equals("de"))
        {
            // Only more than one night takes the plural, so both 0 and 1 night use the singular
            // word.
            if(nights > 1)
            {
                trips = "vom " + checkInDay + "." + checkInMonth + "." + checkInYear + " bis " + checkOutDay + 
                        "." +  checkOutMonth + "." + checkOutYear + " (" + nights + " Nächte)";
            }
            else
            {
                trips = "vom " + checkInDay + "." + checkInMonth + "." + checkInYear + " bis " + checkOutDay + 
                        "." +  checkOutMonth + "." + checkOutYear + " (" + nights + " Nacht)";
            }
        }
        else
        {
            if(nights > 1)
            {
                trips = "from " + checkInYear + "-" + checkInMonth + "-" + checkInDay + " to " + checkOutYear + 
                        "-" +  checkOutMonth + "-" + checkOutDay + " (" + nights + " Nights)";
            }
            else
            {
                trips = "from " + checkInYear + "-" + checkInMonth + "-" + checkInDay + " to " + checkOutYear + 
                        "-" +  checkOutMonth + "-" + checkOutDay + " (" + nights + " Night)";
            }
        }
        
        return trips;
    }
    
    /**
     * Format price. 
     * 
     * @param price - price value.
     * @return formated price.
     */
    private String formatPrice(String price)
    {
        // Starts as "0.0" so an unparsable price still returns a number-like string.
        String currentPrice = "0.0";  
        
        try
        {
            // If NumberUtils.round gives 12.5, String.valueOf yields "12.5", not "12.50".
            currentPrice = String.valueOf(NumberUtils.round(Double.valueOf(price).doubleValue(), 2));
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
        
        // German uses a decimal comma: "12.5" becomes "12,5", and the fallback "0.0" becomes
        // "0,0".
        if(AppConstants.language.equals("de"))
        {
            if(currentPrice.contains("."))
            {
                currentPrice = currentPrice.replace(".", ",");
            }
        }
        
        return currentPrice;
    }
    
    /**
     * Handle booking failed response.
     * 
     * @param bookingFailedResponse - booking failed response info.
     */
    private void handleBookingFailed(String bookingFailedResponse)
    {
        AppLogger.debug(BookingOrderActivity.class,
                "handleBookingFailedResponse:" + bookingFailedResponse);
        // The result stays RESULT_CANCELED and the activity stays open, so the user can retry
        // after closing the dialog.
        setResult(Activity.RESULT_CANCELED);
        
        showMessageDialog(getString(R.string.string_error_booking_title), 
                getString(R.string.string_error_booking_message));
    }
    
    /**
     * Handle booking successful response.
     * 
     * @param bookingSuccessfulResponse - booking successful info.
     */
    private void handleBookingSuccess(String bookingSuccessfulResponse)
    {
        AppLogger.debug(BookingOrderActivity.class,
                "handleBookingSuccessfulResponse:" + bookingSuccessfulResponse);
        // RESULT_OK is set before finish so the caller receives it; the slide-down exit animation
        // has to be requested right after finish.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /**
     * Parse expiry date.
     * 
     * @param expriryDate - expiry date.
     * @return true - parsed successfully, otherwise false.
     */
    private boolean parseExpiryDate(String expriryDate)
    {
        // Spaces are removed everywhere, so " 3 / YYYY " is read as "3/YYYY".
        expriryDate = expriryDate.trim();
        expriryDate = expriryDate.replaceAll(" ", ""); // remove all spaces.
                
        // A single-digit month gets a leading zero: "3/YYYY" (6 chars) becomes "03/YYYY" (7
        // chars). Two-digit years such as "03/28" (5 chars) are never padded and fail.
        if(expriryDate.length() == 6)
        {
            expriryDate = "0" + expriryDate;
        }
        
        if(expriryDate.length() == 7)
        {
            // Month and year are stored before the slash check, so these fields keep the last
            // attempted values even when the method returns false.
            this.expiryMonth = expriryDate.substring(0, 2) ;
            this.expiryYear = expriryDate.substring(3);
            
            if(expriryDate.charAt(2) != '/')
            {
                return false;
            }
            
            try
            {
                // The month must be 1 to 12 and the year must lie between minYear and maxYear
                // inclusive. A part that is not a number ends in the catch and returns false.
                if(Integer.valueOf(this.expiryMonth) >= 1 && Integer.valueOf(this.expiryMonth) <= 12)
                {
                    if(this.expiryYear.length() == 4)
                    {   
                        if(Integer.valueOf(this.expiryYear) >= minYear &&
                                Integer.valueOf(this.expiryYear) <= maxYear)
                        {
                            return true;
                        }
                    }
                }
            }
            catch(NumberFormatException e)
            {
                // do nothing.
            }
        }
        
        return false;
    }
    
    /**
     * Create intent to start 'DataEntryActivity'.
     */
    private void openManualCardEntry()
    {
        // Clears the camera flag so a cancelled manual entry shows the input-cancel toast.
        scanningWithCamera = false;
        
        // Opens card.io's typed-entry screen directly; expiry is required, CVV and postal code are
        // not.
        Intent intent = new Intent(this, DataEntryActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true); // default: false
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false); // default: false
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); // default: false
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false); // default: false
        intent.putExtra("io.card.payment.manualEntryScanResult", true);
        intent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);
        // onActivityResult checks for 3280; the camera path uses the same request code.
        startActivityForResult(intent, 3280);
    }
    
    /**
     * Create intent to start 'CardIOActivity'.
     *
     */
    private void startCardScan()
    {
        // If the device cannot read cards with the camera, a toast explains it and no scanner
        // starts.
        canScanCard = CardIOActivity.canReadCardWithCamera();
        if(!canScanCard)
        {
            ToastHelper.showTextShort(getApplicationContext(), getString(R.string.string_can_not_scan_credit_card));
            return;
        }
        
        scanningWithCamera = true;
        
        Intent intent = new Intent(this, CardIOActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true); // default: false
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false); // default: false
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); // default: false
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false); // default: false
        intent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);
        // Same request code as manual entry; scanningWithCamera tells the two apart on return.
        startActivityForResult(intent, 3280);
    }
    
    /**
     * Setup toolbar view.
     */
    private void setupToolbar()
    {
        // change status bar background color.
        // set up for statusBarColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // Colouring the status bar needs API 21. Translucency is cleared and system-bar
            // background drawing enabled, otherwise setStatusBarColor has no effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_green));
        }
        
        toolbar.withLogo(R.mipmap.logo_with_bg);
        toolbar.withTitle(getString(R.string.app_name));
        toolbar.withTitleColor(ColorUtils.parseColor("#FFFFFF"));
        toolbar.withBackgroundColor(ColorUtils.getColorResource(getApplicationContext(), R.color.app_green));
        
        // show subTitle
        toolbar.withSubtitle(getString(R.string.str_booking));
        toolbar.withSubtitleColor(ColorUtils.parseColor("#FFFFFF"));
        
        // Left tools are cleared first so only this back icon is shown.
        toolbar.clearLeftTools();
        
        final ImageView backView = new ImageView(getApplicationContext());
        backView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backView.setImageResource(R.mipmap.back_button);
        toolbar.addLeftTool(backView);
        backView.setOnClickListener(new View.OnClickListener()
        {           
            @Override
            public void onClick(View v)
            {
                // Leaves without setting a result, sliding out to the right like onBackPressed.
                BookingOrderActivity.this.finish(); 
                BookingOrderActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        
        // 14 dp is converted to pixels for the device density and applied on all sides of the
        // icon.
        final int backBtnPadding = (int) DisplayUtils.dpToPx(getApplicationContext(), 14);        
        backView.setPadding(backBtnPadding, backBtnPadding, backBtnPadding, backBtnPadding);
    }
    
    /**
     * Init method to load data passed from intent.
     */
    private void loadIntentData()
    {        
        // Expiry window: if the current year is Y, years Y to Y+5 are accepted.
        this.calendar = Calendar.getInstance();        
        this.minYear = this.calendar.get(Calendar.YEAR);
        this.maxYear = this.minYear + 5;
        
        final Intent intent = getIntent();
        // The "position" extra indexes CacheManager's rate list and defaults to the first entry.
        final int selectedRoomIndex = intent.getIntExtra("position", 0);       
        checkInDate = intent.getStringExtra("currentCheckInDate");        
        checkOutDate = intent.getStringExtra("currentCheckOutDate");
        
        if(CacheManager.getInstance().getRatePrices() != null)
        {
            // Rate, dates and room type are set only when the index lies inside the rate list;
            // otherwise rate stays null, no room info is shown and submitBooking never builds a
            // request.
            if(CacheManager.getInstance().getRatePrices().size() > selectedRoomIndex)
            {
                rate = CacheManager.getInstance().getRatePrices().get(selectedRoomIndex);            
                
                try
                {
                    nights = Integer.valueOf(rate.getNights());
                }
                catch(NumberFormatException e)
                {
                    e.printStackTrace();
                }
                
                // dates are given as year-month-day
                final String[]  checkInValues = checkInDate.split("-");
                checkInYear = Integer.valueOf(checkInValues[0]);
                checkInMonth = Integer.valueOf(checkInValues[1]);
                checkInDay = Integer.valueOf(checkInValues[2]);
                
                final String[]  checkOutValues = checkOutDate.split("-");
                checkOutYear = Integer.valueOf(checkOutValues[0]);
                checkOutMonth = Integer.valueOf(checkOutValues[1]);
                checkOutDay = Integer.valueOf(checkOutValues[2]);
                
                // The rate label is the key into the room list: the first Room whose getRoomId
                // equals it becomes roomType; with none, roomTypeCode stays empty.
                roomId = rate.getLabel();
                
                // get room info.
                final int dataSize = CacheManager.getInstance().getRoomList().size();
                
                for(int i = 0; i < dataSize; i++)
                {
                    final Room roomTypeObj = CacheManager.getInstance().getRoomList().get(i);
                    String id = roomTypeObj.getRoomId();
                    
                    if(id.equals(roomId))
                    {
                        roomType = roomTypeObj;
                        break;
                    }
                }
                
                formatPrice(rate.getPricePerNight());
                if(roomType != null)
                {
                    roomTypeCode = roomType.getRoomTypeCode();
                }
            }
        }
    }
    
    /**
     * Init view components.
     */
    private void initViews()
    {
        final RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.view_booking_order_activity_main_container);
        // Applies the default font to the whole view tree under the root container.
        FontUtils.applyDefaultFont(getApplicationContext(), rootContainer);
        
        this.roomInfoView = (TextView) findViewById(R.id.view_booking_order_activity_booking_room_info);
        
        // dataInfo: selected room info, stay description info, room price.
        if(rate != null)
        {
            // str_book_info is a format string filled with the voucher code, the stay text and the
            // rate's total price, in that order.
            final String dataInfo = String.format(getString(R.string.str_book_info), rate.getVoucherCode(), 
                    getStayDescription(), rate.getPrice());
            roomInfoView.setText(dataInfo);
        }
        
        firstNameInput = (EditText) findViewById(R.id.view_booking_order_activity_customer_first_name);
        String saveFirstName = PrefsUtils.getString(getApplicationContext(), "SAVE_USER_FIRST_NAME_KEY");
        // Each saved value is restored only if present and not the literal text "null".
        if(saveFirstName != null && !saveFirstName.equals("null"))
        {
            firstNameInput.setText(saveFirstName);
        }
        
        lastNameInput = (EditText) findViewById(R.id.view_booking_order_activity_customer_last_name);
        String saveLastName = PrefsUtils.getString(getApplicationContext(), "SAVE_USER_LAST_NAME_KEY");
        if(saveLastName != null && !saveLastName.equals("null"))
        {
            lastNameInput.setText(saveLastName);
        }
        
        emailInput = (EditText) findViewById(R.id.view_booking_order_activity_customer_email);
        String saveEmail = PrefsUtils.getString(getApplicationContext(), "SAVE_USER_EMAIL_KEY");
        if(saveEmail != null && !saveEmail.equals("null"))
        {
            emailInput.setText(saveEmail);
        }
        
        saveUserSwitch = (SwitchButton) findViewById(R.id.view_booking_order_activity_save_user_data);
        // Defaults to off when nothing was stored.
        boolean isSaveUserInfo = PrefsUtils.getBoolean(getApplicationContext(), "SAVE_USER_ABLE_KEY", false);
        if(isSaveUserInfo)
        {
            saveUserSwitch.setChecked(true);
        }
        
        creditCardZone = (LinearLayout) findViewById(R.id.view_booking_order_activity_credit_num_date_zone);        
        TextView creditNumTitle = (TextView) findViewById(R.id.view_booking_order_activity_credit_num_title);
        TextView creditDateTitle = (TextView) findViewById(R.id.view_booking_order_activity_credit_date_title);
        
        creditCardNumberView = (TextView) findViewById(R.id.view_booking_order_activity_credit_num);
        creditCardExpiryView = (TextView) findViewById(R.id.view_booking_order_activity_credit_date);
        
        // set button background.
        final int creditBGColor = ColorUtils.getGray();
        creditCardZone.setBackgroundDrawable(DrawableUtils.createSelector(creditBGColor, 0));
        
        bookButton = (Button) findViewById(R.id.view_booking_order_activity_booking_button);
        
        scanButton = (LinearLayout) findViewById(R.id.view_booking_order_activity_credit_scan);
        scanButton.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.getGray(), 0));
        
        // Listeners are attached only after every view they touch has been found.
        setListeners();
        
        // The error dialog is built empty; showMessageDialog fills in title and message later.
        this.messageDialog = DialogUtils.createDialog(R.mipmap.ic_launcher, "", "", true, false);
        this.messageDialog.setPositiveButton(getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener()
        {           
            @Override
            public void onPositiveClick(DialogFragment dialog)
            {
                messageDialog.dismiss();
            }
        });
    }
    
    /**
     * Init listeners.
     */
    private void setListeners()
    {
        // save_user_data_switchButton    
        saveUserSwitch.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener()
        {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked)
            {  
                // Turning the switch off clears the stored guest data and the flag at once.
                // Turning it on stores nothing until submitBooking passes the name and e-mail
                // checks.
                if(!isChecked)
                {
                    if(PrefsUtils.hasKey(getApplicationContext(), "SAVE_USER_FIRST_NAME_KEY"))
                    {
                        PrefsUtils.remove(getApplicationContext(), "SAVE_USER_FIRST_NAME_KEY");
                    }
                    if(PrefsUtils.hasKey(getApplicationContext(), "SAVE_USER_LAST_NAME_KEY"))
                    {
                        PrefsUtils.remove(getApplicationContext(), "SAVE_USER_LAST_NAME_KEY");
                    }
                    if(PrefsUtils.hasKey(getApplicationContext(), "SAVE_USER_EMAIL_KEY"))
                    {
                        PrefsUtils.remove(getApplicationContext(), "SAVE_USER_EMAIL_KEY");
                    }

                    PrefsUtils.putBoolean(getApplicationContext(), "SAVE_USER_ABLE_KEY", isChecked);
                }
            }
        });
        
        // submitBooking
        bookButton.setOnClickListener(new View.OnClickListener()
        {           
            @Override
            public void onClick(View v)
            {
                // DeviceUtils.isDoubleClick drops rapid repeat taps, so one tap builds at most one
                // confirmation dialog.
                if(DeviceUtils.isDoubleClick())
                {
                    return;
                }
                
                submitBooking();
            }
        });
        
        // creditCardScan
        scanButton.setOnClickListener(new View.OnClickListener()
        {           
            @Override
            public void onClick(View v)
            {
                // Scanning always goes through the camera permission check first.
                requestCardScanPermission();
            }
        });
        
        // manual entry of card number and date
        creditCardZone.setOnClickListener(new View.OnClickListener()
        {           
            @Override
            public void onClick(View v)
            {
                if(DeviceUtils.isDoubleClick())
                {
                    return;
                }
                
                openManualCardEntry();
            }
        });
    }
    
    /**
     * Check the camera permission before scanning a card.
     */
    private void requestCardScanPermission()
    {
        String[] perms = {Manifest.permission.CAMERA};
        // With CAMERA granted the scan starts at once. Otherwise EasyPermissions asks, showing the
        // rationale text, under request code 1000, and then calls onPermissionsGranted or
        // onPermissionsDenied.
        if(EasyPermissions.hasPermissions(getApplicationContext(), perms))
        {
            startCardScan();
        }
        else
        {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.string_rationale_camera_card), 1000, perms);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults)
    {
        // Forwards the system result so EasyPermissions can call the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    
    @Override
    public void onPermissionsDenied(int requestCode,@NonNull List<String> perms)
    {
        // A refusal only shows the rationale again as a toast; the card can still be typed in
        // through the card zone.
        ToastHelper.showResourceShort(getApplicationContext(), R.string.string_rationale_camera_card);
    }
    
    @Override
    public void onPermissionsGranted(int requestCode,@NonNull List<String> perms)
    {
        // Granting the permission starts the scan right away.
        startCardScan();
    }
    
    @Override
    protected void onActivityResult(int requestCode,  int resultCode,  Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        AppLogger.info("requestCode:" + requestCode + "; resultCode:" + resultCode);
        
        // Only the shared card request code is handled. A result counts as entered only when its
        // intent carries EXTRA_SCAN_RESULT; a missing intent or extra is treated as a cancel.
        if(requestCode == 3280)
        {
            // not canceled.
            if(data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
            {                
                try
                {
                    final CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);                            
                    final String redactedNumber = scanResult.getRedactedCardNumber();
                    
                    // The formatted number contains spaces, which submitBooking removes; only the
                    // redacted number is logged.
                    String cardNumber = scanResult.getFormattedCardNumber();
                    creditCardNumberView.setText(cardNumber); 
                    AppLogger.info("cardNum:" + redactedNumber);
                    
                    // The card type's text form is stored for the name-to-code lookup in
                    // submitBooking.
                    String cardType = scanResult.getCardType().toString();                
                    AppLogger.info("cardType:" + cardType);
                    this.cardType = cardType;
                    
                    // Expiry text is written only when card.io reports it valid, as month/year;
                    // parseExpiryDate pads a one-digit month.
                    if (scanResult.isExpiryValid())
                    {
                        AppLogger.info("Expiration Date: " + scanResult.expiryMonth + "/" + 
                                scanResult.expiryYear + "\n");
                        creditCardExpiryView.setText(scanResult.expiryMonth + "/" + scanResult.expiryYear); 
                    }
                    
                    // Only the CVV length is logged.
                    if (scanResult.cvv != null)
                    {
                        // Never log or display a CVV
                        AppLogger.info("CVV has " + scanResult.cvv.length() + " digits.\n");
                    }
                    
                    if (scanResult.postalCode != null)
                    {
                        AppLogger.info("Postal Code: " + scanResult.postalCode + "\n");
                    }
                }
                catch(RuntimeException e)
                {
                    // Any runtime error while reading the result is printed, and the fields keep
                    // whatever was set before it.
                    e.printStackTrace();
                }
            }
            else
            {
                // scanningWithCamera picks the cancel message that matches the path that was
                // started.
                if(scanningWithCamera)
                {
                    ToastHelper.showTextShort(getApplicationContext(), getString(R.string.string_cancel_scan_credit_card));
                }
                else
                {
                    ToastHelper.showTextShort(getApplicationContext(), getString(R.string.string_cancel_input_credit_card));
                }
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {        
        // RESULT_CANCELED must be set before super.onBackPressed, which finishes the activity; the
        // slide animation then matches the toolbar back button.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // After this, onMessageEvent receives no more EventBus events.
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }
    
    /**
     * Handle the booking result event; code "0" means success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReservationResult msg)
    {
        // Runs on the main thread because it touches dialogs and finishes the activity; null
        // events are ignored.
        if (msg == null)
        {
            return;
        }
                
        // Only code "0" counts as success; any other code, including an empty one, keeps the
        // activity open with the error dialog.
        if(msg.code.equals("0"))
        {            
            handleBookingSuccess(msg.code); 
        }
        else
        {            
            handleBookingFailed(msg.code);
        }
    }
}
