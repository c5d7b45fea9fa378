/*
 * Tests the settings screen and the looks that follow from it. Covered are the stored type and
 * default of each preference, seek-bar changes reaching the idle main screen and the timer
 * service, theme colours on the main and statistics screens, rebuilding an open main screen on a
 * theme or language change, the locale of several screens, ThemeManager's style for each theme,
 * and the about text. Most preferences are written directly before a screen is built; the settings
 * tests change them through the screen's own widgets.
 */
package personal.andreabasso.clearfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pavelsikun.seekbarpreference.MaterialSeekBarPreference;
import com.pavelsikun.seekbarpreference.MaterialSeekBarView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import personal.andreabasso.clearfocus.ThemeManager.Theme;
import personal.andreabasso.clearfocus.ThemeManager.ThemeManager;
import personal.andreabasso.clearfocus.main_activity.MainActivity;
import personal.andreabasso.clearfocus.statistics.StatisticsActivity;
import personal.andreabasso.clearfocus.timer.TimerService;

@SuppressWarnings("deprecation")
public class SettingsAndLookTest extends AppHost {

    /**
     * These keys are read with getInt and getBoolean, and SharedPreferences throws
     * ClassCastException when the stored type differs, so each must be stored with exactly that
     * type.
     */
    private static final String[] INTS = {"workSessionDuration", "breakDuration", "longBreakDuration", "longBreakPeriod"};
    private static final String[] BOOLEANS = {"continuousMode", "keepScreenOn", "disableSound", "disableInternet",
            "beepingSound", "alarmSound", "alarmVibrate", "alarmTurnOnScreen", "startClearLock"};

    private SettingsActivity settings;

