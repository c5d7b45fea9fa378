/*
 * Asks an external lock app, by broadcast, to start a lock when a work session starts, and to stop
 * it when any session finishes or the service cancels. Nothing is sent in either direction unless
 * the startClearLock preference is on and Utils.isClearLockInstalled passes.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.timer.TimerSession;

public class ClearLockComponent implements TimerComponent {

    private static final String TAG = "ClearLockComponent";
    /**
     * Represents the session ID for ClearLock, this is not ClearFocus timer session
     */
    final int clearLockSessionId = 15;

    Context context;
    SharedPreferences preferences;

    public ClearLockComponent(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void stopClearLock() {

        // The preference is read again at stop time, so turning it off between start and stop
        // means no stop broadcast is sent.
        boolean shouldStartClearLock = preferences.getBoolean("startClearLock", false);
        if (!shouldStartClearLock || !Utils.isClearLockInstalled(context)) {
            return;
        }

        // A stop goes out for every session type, including after breaks. It carries the same
        // sessionId as the start broadcast so the two can be paired.
        Intent intent = new Intent("com.clearproductivity.clearlock.stopLockService");
        intent.putExtra("sessionId", clearLockSessionId);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCancel(int sessionType) {
        stopClearLock();
    }

    @Override
    public void onFinish(int sessionType) {
        stopClearLock();
    }

    @Override
    public void onPause(int sessionType) {

    }

    @Override
    public void onResume(int sessionType) {

    }

    @Override
    public void onStart(int sessionType, int timerLength) {
        boolean isWorkSession = sessionType == TimerSession.WORK_SESSION;
        boolean shouldStartClearLock = preferences.getBoolean("startClearLock", false);

        // Breaks never start a lock.
        if (!isWorkSession || !shouldStartClearLock || !Utils.isClearLockInstalled(context)) {
            return;
        }

        Intent intent = new Intent("com.clearproductivity.clearlock.startLockService");
        intent.putExtra("isClearFocus", true);
        intent.putExtra("sessionId", clearLockSessionId);
        // lockLength is in whole minutes by integer division. For example, 1,500,000 ms gives 1500
        // s and then 25 min, 90,000 ms gives 1 min, and anything under 60,000 ms gives 0.
        intent.putExtra("lockLength", ((timerLength / 1000) / 60));
        context.sendBroadcast(intent);
    }

    @Override
    public void onTick(int sessionType, long currentMillis) {

    }
}
