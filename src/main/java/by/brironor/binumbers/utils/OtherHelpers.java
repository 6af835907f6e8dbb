/*
 * Reads the current month from a new local calendar through Android's DateFormat and tests it
 * against that season.
 */
package by.brironor.binumbers.utils;

import android.text.format.DateFormat;

import java.util.GregorianCalendar;

public class OtherHelpers {

    // New Year season: December or January
    public static boolean isNYNow(){
        try {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            // "MM" gives a two-digit month, so January becomes "01", which valueOf parses to 1.
            String dateMonth = (String) DateFormat.format("MM", gregorianCalendar);
            int month = Integer.valueOf(dateMonth);
            return month == 12 || month == 1;
        } catch (Exception e) {e.printStackTrace();}
        // Reached only when formatting or parsing throws.
        return false;
    }
}
