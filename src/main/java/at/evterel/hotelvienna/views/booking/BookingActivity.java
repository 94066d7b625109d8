/*
 * Lets the guest pick check-in and check-out dates and lists the priced rooms for that stay. Each
 * time the activity starts, it registers with EventBus, asks CacheManager for rate prices for
 * checkInDate and checkOutDate, and shows a loading dialog. The answer arrives as a DealList
 * event, which hides the dialog and either fills the room list or shows an error toast. Picking a
 * date changes those two strings, updates the labels and fetches again. Booking a room opens
 * BookingOrderActivity for a result, and a successful order closes this activity with RESULT_OK as
 * well.
 */
package at.evterel.hotelvienna.views.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.DividerItemDecoration;
import app.widget.ToastHelper;
import app.activity.ToolbarActivity;
import app.ui.dialog.LoadingDialogFragment;
import app.util.AppLogger;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.BookingRoomAdapter;
import at.evterel.hotelvienna.customview.datepicker.CalendarDatePickerDialog;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.model.DealList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingActivity extends ToolbarActivity
{
    private LinearLayout checkInZone = null;
    private LinearLayout checkOutZone = null;
    private RecyclerView roomList = null;
    private LoadingDialogFragment loadingDialog = null;
    private BookingRoomAdapter adapter = null;
    private Calendar checkInCalendar = null;
    private Calendar checkOutCalendar = null;
    private String checkInDate = "";
    private String checkOutDate = "";
    private TextView checkInTitle = null;
    private TextView checkInWeekday = null;
    private TextView checkInMonth = null;
    private TextView checkInDay = null;
    private TextView checkOutTitle = null;
    private TextView checkOutWeekday = null;
    private TextView checkOutMonth = null;
    private TextView checkOutDay = null;
    private CalendarDatePickerDialog checkInPicker = null;
    private CalendarDatePickerDialog checkOutPicker = null;
    private LinearLayoutManager layoutManager = null;
    private List<BookingSelection> roomSelections = null;
    private TextView noRoomMessage = null;

    /**
     * Pairs every rate with the cached room whose id equals the rate's label. The inner loop does
     * not stop at a match, so the last matching room wins, and a rate with no match gets a null
     * room. Example: rate labels [R1, R9] against cached room ids [R1, R2] give [(room R1, rate
     * 1), (null, rate 2)].
     */
    private List<BookingSelection> buildRoomItems(ArrayList<RoomRate> deals)
    {
        List<BookingSelection> list = new ArrayList<>();

        int count = deals.size();

        for (int i = 0; i < count; i++)
        {
            RoomRate item = deals.get(i);

            Room room = null;

            int s = CacheManager.getInstance().getRoomList().size();

            for (int j = 0; j < s; j++)
            {
                Room cachedRoom = CacheManager.getInstance().getRoomList().get(j);

                if (item.getLabel().equals(cachedRoom.getId()))
                {
                    room = cachedRoom;
                }
            }

            list.add(new BookingSelection(room, item));
        }

        return list;
    }
    
    /**
     * Reads the calendars filled in setupDateZones, so it must run after them; check-in may be
     * chosen from today up to the same day one year on.
     */
    private void setupDatePickers()
    {
        int currentCheckInYear = checkInCalendar.get(Calendar.YEAR);
        int currentCheckInMonth = checkInCalendar.get(Calendar.MONTH);
        int currentCheckInDay = checkInCalendar.get(Calendar.DAY_OF_MONTH);
        
        checkInPicker = CalendarDatePickerDialog.newInstance(currentCheckInYear, currentCheckInMonth, currentCheckInDay, false, false, new CalendarDatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(CalendarDatePickerDialog calendarDatePickerView, int year, int monnth, int selectedDay)
            {
                // The picker reports months from 0, so 1 is added before building the text;
                // picking March arrives as 2 and becomes 3.
                monnth = monnth + 1;
                
                AppLogger.log("selected Date:" + year + "-" + monnth + "-" + selectedDay);
                
                // This string is built without zero padding, for example year-3-5.
                checkInDate = year + "-" + monnth + "-" + selectedDay;
                
                checkInWeekday.setText(DateUtils.getDayOfWeekName(getApplicationContext(), checkInDate, "yyyy-MM-dd"));
                checkInMonth.setText(DateUtils.getMonthName(getApplicationContext(), monnth));
                checkInDay.setText(String.valueOf(selectedDay));
                
                // the check-out date moves to the day after the new check-in date
                String shifted = DateUtils.shiftDate(checkInDate, "yyyy-MM-dd", Calendar.DATE, 1);

                // The shifted date is split back into numbers; m is the 1-based month, hence m - 1
                // where the picker takes the selected and minimum month.
                String[] parts = shifted.split("-");

                int y = Integer.valueOf(parts[0]);
                int m = Integer.valueOf(parts[1]);
                int d = Integer.valueOf(parts[2]);

                checkOutPicker.setSelectedDate(y, m - 1, d);
                checkOutPicker.setMinDate(y, m - 1, d);
                checkOutPicker.setMaxDate(y + 1, m, d);

                // In this listener a new check-in always pushes check-out to the following day, so
                // the stored range is one night until check-out is picked again.
                checkOutDate = shifted;

                checkOutWeekday.setText(DateUtils.getDayOfWeekName(getApplicationContext(), checkOutDate, "yyyy-MM-dd"));
                checkOutMonth.setText(DateUtils.getMonthName(getApplicationContext(), m));
                checkOutDay.setText(String.valueOf(d));

                // The result comes back as a DealList event, which dismisses the loading dialog
                // shown next.
                CacheManager.getInstance().fetchRatePrices(getApplicationContext(), checkInDate, checkOutDate);

                showLoading();
            }

            // Cancelling leaves both dates as they were.
            @Override
            public void onCancel(final CalendarDatePickerDialog view)
            {
            }
        });
        
        checkInPicker.setDarkTheme(false);
        checkInPicker.setYearRange(currentCheckInYear, currentCheckInYear + 1);
        checkInPicker.setMinDate(currentCheckInYear, currentCheckInMonth, currentCheckInDay);
        // Check-in ends at the same day one year on, and setYearRange keeps the year choice to
        // this year and the next.
        checkInPicker.setMaxDate(currentCheckInYear + 1, currentCheckInMonth, currentCheckInDay);
        
        int currentCheckOutYear = checkOutCalendar.get(Calendar.YEAR);
        int currentCheckOutMonth = checkOutCalendar.get(Calendar.MONTH);
        int currentCheckOutDay = checkOutCalendar.get(Calendar.DAY_OF_MONTH);
        
        // The check-out picker opens on tomorrow, taken from checkOutCalendar.
        checkOutPicker = CalendarDatePickerDialog.newInstance(currentCheckOutYear, currentCheckOutMonth, currentCheckOutDay, false, false, new CalendarDatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(CalendarDatePickerDialog calendarDatePickerView, int year, int monnth, int selectedDay)
            {
                // Only check-out changes here; checkInDate keeps its last value for the fetch
                // below.
                monnth = monnth + 1;

                AppLogger.log("selected Date:" + year + "-" + monnth + "-" + selectedDay);

                checkOutDate = year + "-" + monnth + "-" + selectedDay;

                // The new string is split again only to get the 1-based month and the day for the
                // labels.
                String[] parts = checkOutDate.split("-");

                int _y = Integer.valueOf(parts[0]);
                int _m = Integer.valueOf(parts[1]);
                int _d = Integer.valueOf(parts[2]);

                checkOutWeekday.setText(DateUtils.getDayOfWeekName(getApplicationContext(), checkOutDate, "yyyy-MM-dd"));
                checkOutMonth.setText(DateUtils.getMonthName(getApplicationContext(), _m));
                checkOutDay.setText(String.valueOf(_d));

                CacheManager.getInstance().fetchRatePrices(getApplicationContext(), checkInDate, checkOutDate);

                showLoading();
            }

            @Override
            public void onCancel(final CalendarDatePickerDialog view)
            {
            }
        });

        // Until a check-in date is picked, check-out can be picked from the day after today's
        // check-in; the years bound the maximum.
        int y = currentCheckOutYear;

        checkOutPicker.setDarkTheme(false);
        // The starting minimum is tomorrow, also taken from checkOutCalendar.
        checkOutPicker.setMinDate(y, currentCheckOutMonth, currentCheckOutDay);
        checkOutPicker.setYearRange(y, y + 1);
    }
    
    /**
     * The adapter starts on an empty list and is only filled later by updateRooms when a DealList
     * arrives.
     */
    private void setupRoomList()
    {
        roomList = findViewById(R.id.view_booking_rooms_list);
        roomList.setHasFixedSize(true);
        roomList.setItemAnimator(new DefaultItemAnimator());
        roomList.addItemDecoration(new DividerItemDecoration((int) (DisplayUtils.dpToPx(getApplicationContext(), 6.0F))));
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        roomList.setLayoutManager(layoutManager);
        
        roomSelections = new ArrayList<>();
        
        adapter = new BookingRoomAdapter(getApplicationContext(), roomSelections);
        
        roomList.setAdapter(adapter);
        
        // Row taps do nothing; only a row's book button leads on.
        adapter.setItemClickListener(new BookingRoomAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {

            }
        });
        
        adapter.setBookListener(new BookingRoomAdapter.OnBookListener()
        {
            @Override
            public void onBookClick(int position)
            {

                // The order screen gets the tapped adapter position together with the current date
                // strings.
                Intent intent = new Intent(getApplicationContext(), BookingOrderActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("currentCheckInDate", checkInDate);
                intent.putExtra("currentCheckOutDate", checkOutDate);

                // Request code 3689 is the one onActivityResult checks to close this screen after
                // a successful order.
                BookingActivity.this.startActivityForResult(intent, 3689);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
    
    private void setupToolbar()
    {
        // setStatusBarColor exists from API 21, so older versions keep their default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_green));
        }
        
        toolbar.withLogo(R.mipmap.logo_with_bg);
        toolbar.withTitle(getString(R.string.app_name));
        toolbar.withTitleColor(ColorUtils.parseColor("#FFFFFF"));
        toolbar.withBackgroundColor(ColorUtils.getColorResource(getApplicationContext(), R.color.app_green));
        toolbar.withSubtitle(getString(R.string.str_booking));
        toolbar.withSubtitleColor(ColorUtils.parseColor("#FFFFFF"));
        toolbar.refresh();
        
        ImageView backBtn = new ImageView(getApplicationContext());
        backBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backBtn.setImageResource(R.mipmap.icon_booking_back_btn);
        
        // The back image sits on the toolbar's left side and closes the screen with the same
        // slide-out-down animation as a back press.
        toolbar.addLeftTool(backBtn);
        
        backBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                BookingActivity.this.finish();
                BookingActivity.this.overridePendingTransition(0, R.anim.slide_out_down);
            }
        });
        
        // The 14 dp padding on each side shrinks the icon, which FIT_CENTER keeps centred.
        int padding = (int) (DisplayUtils.dpToPx(getApplicationContext(), 14.0F));
        backBtn.setPadding(padding, padding, padding, padding);
    }
    
    /**
     * Both zones use the same child ids, so every label is looked up through its own zone rather
     * than the activity. The method also sets the initial dates: check-in today and check-out
     * tomorrow.
     */
    private void setupDateZones()
    {
        checkInZone = (LinearLayout) findViewById(R.id.view_booking_check_in_zone);
        checkInZone.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColor("#CCD1D9"), 1.0F));
        FontUtils.applyDefaultFont(getApplicationContext(), checkInZone);
        
        checkInZone.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                if (checkInPicker != null)
                {
                    checkInPicker.show(getSupportFragmentManager(), "checkInPickDateDialog");
                }
            }
        });
        
        checkOutZone = (LinearLayout) findViewById(R.id.view_booking_check_out_zone);
        checkOutZone.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColor("#CCD1D9"), 1.0F));
        FontUtils.applyDefaultFont(getApplicationContext(), checkOutZone);
        
        checkOutZone.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                if (checkOutPicker != null)
                {


                    checkOutPicker.show(getSupportFragmentManager(), "checkOutPickDateDialog");
                }
            }
        });
        
        checkInTitle = (TextView) checkInZone.findViewById(R.id.view_booking_check_date_title);
        checkInWeekday = (TextView) checkInZone.findViewById(R.id.view_booking_check_date_weekday);
        checkInMonth = (TextView) checkInZone.findViewById(R.id.view_booking_check_date_month);
        checkInDay = (TextView) checkInZone.findViewById(R.id.view_booking_check_date_day);
        checkInTitle.setText(getString(R.string.str_booking_check_in_date));
        checkInCalendar = Calendar.getInstance();
        
        int y = checkInCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added for the text and for getMonthName.
        int m = checkInCalendar.get(Calendar.MONTH) + 1;
        int d = checkInCalendar.get(Calendar.DAY_OF_MONTH);
        checkInDate = y + "-" + m + "-" + d;
        checkInWeekday.setText(DateUtils.getDayOfWeekName(getApplicationContext(), checkInDate, "yyyy-MM-dd"));
        checkInMonth.setText(DateUtils.getMonthName(getApplicationContext(), m));
        checkInDay.setText(String.valueOf(d));
        
        checkOutTitle = (TextView) checkOutZone.findViewById(R.id.view_booking_check_date_title);
        checkOutWeekday = (TextView) checkOutZone.findViewById(R.id.view_booking_check_date_weekday);
        checkOutMonth = (TextView) checkOutZone.findViewById(R.id.view_booking_check_date_month);
        checkOutDay = (TextView) checkOutZone.findViewById(R.id.view_booking_check_date_day);
        checkOutTitle.setText(getString(R.string.str_booking_check_out_date));
        checkOutCalendar = Calendar.getInstance();
        // Adding one day through Calendar carries over month and year ends, so the last day of a
        // month moves to the first of the next.
        checkOutCalendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = checkOutCalendar.getTime();
        // SimpleDateFormat pads month and day to two digits, so checkOutDate starts in full
        // yyyy-MM-dd form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        checkOutDate = dateFormat.format(tomorrow);
        checkOutWeekday.setText(DateUtils.getDayOfWeekName(getApplicationContext(), checkOutDate, "yyyy-MM-dd"));
        checkOutMonth.setText(DateUtils.getMonthName(getApplicationContext(), checkOutCalendar.get(Calendar.MONTH) + 1));
        checkOutDay.setText(String.valueOf(checkOutCalendar.get(Calendar.DAY_OF_MONTH)));
        
        // The room list is created before the pickers. The no-room label stays hidden until the
        // first result shows whether any rate came back.
        setupRoomList();
        
        setupDatePickers();
        
        noRoomMessage = (TextView) findViewById(R.id.view_booking_no_room_msg);
        FontUtils.applyDefaultFont(getApplicationContext(), noRoomMessage);
        noRoomMessage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Outside touches do not close the dialog; it is hidden through dismissLoading when a DealList
     * arrives.
     */
    public void createLoading()
    {
        loadingDialog = DialogUtils.createLoadingDialog(0, -1, "Loading...", false, true);
        loadingDialog.setCancelable2(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }
    
    public void showLoading()
    {
        if (loadingDialog != null)
        {
            DialogUtils.showDialogSafely(this, loadingDialog, "BookingActivityLoadingDialog");
        }
    }
    
    public void dismissLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Does nothing until setupRoomList has created the adapter. The list is built on the calling
     * thread and handed to the adapter on the UI thread.
     */
    public void updateRooms(final ArrayList<RoomRate> deals)
    {
        if (adapter != null)
        {
            roomSelections = buildRoomItems(deals);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.setItems(roomSelections);
                }
            });
        }
    }
    
    /**
     * Only request 3689 is handled. RESULT_OK passes success to this activity's caller and closes
     * it; any other result records RESULT_CANCELED and keeps the room list open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 3689)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                BookingActivity.this.setResult(Activity.RESULT_OK);
                BookingActivity.this.finish();
                BookingActivity.this.overridePendingTransition(0, R.anim.slide_out_down);
            }
            else // canceled
            {
                BookingActivity.this.setResult(Activity.RESULT_CANCELED);
            }
        }
    }
    
    /**
     * Back always reports RESULT_CANCELED and leaves with the same slide-down animation as the
     * toolbar back button.
     */
    @Override
    public void onBackPressed()
    {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The layout is set first because the setup steps below find their views in it.
        setContentLayoutRes(R.layout.view_booking_activity);
        roomSelections = new ArrayList<>();
        setupToolbar();
        createLoading();
        setupDateZones();
    }
    
    /**
     * Code "0" with a non-null deals list counts as success; any other outcome is turned into a
     * text through ErrorMessages and shown as a short toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DealList event)
    {
        AppLogger.e("EventRoomAvailsLoaded");
        
        dismissLoading();
        
        if (event != null)
        {
            if (event.code.equals("0") && event.deals != null)
            {
                updateRooms(event.deals);
                
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // An empty deal list shows the no-room message, and a non-empty one
                        // removes it from the layout with GONE. Because the subscription already
                        // runs on the main thread, runOnUiThread executes this straight away.
                        if (event.deals.size() == 0)
                        {
                            noRoomMessage.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            noRoomMessage.setVisibility(View.GONE);
                        }
                    }
                });
            }
            else
            {
                String errorMsg = ErrorMessages.getErrorMessage(getApplicationContext(), event.code);
                
                ToastHelper.showTextShort(getApplicationContext(), errorMsg);
            }
        }
    }
    
    /**
     * Registration is checked first so a repeated start does not register twice. Prices are
     * fetched on every start, so returning from the order screen refreshes the room list.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        
        CacheManager.getInstance().fetchRatePrices(getApplicationContext(), checkInDate, checkOutDate);

        showLoading();
    }
    
    /**
     * After unregistering here, a DealList posted while the activity is stopped is not delivered
     * to it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }
    
}
