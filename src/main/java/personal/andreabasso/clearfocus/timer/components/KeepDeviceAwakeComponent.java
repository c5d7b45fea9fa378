/*
 * Holds a partial wake lock, which keeps the CPU running while the screen may turn off, from each
 * session start until that session finishes or the service cancels.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.os.PowerManager;

public class KeepDeviceAwakeComponent implements TimerComponent {

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    public KeepDeviceAwakeComponent(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void onCancel(int sessionType) {
        // wakeLock is already set by the time onCancel arrives. The service sends onCancel only
        // once currentStatus exists, and startTimer, which calls onStart, runs right after
        // currentStatus is created.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onFinish(int sessionType) {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onPause(int sessionType) {

    }

    @Override
    public void onResume(int sessionType) {

    }

    @Override
    public void onStart(int sessionType, int timerLength) {
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Service wakelock");

        wakeLock.acquire();
    }

    @Override
    public void onTick(int sessionType, long currentMillis) {

    }
}