    /**
     * The first test reads defaults straight after this call, so opening the screen is what must
     * store them.
     */
    private SettingsActivity openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    /** Moves a seek-bar preference's bar by one step, as a user's key press does. */
    private void move(String key, int step) {
        // getView builds the preference's row, and child 1 of that row is taken as its SeekBar.
        MaterialSeekBarView view = (MaterialSeekBarView) settings.findPreference(key).getView(null, settings.getListView());
        SeekBar bar = (SeekBar) view.getChildAt(1);
        // Setting the key increment to |step| makes one key press move the bar by exactly step: +5
        // with the right arrow, -3 with the left.
        bar.setKeyProgressIncrement(Math.abs(step));
        int keyCode = step > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private int mainBackground(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.backgroundView).getBackground()).getColor();
    }

    private int color(int resource) {
        return ContextCompat.getColor(app, resource);
    }

    @Test
    public void settingsStoreEveryPreferenceInTheTypeTheAppReads() {
        openSettings();
        Map<String, ?> stored = prefs.getAll();
        for (String key : INTS) {
            assertTrue(key, settings.findPreference(key) instanceof MaterialSeekBarPreference);
            assertTrue(key, stored.get(key) instanceof Integer);
        }
        for (String key : BOOLEANS) {
            assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
            assertTrue(key, stored.get(key) instanceof Boolean);
        }
        assertTrue(settings.findPreference("alarmRingtone") instanceof RingtonePreference);
        assertEquals("light", prefs.getString("theme", null));
        assertEquals("default", prefs.getString("language", null));
        assertEquals(25, prefs.getInt("workSessionDuration", 0));
        assertEquals(true, prefs.getBoolean("keepScreenOn", false));

        // Clicks the continuousMode row through the list, as a tap would, which turns it on.
        ListView list = settings.getListView();
        for (int position = 0; position < list.getAdapter().getCount(); position++)
            if (list.getAdapter().getItem(position) == settings.findPreference("continuousMode"))
                list.performItemClick(null, position, position);
        assertEquals(true, prefs.getBoolean("continuousMode", false));
        ((ListPreference) settings.findPreference("theme")).setValueIndex(2);
        assertEquals("black", prefs.getString("theme", null));
    }

    @Test
    public void changedDurationsShowOnTheIdleScreenAndSetTheNextSessions() {
        prefs.edit().putString("theme", "light").putString("language", "default").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        openSettings();
        // From the default 25, moving by +5 stores 30, and moving longBreakPeriod down by 3 leaves
        // it at 1.
        move("workSessionDuration", 5);
        move("longBreakPeriod", -3);
        assertEquals(30, prefs.getInt("workSessionDuration", 0));
        assertEquals(1, prefs.getInt("longBreakPeriod", 0));
        // The open idle main screen shows the new 30 minutes without being rebuilt.
        assertEquals("30", ((TextView) activity.findViewById(R.id.minutesTextView)).getText().toString());

        app.startService(new Intent(app, TimerService.class));
        startRequestedService();
        // The new session counts from 30 minutes. Once ticking, millisLeft is just under 1 800
        // 000, so whole minutes read 29.
        assertEquals(29, prefs.getLong("millisLeft", 0) / 60_000);
        // Skipping to the next session with a long-break period of 1 must lead to status 3.
        app.sendBroadcast(IntentUtils.moveToNextIntent);
        settle();
        assertEquals(3, prefs.getInt("currentStatus", 0));
    }

    @Test
    public void darkAndBlackThemesColourTheMainScreen() {
        // Dark theme when idle: a very dark grey background and medium grey minutes.
        prefs.edit().putString("theme", "dark").apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        assertEquals(color(R.color.grey_very_dark), mainBackground(activity));
        assertEquals(color(R.color.grey_medium), ((TextView) activity.findViewById(R.id.minutesTextView)).getCurrentTextColor());
        activity.findViewById(R.id.playStopFab).performClick();
        startRequestedService();
        // Once running, the minutes turn dark red while the background stays, since the dark theme
        // does not change the background.
        assertEquals(color(R.color.grey_very_dark), mainBackground(activity));
        assertEquals(color(R.color.darkRed), ((TextView) activity.findViewById(R.id.minutesTextView)).getCurrentTextColor());

        // The first screen is torn down before the theme changes, so that it is not rebuilt by the
        // change.
        controller.pause().stop().destroy();
        prefs.edit().putString("theme", "black").apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(color(android.R.color.black), mainBackground(activity));
    }

    @Test
    public void themeColoursTheStatisticsScreen() {
        StatisticsActivity light = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals(color(R.color.darkRed), light.getWindow().getStatusBarColor());
        assertEquals(color(android.R.color.white), ((android.support.v7.widget.CardView) light.findViewById(R.id.tagsCard)).getCardBackgroundColor().getDefaultColor());

        prefs.edit().putString("theme", "dark").apply();
        StatisticsActivity dark = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals(color(android.R.color.black), dark.getWindow().getStatusBarColor());
        assertEquals(color(R.color.card_background_dark), ((android.support.v7.widget.CardView) dark.findViewById(R.id.tagsCard)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void changingThemeOrLanguageRebuildsTheOpenMainScreen() {
        // The rebuilt screen is drawn at once, as on a device, so that it can take the focus.
        ShadowChoreographer.setPaused(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        prefs.edit().putString("theme", "dark").apply();
        idle();
        // The controller now holds a new activity, because the theme change recreated the open
        // screen.
        assertNotSame(first, controller.get());
        assertEquals(color(R.color.grey_very_dark), mainBackground(controller.get()));

        MainActivity second = controller.get();
        prefs.edit().putString("language", "it").apply();
        idle();
        assertNotSame(second, controller.get());
        // The rebuilt screen takes the new language from the preference.
        assertEquals("it", controller.get().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void languageIsAppliedToMainStatisticsAndGoProScreens() {
        prefs.edit().putString("language", "it").apply();
        Class<?>[] screens = {MainActivity.class, StatisticsActivity.class, GoProActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertEquals(screen.getName(), "it", activity.getResources().getConfiguration().locale.getLanguage());
        }
    }

    @Test
    public void unknownThemeFallsBackToLightAndEachThemePicksItsStyle() {
        // sepia is not a known theme and must behave like light: the default styles and a changing
        // background.
        String[] themes = {"light", "dark", "black", "sepia"};
        int[] styles = {R.style.DefaultStyle, R.style.DefaultStyle_Dark, R.style.DefaultStyle_Dark, R.style.DefaultStyle};
        int[] noActionBarStyles = {R.style.DefaultStyle_NoActionBar, R.style.DefaultStyle_NoActionBar_Dark,
                R.style.DefaultStyle_NoActionBar_Dark, R.style.DefaultStyle_NoActionBar};
        for (int i = 0; i < themes.length; i++) {
            prefs.edit().putString("theme", themes[i]).apply();
            ThemeManager themeManager = new ThemeManager(app);
            assertEquals(themes[i], styles[i], themeManager.getDefaultStyle());
            assertEquals(themes[i], noActionBarStyles[i], themeManager.getNoActionBarStyle());
            // Only light and the sepia fallback (i 0 and 3) change the background.
            assertEquals(themes[i], i == 0 || i == 3, themeManager.doesBackgroundChange());
        }

        prefs.edit().putString("theme", "automatic").apply();
        ThemeManager automatic = new ThemeManager(app);
        assertEquals(Theme.AUTOMATIC, automatic.getCurrentTheme(prefs));
        // Automatic changes the background only from hour 6 up to, but not including, hour 22 by
        // the device clock.
        int hour = new java.util.GregorianCalendar().get(java.util.Calendar.HOUR_OF_DAY);
        assertEquals(6 <= hour && hour < 22, automatic.doesBackgroundChange());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The name and the version string, joined by the newline that AboutActivity puts between
        // them.
        assertEquals("ClearFocus\nVersion 1.0", text.getText().toString());
    }
}
