/*
 * Converts between the integer yyyyMMdd dates used by the statistics and Date objects, and
 * produces locale-aware day-month labels, readable durations and day-by-day ranges. Each
 * conversion builds its own parser through getDateParser.
 */
package personal.andreabasso.clearfocus.statistics;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DateTimeUtils {

    public static String formatDateInteger (int date) throws ParseException {
        SimpleDateFormat dateInputFormat = getDateParser();

        // The integer is rendered as digits and read with the yyyyMMdd pattern; a ParseException
        // goes to the caller.
        java.util.Date workDate = dateInputFormat.parse(Integer.toString(date));

        SimpleDateFormat dateOutputFormat = getDayMonthFormatter();

        return dateOutputFormat.format(workDate);
    }

    public static String formatTimeLength (long millis){
        // Integer division truncates, so 119999 ms gives 1 minute.
        int minutes = (int) ((millis / 1000) / 60);

        String time = "";

        // Hours appear only above 60 minutes: 60 prints "60m", while 90 prints "1h 30m".
        if (minutes>60){
            int hours = minutes / 60;
            minutes = minutes % 60;

            time = String.format("%dh %dm", hours, minutes);
        } else {
            time = String.format("%dm", minutes);
        }

        return time;
    }

    public static SimpleDateFormat getDateParser() {
        // Returns a new instance on each call, so callers never share SimpleDateFormat state.
        return new SimpleDateFormat("yyyyMMdd");


    }

    public static List<Integer> getDatesBetween (int startDate, int endDate) {

        List<Integer> dates = new ArrayList<>();

        Date firstDay;
        Date lastDay;

        try {
            firstDay = DateTimeUtils.getDateParser().parse(String.valueOf(startDate));
            lastDay = DateTimeUtils.getDateParser().parse(String.valueOf(endDate));
        } catch (ParseException exception) {
            Crashlytics.logException(exception);
            // On a parse failure the exception is logged and an empty list is returned.
            return dates;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(firstDay);

        // Steps one day at a time and includes both ends, with Calendar handling month and year
        // rollover; a start after the end gives an empty list.
        while (!calendar.getTime().after(lastDay)){
            Date current = calendar.getTime();
            dates.add(Integer.parseInt(DateTimeUtils.getDateParser().format(current)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    public static SimpleDateFormat getDayMonthFormatter() {
        // The SHORT date instance for the default locale is cast to SimpleDateFormat so its
        // pattern can be edited; for example "M/d/yy" becomes "M/d" and "dd.MM.yy" becomes
        // "dd.MM".
        SimpleDateFormat dateOutputFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // strip the year and its separators from the locale's short date pattern
        dateOutputFormat.applyPattern(dateOutputFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
        return dateOutputFormat;
    }
}
