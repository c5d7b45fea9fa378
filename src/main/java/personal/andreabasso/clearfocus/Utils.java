package personal.andreabasso.clearfocus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Utils {

    /*
     * Returns the timer length from Shared Preferences (default value: work session - 25 minutes, short break - 5 minutes, long break - 15 minutes)
     */
    public static int getTimerLength(Context context, int timerType){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "";
        int defaultValue = 0;  //kept if the method is not called with a known timer type

        // Only types 1, 2 and 3 are known; for them the stored value is in minutes.
        switch(timerType){
            case 1:
                key = "workSessionDuration";
                defaultValue = 25;
                break;
            case 2:
                key = "breakDuration";
                defaultValue = 5;
                break;
            case 3:
                key = "longBreakDuration";
                defaultValue = 15;
                break;
        }

        // Minutes to milliseconds in int arithmetic, e.g. 25 gives 1,500,000; a stored value above
        // 35,791 minutes overflows.
        return prefs.getInt(key, defaultValue)*1000*60;
    }

    /*
     * Returns a formatted time: minutes and seconds (example: 20 48, m ss)
     *
     * The received time must be in milliseconds remaining (long)
     */
    public static String formatTime(long timeInMilliseconds){
        // Rounds to the nearest whole second, e.g. 1,248,500 ms gives 1249 s and "20 49". Minutes
        // are neither padded nor capped, so 3,600,000 gives "60 00".
        timeInMilliseconds = Math.round(((double)timeInMilliseconds)/1000);

        // Locale.US keeps ASCII digits whatever language the app has been switched to.
        return String.format(Locale.US, "%d %02d", timeInMilliseconds/60, timeInMilliseconds%60);
    }

    public static boolean isClearLockInstalled(Context context){
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.clearproductivity.clearlock", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the only signal that the package is absent.
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isKitkatOrLower() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }

    public static String getTodayDate() {

        return "2015-01-12 14:06:58";

    }

    /*
 * Returns the string with the first letter capitalized
  *
 * Arguments
 * String str -> the string to capitalize
  *
 */
    public static String capitalize(String str) {

        // Ensure that it is valid
        if (str == null || str.length() == 0) return str;
        // Return first letter capitalized, then rest of string
        return str.substring(0,1).toUpperCase() + str.substring(1);

    }
}
