/*
 * Turns month numbers and parsed date strings into names from the app's string resources, and does
 * calendar arithmetic on millisecond timestamps and formatted date strings. Calendars use the
 * default time zone and each SimpleDateFormat uses the default locale, so results follow device
 * settings. A date string that fails to parse gives null from shiftDate and getDayOfWeekName
 * instead of an exception.
 */
package app.util;

import android.content.Context;

import at.evterel.hotelvienna.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtils {
    /**
     *
     * @param context context
     * @param monthInt Integer representing the month, January is 1, February is 2, etc.
     * @return String month name ( empty string if not valid integer passed )
     */
    public static String getMonthName(Context context, int monthInt) {
        String string = null;

        // Slot 0 is a placeholder so that each month number indexes its own resource id directly.
        int[] month = new int[]{0,R.string.str_january,R.string.str_february,R.string.str_march,R.string.str_april,
                R.string.str_may,R.string.str_june,R.string.str_july,R.string.str_august,R.string.str_september,R.string.str_october,
                R.string.str_november,R.string.str_december};

        // Any value outside 1 to 12 returns an empty string, so no out-of-range index reaches the
        // array.
        switch (monthInt) {
            case 1:
                string = context.getString(month[1]);
                break;
            case 2:
                string = context.getString(month[2]);
                break;
            case 3:
                string = context.getString(month[3]);
                break;
            case 4:
                string = context.getString(month[4]);
                break;
            case 5:
                string = context.getString(month[5]);
                break;
            case 6:
                string = context.getString(month[6]);
                break;
            case 7:
                string = context.getString(month[7]);
                break;
            case 8:
                string = context.getString(month[8]);
                break;
            case 9:
                string = context.getString(month[9]);
                break;
            case 10:
                string = context.getString(month[10]);
                break;
            case 11:
                string = context.getString(month[11]);
                break;
            case 12:
                string = context.getString(month[12]);
                break;
            default:
                string = "";
        }
        return string;
    }

    /**
     * Counts calendar days from date2 to date1 by day-of-year in the default time zone, not
     * elapsed 24-hour spans, so two instants one minute apart across midnight differ by 1. The
     * result is negative when date1 is earlier.
     */
    public static int getDayDifference(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);

        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int dayDifference = 0;

        int yearDiff = year1 - year2;
        // Across a year boundary the length of the earlier year is added or subtracted. Example:
        // date2 on day 365 of a 365-day year and date1 on day 1 of the next give 1 - 365 + 365 =
        // 1; swapped, they give 365 - 1 - 365 = -1.
        if (yearDiff > 0) {
            dayDifference = day1 - day2 + cal2.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else if (yearDiff < 0) {
            dayDifference = day1 - day2 - cal1.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else {
            dayDifference = day1 - day2;
        }

        return dayDifference;
    }

    /**
     * Parses dateStr with format, adds value to the Calendar field named by type, and formats the
     * result back with the same pattern; a negative value shifts backward. Example: with type
     * Calendar.DAY_OF_MONTH and value 2, the last day of a month becomes the second day of the
     * next.
     */
    public static String shiftDate(String dateStr, String format, int type, int value) {
        String shiftedDate = null;

        try {
            Calendar calendar = new GregorianCalendar();
            DateFormat formatter = new SimpleDateFormat(format);
            calendar.setTime(formatter.parse(dateStr));

            calendar.add(type, value);

            shiftedDate = formatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return shiftedDate;
    }

    public static String getDayOfWeekName(Context context, String dateStr, String format) {
        Calendar calendar = new GregorianCalendar();

        // The pattern is compiled outside the try, so an invalid format throws here instead of
        // returning null.
        DateFormat formatter = new SimpleDateFormat(format);
        try {
            calendar.setTime(formatter.parse(dateStr));
        } catch (Exception e) {
            return null;
        }

        switch(calendar.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                return context.getString(R.string.str_sunday);
            case Calendar.MONDAY:
                return context.getString(R.string.str_monday);
            case Calendar.TUESDAY:
                return context.getString(R.string.str_tuesday);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.str_wednesday);
            case Calendar.THURSDAY:
                return context.getString(R.string.str_thursday);
            case Calendar.FRIDAY:
                return context.getString(R.string.str_friday);
            case Calendar.SATURDAY:
                return context.getString(R.string.str_saturday);
            // DAY_OF_WEEK is always one of the seven constants above, so a parsed date never
            // reaches this literal.
            default:
                return "Sunday";
        }
    }
}
