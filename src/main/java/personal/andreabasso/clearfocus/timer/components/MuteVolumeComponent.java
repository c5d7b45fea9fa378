/*
 * Silences the ringer during work sessions when the disableSound preference is on. When that
 * session finishes or the service cancels, it restores the ringer mode that was active at start.
 * onStart makes the decision and records the old mode; restoreInitialCondition undoes the change.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import personal.andreabasso.clearfocus.timer.TimerSession;

public class MuteVolumeComponent implements TimerComponent {

    private int ringerModeAtStart;
    private boolean isAudioToMute;

    private SharedPreferences preferences;
    private AudioManager audioManager;

    public MuteVolumeComponent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void restoreInitialCondition() {
        // isAudioToMute is recomputed on every start and cleared here, so a restore only undoes a
        // change this component made for the current session, once.
        if (isAudioToMute) {
            audioManager.setRingerMode(ringerModeAtStart);
            isAudioToMute = false;
        }
    }

    @Override
    public void onCancel(int sessionType) {
        restoreInitialCondition();
    }

    @Override
    public void onFinish(int sessionType) {
        restoreInitialCondition();
    }

    @Override
    public void onPause(int sessionType) {

    }

    @Override
    public void onResume(int sessionType) {

    }

    @Override
    public void onStart(int sessionType, int timerLength) {
        // Breaks never mute. The preference is read only here, so changing it during a session
        // takes effect at the next start.
        isAudioToMute = sessionType == TimerSession.WORK_SESSION &&
                preferences.getBoolean("disableSound", false);

        if (!isAudioToMute) {
            return;
        }

        // Read before switching, so a phone that was on vibrate goes back to vibrate rather than
        // to normal.
        ringerModeAtStart = audioManager.getRingerMode();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @Override
    public void onTick(int sessionType, long currentMillis) {

    }
}
