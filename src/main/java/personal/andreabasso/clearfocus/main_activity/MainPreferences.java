/*
 * Wraps the app's default shared preferences for the main screen: typed getters and setters over
 * fixed keys, plus one change listener that turns writes to selected keys into calls on an
 * OnChangesListener. A setter here and any other code writing the same keys reach the listener the
 * same way, so the presenter learns of changes only through these callbacks. The listener stays
 * registered from construction until terminate() is called.
 */
package personal.andreabasso.clearfocus.main_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import personal.andreabasso.clearfocus.Utils;

public class MainPreferences {
    private static final String TAG = "MainPreferences";
    SharedPreferences preferences;
    Context context;
    /**
     * Held in a field because SharedPreferences keeps listeners only through weak references; a
     * listener kept only as a local could be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public MainPreferences(Context context, final OnChangesListener listener) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Each case re-reads the current value through the getters below rather than using
                // the sharedPreferences parameter; keys not listed, such as timerName or
                // millisLeft, are ignored.
                switch (key) {
                    case "workSessionDuration":
                        listener.onWorkDurationChanged(getTimerDuration(1));
                        break;
                    case "currentStatus":
                        listener.onStatusChanged(getCurrentStatus());
                        break;
                    case "showStopOrContinueDialog":
                        listener.onDialogVisibilityChanged(shouldDialogBeShown(), getCurrentStatus());
                        break;
                    case "theme":
                        listener.onThemeChanged();
                        break;
                    case "language":
                        listener.onLanguageChanged();
                        break;
                    case "tagNames":
                        listener.onTagNamesChanged(getTags());
                        break;
                    case "progressPercentage":
                        // Time left is sent only when the percentage changes, so a write to
                        // millisLeft alone reaches no listener.
                        listener.onTimerProgressChanged(getTimeLeft(), getTimerProgress());
                        break;
                    case "isTimerPaused":
                        listener.onTimerPauseChanged(isTimerPaused());
                        break;
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public String getCurrentTagName() {
        return preferences.getString("timerName", "");
    }

    private float getTimerProgress() {
        return preferences.getFloat("progressPercentage", 0f);
    }

    public String getCurrentLanguage() {
        return preferences.getString("language", "default");
    }

    public int getCurrentStatus() {
        return preferences.getInt("currentStatus", 0);
    }

    public void setCurrentStatus(int status) {
        preferences.edit().putInt("currentStatus", status).apply();
    }

    public int getTimeLeft() {
        // Stored as a long of milliseconds and narrowed to int; the default 1500000 is 25 minutes.
        return (int) preferences.getLong("millisLeft", 1500000L);
    }

    public boolean isTimerPaused() {
        return preferences.getBoolean("isTimerPaused", false);
    }

    public void setIsTimerPaused(boolean timerPaused) {
        preferences.edit().putBoolean("isTimerPaused", timerPaused).apply();
    }

    public boolean shouldDialogBeShown() {
        return preferences.getBoolean("showStopOrContinueDialog", false);
    }

    public void saveShowDialog(boolean show) {
        Log.d(TAG, "saveShowDialog() called with: toShow = [" + show + "]");
        preferences.edit().putBoolean("showStopOrContinueDialog", show).apply();
    }

    /**
     * After this no further change callbacks arrive; the getters and setters still work.
     */
    public void terminate() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public int getTimerDuration(int type) {
        return Utils.getTimerLength(context, type);
    }

    public void saveTagName(String tagName) {
        preferences.edit().putString("timerName", tagName).apply();
    }

    public String[] getTags() {
        // An absent key gives an empty array. The set is copied into a new array, so callers never
        // hold the set SharedPreferences returned.
        Set<String> set = preferences.getStringSet("tagNames", new HashSet<String>());
        return set.toArray(new String[set.size()]);
    }

    public boolean keepScreenOn() {
        return preferences.getBoolean("keepScreenOn", true);
    }
}
