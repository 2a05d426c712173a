/*
 * Converts between Date objects and the web service's timestamp text, whose offset carries a
 * colon, and formats dates for display. Parsing rewrites the text into the DATE_FORMAT_IN pattern
 * by adding zero milliseconds when they are missing and dropping the offset colon. Formatting does
 * the reverse by inserting a colon into the four-digit offset. The methods share only the pattern
 * constants and hold no state.
 */
package com.tellelin.android.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    private static final String LOG_TAG = DateHelper.class.getSimpleName();

    public final static String DATE_FORMAT_OUT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; // to Web service
    public final static String DATE_FORMAT_IN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; // from Web service
    public final static String DATE_FORMAT_OUT_PRE_JB = "dd.MM.yyyy kk:mm:ss"; // for Pretty Print Date
    public final static String DATE_FORMAT_OUT_POST_JB = "dd.MM.yyyy HH:mm:ss"; // for Pretty Print Date


    /**
     * Returns null when the text does not split into exactly four parts on ':' or fails to parse.
     * A trailing 'Z' becomes '+00:00' first, so UTC input takes the same path. Example: the time
     * part T10:20:30+01:00 gives parts ending in '30+01' and '00', which become '30.000+01' and
     * then '...T10:20:30.000+0100'.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date dateWSStringToDate(String dtStart) {
        Date date = null;
        int textLenth = dtStart.length();
        // true when the input carries no milliseconds part
        boolean isMs = false;

        String[] splitString = dtStart.split("\\.");
        if (splitString.length == 1) {
            isMs = true;
        }

        if (dtStart.charAt(--textLenth) == 'Z') {
            dtStart = dtStart.replace("Z", "+00:00");
        }

        splitString = dtStart.split(":");
        String convertedDtStart;
        // The four parts are hours, minutes, seconds with the offset hours, and the offset
        // minutes. Input without an offset colon gives three parts, so the method returns null.
        if (splitString.length == 4) {
            convertedDtStart = splitString[0] + ":" + splitString[1] + ":";
            if (isMs) {
                // split before the offset sign, keeping the sign
                String tmpSplitString[] = splitString[2].split("(?=[+-])");
                splitString[2] = tmpSplitString[0] + ".000" + tmpSplitString[1];
            }

            // the colon inside the time zone offset is dropped here
            convertedDtStart += splitString[2] + splitString[3];

            SimpleDateFormat parser = new SimpleDateFormat(DATE_FORMAT_IN);

            try {
                date = parser.parse(convertedDtStart);
            } catch (ParseException e) {
                Log.w(LOG_TAG, "error parsing date");
            }
        }

        return date;
    }

    /**
     * Formats with DATE_FORMAT_OUT, whose Z gives a four-digit offset such as +0100, then inserts
     * a colon to give +01:00.
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToDateWSString(Date dt) {
        String parsedDate = "";
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_OUT);
        parsedDate = df.format(dt);
        Log.d(LOG_TAG, "Parsing date : " + parsedDate);
        String [] splitString;
        if (parsedDate.contains("+")) {
            splitString = parsedDate.split("\\+");
            splitString[1] = splitString[1].substring(0, 2) + ":" + splitString[1].substring(2, 4);
            parsedDate = splitString[0] + "+" + splitString[1];

            Log.d(LOG_TAG, "Output date : " + parsedDate);
        } else {
            // With a negative offset the text has three dashes, two in the date and one before the
            // offset, so index 3 holds the offset digits.
            splitString = parsedDate.split("\\-");

            Log.d(LOG_TAG, "splitString[0] : " + splitString[0]);
            Log.d(LOG_TAG, "splitString[1] : " + splitString[1]);

            splitString[3] = splitString[3].substring(0, 2) + ":" + splitString[3].substring(2, 4);
            parsedDate = splitString[0] + "-" + splitString[1] + "-" + splitString[2] + "-" + splitString[3];

            Log.d(LOG_TAG, "Output date : " + parsedDate);
        }

        return parsedDate;
    }

    /**
     * Returns '---' for null. Otherwise the pattern is chosen by SDK level, using the kk variant
     * up to API 17.
     */
    public static String printPrettyDate(Date dt) {
        String result = "---";
        if (dt != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = DateFormat.format(DateHelper.DATE_FORMAT_OUT_PRE_JB, dt).toString();
            } else {
                result = DateFormat.format(DateHelper.DATE_FORMAT_OUT_POST_JB, dt).toString();
            }
        }

        return result;
    }
}
