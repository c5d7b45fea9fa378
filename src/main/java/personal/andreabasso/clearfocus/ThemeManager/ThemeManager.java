/*
 * Turns the "theme" preference into one of the Theme ids and derives styles and ColorManagers from
 * it. The constructor reads the preference once, resolves AUTOMATIC to LIGHT or DARK by the
 * current hour and stores the result in currentTheme. Every later call uses that stored value, so
 * a preference change, or the clock passing 6:00 or 22:00, only shows in a new instance.
 */
package personal.andreabasso.clearfocus.ThemeManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import personal.andreabasso.clearfocus.R;

public class ThemeManager {

    private static final String TAG = "ThemeManager";
    private Context context;
    private int currentTheme;

    public ThemeManager(Context ctx) {
        context = ctx;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        currentTheme = getCurrentTheme(prefs);

        if(currentTheme == Theme.AUTOMATIC){
            currentTheme = computeAutomaticTheme();
        }

    }

    // Light theme from 6:00 to 22:00, dark theme otherwise
    private int computeAutomaticTheme() {
        // Uses the current time in the device's default time zone.
        Calendar calendar = new GregorianCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 6 through 21 give LIGHT and hours 22 through 5 give DARK, so 21:59 is light and
        // 22:00 is dark.
        if (6 <= hour && hour < 22)
            return Theme.LIGHT;
        else
            return Theme.DARK;
    }

    public ColorManager getColorManager(int timer_state) {
        return new ColorManager(context, timer_state, currentTheme);
    }

    /**
     * Same as getColorManager(0).
     */
    public ColorManager getColorManager() {
        return new ColorManager(context, 0, currentTheme);
    }

    /**
     * Also true when AUTOMATIC was resolved to LIGHT.
     */
    public boolean doesBackgroundChange() {
        return currentTheme == Theme.LIGHT;
    }

    public int getCurrentTheme(SharedPreferences prefs) {
        int selectedTheme;

        // A missing key reads as "light", and any unrecognised string also falls through to LIGHT.
        switch (prefs.getString("theme", "light")) {
            case "dark":
                selectedTheme = Theme.DARK;
                break;
            case "black":
                selectedTheme = Theme.BLACK;
                break;
            // Resolved to light or dark by the constructor
            case "automatic":
                selectedTheme = Theme.AUTOMATIC;
                break;
            // Default option is light theme
            case "light":
            default:
                selectedTheme = Theme.LIGHT;
                break;
        }
        return selectedTheme;
    }

    public int getDefaultStyle() {

        // BLACK and DARK share the dark style, while LIGHT and any other value get the light one.
        switch (currentTheme) {
            case Theme.BLACK:
                return R.style.DefaultStyle_Dark;
            case Theme.DARK:
                return R.style.DefaultStyle_Dark;
            default:
                return R.style.DefaultStyle;
        }
    }

    public int getNoActionBarStyle() {
        switch (currentTheme) {
            case Theme.BLACK:
                return R.style.DefaultStyle_NoActionBar_Dark;
            case Theme.DARK:
                return R.style.DefaultStyle_NoActionBar_Dark;
            default:
                return R.style.DefaultStyle_NoActionBar;
        }
    }

}
