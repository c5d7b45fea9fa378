/*
 * Drives MainActivity's timer screen with Robolectric, using helpers from AppHost for clicks,
 * clock advances, preferences, purchases and the bound service. The tests check displayed time,
 * colours, visibility, saved preferences and recorded sessions. Each test sets preferences or
 * owned products before calling launch, so the new activity sees them from the start. playOrStop
 * is how every session starts or ends. As these tests use currentStatus, 0 is idle, 1 work, 2
 * break and 3 long break.
 */
package personal.andreabasso.clearfocus.main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import com.pavelsikun.seekbarpreference.MaterialSeekBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import personal.andreabasso.clearfocus.AboutActivity;
import personal.andreabasso.clearfocus.AppHost;
import personal.andreabasso.clearfocus.GoProActivity;
import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.SettingsActivity;
import personal.andreabasso.clearfocus.statistics.StatisticsActivity;
import personal.andreabasso.clearfocus.timer.TimerService;

public class MainScreenTest extends AppHost {

    /**
     * Set by launch and read by every helper. A second launch in the same test replaces it, so
     * later asserts see the new activity.
     */
    private MainActivity activity;

    /**
     * Builds through setup() and then moves the clock 100 ms, so that posted UI work has run
     * before any assert.
     */
    private MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(100);
        return activity;
    }

    /**
     * Joins the two texts exactly as shown. The minutes part can carry a leading space or an hour
     * prefix, as in " 1:00" and "1 02:00", so tests compare it literally or trim it.
     */
    private String time() {
        return activity.minutesTextView.getText() + ":" + activity.secondsTextView.getText();
    }

    /**
     * Casts the background drawable to ColorDrawable. Any other drawable type would throw
     * ClassCastException here.
     */
    private int backgroundColor() {
        return ((ColorDrawable) activity.background.getBackground()).getColor();
    }

    /**
     * The click only requests the service. startRequestedService then starts it, because
     * Robolectric records a start request without starting it, and settle lets the activity react
     * to the new state.
     */
    private void playOrStop() {
        click(activity.playStopFab);
        startRequestedService();
        settle();
    }

    /**
     * Takes the newest AlertDialog and fails at once unless it is showing, so a test never clicks
     * buttons of a dismissed dialog.
     */
    private AlertDialog endOfSessionDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void startsIdleShowingTheWorkDuration() {
        launch();
        assertEquals("25:00", time());
        assertEquals(View.GONE, activity.pauseFab.getVisibility());
        // Compares positions, not only visibility: the fab row must be laid out below the minutes
        // text.
        assertTrue(activity.fabLayout.getTop() > activity.minutesTextView.getBottom());
    }

    @Test
    public void playStartsTheTimerWhichCountsDownInWorkColours() {
        launch();
        playOrStop();
        assertTrue(service.get() instanceof TimerService);
        // At 3.5 s into a 25:00 session the display reads 24:56. Progress starts full and drains,
        // so 3.5/1500 leaves it near 0.9977, still above 0.99.
        advance(3500);
        assertEquals("24:56", time());
        assertTrue(activity.circularProgressBar.getProgress() > 0.99f);
        assertEquals(ContextCompat.getColor(activity, R.color.redPrimary), backgroundColor());
        assertEquals(View.VISIBLE, activity.pauseFab.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void screenIsNotKeptOnWhenTheSettingIsOff() {
        prefs.edit().putBoolean("keepScreenOn", false).apply();
        launch();
        playOrStop();
        // With keepScreenOn false the window flag stays clear while running, whereas the previous
        // test shows it set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void stopEndsTheSessionAndRecordsItWithItsTag() throws Exception {
        // The tag is stored lowercased: "Report" comes back as "report". In each stored row,
        // column 1 is the length in ms and column 2 the name.
        prefs.edit().putString("timerName", "Report").apply();
        launch();
        playOrStop();
        advance(60_500);
        playOrStop();
        // After stop the service reference is null and the display resets to the full 25:00 with
        // grey colours.
        assertNull(service);
        assertEquals("25:00", time());
        assertEquals(ContextCompat.getColor(activity, R.color.grey_light), backgroundColor());
        List<Object[]> sessions = storedSessions(1);
        assertEquals(1, sessions.size());
        assertEquals(62_000, sessions.get(0)[1]);
        assertEquals("report", sessions.get(0)[2]);
    }

    @Test
    public void nonProPauseOpensGoProAndLeavesTheTimerRunning() {
        launch();
        playOrStop();
        // Without pro, the pause fab shows a toast and opens GoProActivity. The timer keeps
        // running, so 2 s later it reads 24:57 and isTimerPaused stays false.
        click(activity.pauseFab);
        idle();
        assertEquals(activity.getString(R.string.preferences_no_pro_pause), ShadowToast.getTextOfLatestToast());
        assertEquals(GoProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        advance(2000);
        assertFalse(prefs.getBoolean("isTimerPaused", false));
        assertEquals("24:57", time());
    }

    @Test
    public void proPauseFreezesTheTimeAndResumeGoesOnFromThere() {
        // Owning pro_activation makes the pause fab actually pause instead of opening Go Pro.
        billing.markOwned("pro_activation");
        launch();
        playOrStop();
        advance(5500);
        click(activity.pauseFab);
        settle();
        assertEquals(View.VISIBLE, activity.pausedTextView.getVisibility());
        String paused = time();
        // While paused, 10 s pass without the digits changing, and the foreground notification
        // title ends in PAUSED.
        advance(10_000);
        assertEquals(paused, time());
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title").endsWith("PAUSED"));
        click(activity.pauseFab);
        settle();
        // After resume, the 10 paused seconds are not counted, so the reading is 24:51 rather than
        // about 24:41.
        advance(2500);
        assertEquals(View.GONE, activity.pausedTextView.getVisibility());
        assertEquals("24:51", time());
    }

    @Test
    public void endOfWorkOffersTheBreakAndEndOfBreakOffersWork() {
        // One-minute work and break sessions, so advancing 61 s passes each session's end and
        // brings up the end-of-session dialog.
        prefs.edit().putInt("workSessionDuration", 1).putInt("breakDuration", 1).apply();
        launch();
        playOrStop();
        advance(61_000);
        AlertDialog dialog = endOfSessionDialog();
        // After work, the positive button offers the break and the neutral button is shown.
        // Clicking positive starts the break: status 2 on a green background.
        assertEquals(activity.getString(R.string.completed_work_action), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(2, prefs.getInt("currentStatus", 0));
        assertEquals(ContextCompat.getColor(activity, R.color.greenPrimary), backgroundColor());

        advance(61_000);
        dialog = endOfSessionDialog();
        assertEquals(activity.getString(R.string.completed_break_action), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // After a break the neutral button is hidden, and positive goes back to work, status 1.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(1, prefs.getInt("currentStatus", 0));
    }

    @Test
    public void skipAndCancelInTheEndOfSessionDialog() {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        launch();
        playOrStop();
        advance(61_000);
        // Neutral at the end of work skips the break and starts the next work session at once,
        // which already reads 0:59. trim drops the leading space that pads single-digit minutes.
        click(endOfSessionDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        settle();
        assertEquals(1, prefs.getInt("currentStatus", 0));
        assertEquals("0:59", time().trim());

        advance(61_000);
        // Negative ends the run: no service, status 0, and the idle display shows the full 1:00
        // with its leading space.
        click(endOfSessionDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        settle();
        assertNull(service);
        assertEquals(0, prefs.getInt("currentStatus", -1));
        assertEquals(" 1:00", time());
    }

    @Test
    public void continuousModeRunsSessionsBackToBackWithTheLongBreakAfterThePeriod() {
        // A long break comes after every 2 work sessions and lasts 2 minutes; work and short
        // breaks last 1 minute.
        prefs.edit().putBoolean("continuousMode", true).putInt("longBreakPeriod", 2)
                .putInt("workSessionDuration", 1).putInt("breakDuration", 1).putInt("longBreakDuration", 2).apply();
        launch();
        playOrStop();
        // Expected statuses after each session end: break, work, long break (after the second work
        // session), work, break.
        int[] expected = {2, 1, 3, 1, 2};
        for (int status : expected) {
            // Reads the current status before advancing, so the wait fits the session now running:
            // 121 s to pass a 2-minute long break, 61 s otherwise.
            advance(prefs.getInt("currentStatus", 0) == 3 ? 121_000 : 61_000);
            settle();
            assertEquals(status, prefs.getInt("currentStatus", 0));
        }
        // Continuous mode moves on by itself, so no end-of-session dialog is left showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void taskTagIsTypedSetWithEnterClearedAndCompleted() {
        // A saved tag name shows up as the first entry of the tag field's autocomplete adapter.
        prefs.edit().putStringSet("tagNames", new HashSet<>(Arrays.asList("reading"))).apply();
        launch();
        assertEquals("reading", activity.tagEditText.getAdapter().getItem(0));

        // Tapping the label shows the editable field. Enter saves the trimmed text to timerName,
        // puts it on the label and hides the field as INVISIBLE, not GONE.
        click(activity.tagTextView);
        assertEquals(View.VISIBLE, activity.tagEditText.getVisibility());
        activity.tagEditText.setText("  Write report ");
        activity.tagEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Write report", prefs.getString("timerName", null));
        assertEquals("Write report", activity.tagTextView.getText().toString());
        assertEquals(View.INVISIBLE, activity.tagEditText.getVisibility());

        click(activity.tagTextView);
        // Blank input saves an empty name, and the label falls back to the default text.
        activity.tagEditText.setText(" ");
        activity.tagEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", prefs.getString("timerName", null));
        assertEquals(activity.getString(R.string.task_name_default_text), activity.tagTextView.getText().toString());

        click(activity.tagTextView);
        activity.tagEditText.setText("Read");
        // The IME action commits the same way as Enter.
        activity.tagEditText.onEditorAction(activity.tagEditText.getImeActionId());
        assertEquals("Read", prefs.getString("timerName", null));
        assertEquals(View.INVISIBLE, activity.tagEditText.getVisibility());

        click(activity.tagTextView);
        // The delete button clears the field, so the Enter that follows saves an empty name.
        click(activity.tagDeleteButton);
        activity.tagEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", prefs.getString("timerName", null));
        assertEquals(activity.getString(R.string.task_name_default_text), activity.tagTextView.getText().toString());
    }

    @Test
    public void toolbarMenuOpensItsScreensAndShowsGoProToNonProUsersOnly() {
        launch();
        // Go Pro is visible without purchases. Each item is performed in turn and must start its
        // own screen. getNextStartedActivity consumes each intent, so every check sees only the
        // latest start.
        assertTrue(activity.toolbar.getMenu().findItem(R.id.menu_go_pro).isVisible());
        int[] items = {R.id.menu_go_pro, R.id.menu_stats, R.id.menu_settings, R.id.menu_about};
        Class<?>[] screens = {GoProActivity.class, StatisticsActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.toolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Owning exp1_2 also counts as pro: a fresh launch hides Go Pro.
        billing.markOwned("exp1_2");
        launch();
        assertFalse(activity.toolbar.getMenu().findItem(R.id.menu_go_pro).isVisible());
    }

    @Test
    public void durationsDialogShowsTheSavedDurationsAndSavesANewWorkDuration() {
        // The long break duration is not set, so its bar shows the value 15.
        prefs.edit().putInt("workSessionDuration", 30).putInt("breakDuration", 7).putInt("longBreakPeriod", 3).apply();
        launch();
        click(activity.minutesTextView);
        DurationPickerDialog dialog = (DurationPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(30, dialog.workSeekBar.getCurrentValue());
        assertEquals(7, dialog.breakSeekBar.getCurrentValue());
        assertEquals(15, dialog.longBreakSeekBar.getCurrentValue());
        assertEquals(3, dialog.longBreakPeriodSeekBar.getCurrentValue());

        // Takes child 1 of MaterialSeekBarView as its SeekBar. One DPAD_RIGHT with an increment of
        // 5 moves work from 30 to 35, which is saved and shown as 35:00 at once.
        SeekBar bar = (SeekBar) dialog.workSeekBar.getChildAt(1);
        bar.setKeyProgressIncrement(5);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(35, prefs.getInt("workSessionDuration", 0));
        assertEquals("35:00", time());
        // The other three bars step by 1: break 7 to 8, long break 15 to 16, period 3 to 4.
        MaterialSeekBarView[] bars = {dialog.breakSeekBar, dialog.longBreakSeekBar, dialog.longBreakPeriodSeekBar};
        for (MaterialSeekBarView other : bars) {
            bar = (SeekBar) other.getChildAt(1);
            bar.setKeyProgressIncrement(1);
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(8, prefs.getInt("breakDuration", 0));
        assertEquals(16, prefs.getInt("longBreakDuration", 0));
        assertEquals(4, prefs.getInt("longBreakPeriod", 0));
    }

    @Test
    public void adsShowForNonProUsersWhileASessionRunsOnly() {
        launch();
        // For non-pro users the ad appears only while a session runs and hides again on stop. With
        // pro_activation it stays hidden even while running.
        assertEquals(View.GONE, activity.adView.getVisibility());
        playOrStop();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        playOrStop();
        assertEquals(View.GONE, activity.adView.getVisibility());

        billing.markOwned("pro_activation");
        launch();
        playOrStop();
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void timeOfAnHourOrMoreShowsHours() {
        // 62 minutes show as hours, a space, then zero-padded minutes and seconds: "1 02:00".
        prefs.edit().putInt("workSessionDuration", 62).apply();
        launch();
        assertEquals("1 02:00", time());
    }
}
