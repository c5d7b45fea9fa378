/*
 * Robolectric tests of TimerService as a started foreground service. Each test sets preferences,
 * starts a session with startSession and moves the clock with advance. It then reads back the
 * foreground notification, the shared preferences, the system managers or the sent broadcasts.
 * Notification actions are fired through their PendingIntents by tapAction, and broadcasts such as
 * moveToNextIntent and skipTimerIntent stand in for the app's own controls. Most tests set the
 * work duration to one minute, so advancing 61 s finishes a work session.
 */
package personal.andreabasso.clearfocus.timer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import personal.andreabasso.clearfocus.AppHost;
import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.R;

public class TimerServiceTest extends AppHost {

    /** Starts a session as the app does: startService for timer.TimerService. */
    private TimerService startSession() {
        app.startService(new Intent(app, TimerService.class));
        return startRequestedService();
    }

    private Notification notification() {
        // Each call reads the notification anew from the current service, so it sees whatever was
        // posted last.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private List<String> actionTitles() {
        List<String> titles = new ArrayList<>();
        // Titles come in the order the actions were added to the notification.
        for (Notification.Action action : notification().actions) titles.add(action.title.toString());
        return titles;
    }

    private void tapAction(String title) throws Exception {
        // Every action with a matching title is sent. A title that is absent sends nothing and
        // fails no check here, so the asserts that follow must catch it.
        for (Notification.Action action : notification().actions)
            if (action.title.toString().equals(title)) action.actionIntent.send();
        settle();
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        // Holds every broadcast sent through the app context so far, in order, including those
        // sent by the service.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void ongoingNotificationShowsMinutesLeftAndItsCancelStopsTheTimer() throws Exception {
        startSession();
        advance(1500);
        // Masking tests the foreground bit alone, whatever other flags are set.
        assertEquals(Notification.FLAG_FOREGROUND_SERVICE, notification().flags & Notification.FLAG_FOREGROUND_SERVICE);
        assertEquals("Work time: stay focused", notification().extras.getString(Notification.EXTRA_TITLE));
        // At 1.5 s into the default session, 23 min 58.5 s remain and show as 24, so the text does
        // not round down.
        assertEquals("24 minutes left", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without the pro purchase only Cancel is offered. Compare the next test.
        assertEquals(List.of("Cancel"), actionTitles());
        tapAction("Cancel");
        assertNull(service);
        assertEquals(0, prefs.getInt("currentStatus", -1));
        // The stopped service hears no more of the app's broadcasts.
        app.sendBroadcast(IntentUtils.moveToNextIntent);
        idle();
        assertEquals(0, prefs.getInt("currentStatus", -1));
    }

    @Test
    public void proUsersGetPauseAndResumeActionsThatDriveTheTimer() throws Exception {
        billing.markOwned("pro_activation");
        startSession();
        advance(1500);
        assertEquals(List.of("Cancel", "Pause"), actionTitles());
        tapAction("Pause");
        long left = prefs.getLong("millisLeft", 0);
        advance(5000);
        // Five seconds while paused leave the stored time untouched.
        assertEquals(left, prefs.getLong("millisLeft", 0));
        assertEquals("Work time - PAUSED", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of("Cancel", "Resume"), actionTitles());
        tapAction("Resume");
        // After resume, once the action has settled, the stored time sits one 1 s interval below
        // the paused value.
        assertEquals(left - 1000, prefs.getLong("millisLeft", 0));
        assertEquals(List.of("Cancel", "Pause"), actionTitles());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void completionNotificationRingsVibratesAndOffersTheNextSession() throws Exception {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        startSession();
        advance(61_000);
        assertEquals("Work session completed", notification().extras.getString(Notification.EXTRA_TITLE));
        // The three actions must appear in exactly this order.
        assertEquals(List.of("Skip break", "Cancel", "Start break"), actionTitles());
        assertEquals(Uri.parse("android.resource://personal.andreabasso.clearfocus/" + R.raw.alarm), notification().sound);
        assertEquals(2131099657, R.raw.alarm);
        // The sound URI must resolve to readable data, not just parse.
        assertTrue(app.getContentResolver().openInputStream(notification().sound).read() >= 0);
        // The pattern reads as wait 0, vibrate 350 ms, pause 150 ms, vibrate 350 ms.
        assertArrayEquals(new long[]{0, 350, 150, 350}, notification().vibrate);
        tapAction("Start break");
        assertEquals(TimerSession.BREAK_SESSION, prefs.getInt("currentStatus", 0));

        // The break runs for the 5 minutes given by default. After it, only Cancel and Start work
        // are offered, with no skip.
        advance(5 * 60_000 + 1000);
        assertEquals(List.of("Cancel", "Start work"), actionTitles());
    }

    @Test
    public void skipWhileASessionRunsReplacesItsCountdown() {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        startSession();
        advance(30_000);
        app.sendBroadcast(IntentUtils.skipTimerIntent);
        // These 32 s outlast the 30 s the first countdown had left, so a finish from it would have
        // set the flag. The 27 s still stored fit a new one-minute countdown.
        advance(32_000);
        assertFalse(prefs.getBoolean("showStopOrContinueDialog", true));
        assertEquals(27_000, prefs.getLong("millisLeft", 0));
    }

    @Test
    public void cancelInTheCompletionNotificationLeavesTheAppIdleAndStoresTheSessionOnce() throws Exception {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        startSession();
        advance(61_000);
        tapAction("Cancel");
        assertNull(service);
        assertEquals(TimerSession.NOT_RUNNING, prefs.getInt("currentStatus", -1));
        assertFalse(prefs.getBoolean("showStopOrContinueDialog", true));
        // Asking for up to two rows would expose a second insert of the same finished session.
        assertEquals(1, storedSessions(2).size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void completionSoundFollowsTheSettings() {
        prefs.edit().putInt("workSessionDuration", 1).putString("alarmRingtone", "content://media/internal/audio/media/7")
                .putBoolean("alarmVibrate", false).apply();
        startSession();
        advance(61_000);
        // A content URI set as the ringtone is used as it is, and turning vibration off leaves the
        // pattern null.
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notification().sound);
        assertNull(notification().vibrate);
        settle();

        prefs.edit().putBoolean("alarmSound", false).apply();
        // The service is destroyed directly here, so the field is cleared by hand before the next
        // start.
        service.destroy();
        service = null;
        startSession();
        advance(61_000);
        // With the alarm sound off, no sound is attached even though a ringtone is still set.
        assertNull(notification().sound);
    }

    @Test
    public void ringerIsSilentDuringWorkAndRestoredAfterFinishOrCancel() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        prefs.edit().putBoolean("disableSound", true).putInt("workSessionDuration", 1).apply();
        startSession();
        // The silent mode is applied as soon as the session starts, not on the first tick.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        advance(61_000);
        // The mode that was saved before the session comes back when the work session finishes.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        app.sendBroadcast(IntentUtils.moveToNextIntent);
        settle();
        // Moving on to the break does not silence the phone again.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        service.destroy();
        service = null;
        startSession();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        service.destroy();
        // Destroying mid-session restores the saved mode.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // A cancel after the end leaves a mode the user set since the restore.
        service = null;
        startSession();
        advance(61_000);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        service.destroy();
        // The restore happens once, at the finish, so a later destroy does not overwrite the mode
        // the user has set since.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void wifiIsOffDuringWorkAndOnlyWhatWasOnIsTurnedBackOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        prefs.edit().putBoolean("disableInternet", true).apply();
        startSession();
        // Wi-Fi goes off at the start of work when disableInternet is set.
        assertFalse(wifi.isWifiEnabled());
        service.destroy();
        service = null;
        assertTrue(wifi.isWifiEnabled());

        wifi.setWifiEnabled(false);
        startSession();
        service.destroy();
        // Wi-Fi that was already off stays off after the session, because the service only turns
        // back on what it turned off.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void wifiIsLeftAloneWhenTheSettingIsOff() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        startSession();
        // With the setting absent, Wi-Fi is untouched.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void beepsOnTicksOfWorkSessionsOnly() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports an 80 ms clip with no preparation delay, and the listener collects
        // each player's shadow as it is made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs.edit().putBoolean("beepingSound", true).putInt("workSessionDuration", 1).apply();
        startSession();
        // The beep player is already playing right after the session starts.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        advance(61_000);
        app.sendBroadcast(IntentUtils.moveToNextIntent);
        settle();
        advance(2000);
        // Two seconds into the break the 80 ms clip has ended and nothing has restarted it, so
        // break ticks do not beep.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
    }

    @Test
    public void companionLockAppIsStartedAndStoppedWhenInstalled() {
        prefs.edit().putBoolean("startClearLock", true).apply();
        startSession();
        // With the companion package not installed, no start broadcast is sent even though the
        // setting is on.
        assertFalse(broadcastActions().contains("com.clearproductivity.clearlock.startLockService"));
        service.destroy();
        service = null;

        PackageInfo lockApp = new PackageInfo();
        lockApp.packageName = "com.clearproductivity.clearlock";
        shadowOf(app.getPackageManager()).installPackage(lockApp);
        startSession();
        Intent start = shadowOf(app).getBroadcastIntents().get(broadcastActions().indexOf("com.clearproductivity.clearlock.startLockService"));
        // The lock length equals the 25-minute default work duration.
        assertEquals(25, start.getIntExtra("lockLength", 0));
        assertEquals(15, start.getIntExtra("sessionId", 0));
        service.destroy();
        // Destroying the service sends the matching stop broadcast.
        assertTrue(broadcastActions().contains("com.clearproductivity.clearlock.stopLockService"));
    }

    @Test
    public void screenIsTurnedOnAtTheEndWhenSet() {
        prefs.edit().putBoolean("alarmTurnOnScreen", true).putInt("workSessionDuration", 1).apply();
        startSession();
        advance(61_000);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("Turn on screen", shadowOf(lock).getTag());
        // The screen wake lock is taken when the session ends.
        assertTrue(lock.isHeld());
        advance(10_000);
        // It is released again within 10 s, so the screen is not kept on.
        assertFalse(lock.isHeld());
    }

    @Test
    public void cpuWakeLockIsHeldFromStartToFinishOrCancel() {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        startSession();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("Service wakelock", shadowOf(lock).getTag());
        // The CPU wake lock is held from the moment the session starts.
        assertTrue(lock.isHeld());
        advance(61_000);
        assertFalse(lock.isHeld());
        // The latest lock is still the service lock, so this path made no other lock at the
        // finish.
        assertEquals("Service wakelock", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());

        app.sendBroadcast(IntentUtils.moveToNextIntent);
        settle();
        lock = ShadowPowerManager.getLatestWakeLock();
        // Moving to the next session takes the lock again.
        assertTrue(lock.isHeld());
        service.destroy();
        // Destroying the service mid-session releases it.
        assertFalse(lock.isHeld());
    }

    @Test
    public void finishedAndStoppedWorkSessionsAreRecordedWithTheirTagButBreaksAreNot() throws Exception {
        // The leading space and capitals in the timer name let the checks below show how the tag
        // is stored.
        prefs.edit().putInt("workSessionDuration", 1).putInt("breakDuration", 1).putString("timerName", " Deep Work").apply();
        startSession();
        advance(61_000);
        app.sendBroadcast(IntentUtils.moveToNextIntent);
        settle();
        advance(61_000);
        app.sendBroadcast(IntentUtils.moveToNextIntent);
        settle();
        advance(20_500);
        service.destroy();

        // Waits for a third row, the break's, which never comes.
        List<Object[]> sessions = storedSessions(3);
        // Only the two work sessions are stored: the one that finished and the one stopped at 20.5
        // s.
        assertEquals(2, sessions.size());
        assertEquals(60_000, sessions.get(0)[1]);
        // The tag is stored trimmed and in lower case.
        assertEquals("deep work", sessions.get(0)[2]);
        // Stopped after 20.5 s: the whole seconds ticked, and one more second.
        assertEquals(21_000, sessions.get(1)[1]);
        // The date column is today as a yyyyMMdd integer.
        assertEquals(Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())), sessions.get(0)[0]);
        // The set of tag names keeps the name exactly as it was entered, with its space and
        // capitals.
        assertTrue(prefs.getStringSet("tagNames", null).contains(" Deep Work"));
    }
}
