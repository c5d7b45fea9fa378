/*
 * Plays a beep on countdown ticks during work sessions when the beepingSound preference is on. The
 * player is created once, in the constructor, and released when the service sends onCancel.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.timer.TimerSession;

public class BeepingComponent implements TimerComponent {

    SharedPreferences preferences;
    MediaPlayer beepSound;

    public BeepingComponent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        beepSound = MediaPlayer.create(context, R.raw.beep);
    }

    @Override
    public void onCancel(int sessionType) {
        // The service calls onCancel only from onDestroy, so the player is not needed again.
        // create returns null when the sound can't be prepared.
        if (beepSound != null)
            beepSound.release();
    }

    @Override
    public void onFinish(int sessionType) {

    }

    @Override
    public void onPause(int sessionType) {

    }

    @Override
    public void onResume(int sessionType) {

    }

    @Override
    public void onStart(int sessionType, int timerLength) {

    }

    @Override
    public void onTick(int sessionType, long currentMillis) {
        boolean isWorkSession = sessionType == TimerSession.WORK_SESSION;

        // The preference is read on every tick, so switching it takes effect during a running
        // session. With the service's 1000 ms interval, this gives roughly one beep per second.
        if (isWorkSession && preferences.getBoolean("beepingSound", false)) {
            beepSound.start();
        }
    }
}
