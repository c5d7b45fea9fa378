/*
 * Wakes the screen when a session finishes if the alarmTurnOnScreen preference is set, which
 * defaults to off. Every other event is ignored.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class TurnOnScreenComponent implements TimerComponent {
    SharedPreferences preferences;
    PowerManager powerManager;

    public TurnOnScreenComponent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void onCancel(int timerSession) {
    }

    @Override
    public void onFinish(int timerSession) {
        if (preferences.getBoolean("alarmTurnOnScreen", false)) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the dim wake lock switch the screen on, not
            // just keep it on.
            int flags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, "Turn on screen");
            // The timed acquire releases the lock by itself after 10000 ms, so no release call
            // follows.
            wakeLock.acquire(10000);
        }
    }

    @Override
    public void onPause(int timerSession) {

    }

    @Override
    public void onResume(int timerSession) {

    }

    @Override
    public void onStart(int timerSession, int timerLengthInMillis) {

    }

    @Override
    public void onTick(int timerSession, long millisLeft) {

    }
}
