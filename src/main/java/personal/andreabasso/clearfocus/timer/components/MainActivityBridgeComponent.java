/*
 * Copies timer events into default shared preferences: the session type under currentStatus, plus
 * isTimerPaused, showStopOrContinueDialog, and on each tick millisLeft together with
 * progressPercentage. On finish, continuous mode broadcasts moveToNextIntent, which TimerService
 * answers by starting the next session; otherwise the dialog flag is raised.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.timer.TimerSession;

/**
 * Saves information about the current timer status so the MainActivity can check the information
 * when it is being initialized
 */

public class MainActivityBridgeComponent implements TimerComponent {

    private static final String TAG = "MainActivityBridgeCmpnt";
    Context context;
    SharedPreferences preferences;
    /**
     * Set in onStart and used as the divisor in onTick. The service always calls onStart before
     * the countdown starts ticking.
     */
    int timerLengthInMillis;

    public MainActivityBridgeComponent(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void saveProgress(long millisLeft, float progressPercentage){

            // The countdown timer is always one second off, this adjusts for that
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("millisLeft", millisLeft - 1000);
            editor.putFloat("progressPercentage", progressPercentage);
            editor.apply();
    }

    @Override
    public void onCancel(int sessionType) {
        // Save stuff so the main activity can check what happened when it is initializing
        preferences.edit().putInt("currentStatus", TimerSession.NOT_RUNNING).apply();
        // Clearing the dialog flag on cancel means a dialog raised by a finished session is not
        // offered once the service has stopped.
        preferences.edit().putBoolean("showStopOrContinueDialog", false).apply();
    }

    @Override
    public void onFinish(int sessionType) {

        boolean isContinuousSession = preferences.getBoolean("continuousMode", false);
        if (isContinuousSession) {
            // Continuous mode never sets the dialog flag; TimerService's receiver moves to the
            // next session and starts it.
            context.sendBroadcast(IntentUtils.moveToNextIntent);
        } else {
            preferences.edit().putBoolean("showStopOrContinueDialog", true).apply();
            Log.d(TAG, "onFinish: saving dialog");
        }
    }

    @Override
    public void onPause(int sessionType) {
        preferences.edit().putBoolean("isTimerPaused", true).apply();
    }

    @Override
    public void onResume(int sessionType) {
        preferences.edit().putBoolean("isTimerPaused", false).apply();
    }

    @Override
    public void onStart(int sessionType, int timerLength) {
        timerLengthInMillis = timerLength;

        preferences.edit().putInt("currentStatus", sessionType).apply();
        preferences.edit().putBoolean("showStopOrContinueDialog", false).apply();
        preferences.edit().putBoolean("isTimerPaused", false).apply();
        // This works out to 1000 divided by the length. For 1,500,000 ms it is 1 - 1,499,000 /
        // 1,500,000, about 0.00067.
        float startProgressPercentage = 1 - (float)
                ((timerLengthInMillis - 1000) / 1f / timerLengthInMillis);
        saveProgress(timerLengthInMillis, startProgressPercentage);
    }

    @Override
    public void onTick(int sessionType, long currentMillis) {
        // With a length of 1,500,000 and currentMillis of 750,000, this gives 1 - 749,000 /
        // 1,500,000, about 0.501, and it climbs toward 1 as the remaining millis fall.
        float progressPercentage = 1 - (float)
                ((currentMillis - 1000) / 1f / timerLengthInMillis);
        // Keep the progress from going below 0
        if (progressPercentage < 0) {
            progressPercentage = 0;
        }
        saveProgress(currentMillis, progressPercentage);
    }
}
