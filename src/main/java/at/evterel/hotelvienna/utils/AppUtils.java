/*
 * Static helpers for day counts, random identifiers, picking an image size from the stored screen
 * width, and turning English words and placeholder tokens into German text. The methods share no
 * state; getScreenWidthBucket reads AppConstants.screenWidth, which must be set first.
 */
package at.evterel.hotelvienna.utils;

import app.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class AppUtils {

    /**
     * Parses endDate as "dd.MM.yyyy" and passes the parsed end time first and startDate second to
     * DateUtils.getDayDifference, so startDate is compared as epoch milliseconds.
     */
    public static int daysBetween(long startDate, String endDate) {

        // If parsing fails, end stays 0 and the difference is taken against the epoch start.
        long end = 0;

        try {
            end = new SimpleDateFormat("dd.MM.yyyy").parse(endDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return DateUtils.getDayDifference(end, startDate);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Maps AppConstants.screenWidth to an image size bucket; every width from 601 to 1920 gives
     * "800" and wider screens give "0".
     */
    public static String getScreenWidthBucket() {

        // Bounds are checked in order and the first that holds wins: width 250 gives "300", 450
        // gives "600", 2000 gives "0".
        if (AppConstants.screenWidth <= 300) {
            return "300";
        } else if (AppConstants.screenWidth <= 600) {
            return "600";
        } else if (AppConstants.screenWidth <= 800) {
            return "800";
        } else if (AppConstants.screenWidth <= 1000) {
            return "800";
        } else if (AppConstants.screenWidth <= 1920) {
            return "800";
        }
        return "0";
    }


    /**
     * String.replace changes every occurrence, even inside longer words: "2 days, 1 guest" becomes
     * "2 Tags, 1 Gast". value must not be null.
     */
    public static String translateToGerman(String value) {

        if (value.contains("day")) {
            value = value.replace("day", "Tag");
        }

        if (value.contains("Day")) {
            value = value.replace("Day", "Tag");
        }

        if (value.contains("guest") || value.contains("Guest")) {
            value = value.replace("guest", "Gast");
        }

        if (value.contains("Guest")) {
            value = value.replace("Guest", "Gast");
        }

        if (value.contains("minutes")){
            value = value.replace("minutes", "Minuten");
        }
        if (value.contains("Minutes")){
            value = value.replace("Minutes", "Minuten");
        }

        return value;
    }

    // Replaces placeholder tokens such as /auml/ with their special characters and normalizes line breaks
    public static String decodeUmlauts(String value){

        String s = value;
        // replaceAll takes regex patterns, but these tokens contain no special characters, so each
        // matches literally.
        s = s.replaceAll("/auml/","ä");
        s = s.replaceAll("/Auml/","Ä");
        s = s.replaceAll("/ouml/","ö");
        s = s.replaceAll("/Ouml/","Ö");
        s = s.replaceAll("/uuml/","ü");
        s = s.replaceAll("/Uuml/","Ü");
        s = s.replaceAll("/szlig/","ß");
        s = s.replaceAll("/euro/","€");
        s = s.replaceAll("/eleft/","è");
        s = s.replaceAll("/eright/","é");
        s = s.replaceAll("/apos/","'");

        // Newlines become CRLF before "<br />" is converted, so the CRLF produced from tags is not
        // expanded twice.
        s = s.replaceAll("\n", "\r\n");
        s = s.replaceAll("<br />", "\r\n");

        return s;

    }
}
