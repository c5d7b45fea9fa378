/*
 * Runs a pomodoro countdown as a foreground service that alternates work and break sessions.
 * onCreate reads durations and options from the default shared preferences, builds the ongoing
 * notification and its pending intents, registers the receivers, then calls startTimer. Each
 * session is timed twice: a wake-up alarm and a CountDownTimer, both set to end 500 ms early.
 * Progress reaches the UI as local broadcasts on one action, told apart by the "updateType" extra
 * (0 completion, 1 time, 2 color, 3 progress, 5 phase switch). The timeString, currentColor and
 * requestDialog preference keys mirror the state so TimerFragment can restore it on reload;
 * onDestroy resets them and restores phone settings.
 */
package personal.andreabasso.clearfocus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.analytics.tracking.android.Q;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Background timer service. Runs even when screen is off.
 */
public class TimerService extends Service {

	/**
	 * User preferences
	 */
	SharedPreferences prefs;
	/**
	 * One editor is reused for the service's lifetime; every write batch ends with apply(), so it
	 * is saved asynchronously.
	 */
	SharedPreferences.Editor prefsEditor;

	WifiManager wifiManager;
	/**
	 * Set only when this service turned Wi-Fi off itself, so restoring re-enables only what it
	 * disabled.
	 */
	boolean wifiWasDisabled;

	AudioManager audioManager;

	/**
	 * Static because the static setMobileDataEnabled reads it; it is assigned in onCreate.
	 */
	static ConnectivityManager connectivityManager;
	/**
	 * Null means no mobile-data state was recorded; disableConnections sets it to true only once,
	 * so later calls cannot overwrite it.
	 */
	Boolean mobileDataWasEnabled;

	private AlarmManager alarmManager;

	private BroadcastReceiver goOnReceiver;
	private BroadcastReceiver countdownReceiver;
	private BroadcastReceiver killReceiver;

	/**
	 * Used to communicate with the UI through Broadcasts
	 */
	LocalBroadcastManager broadcastManager;

	/**
	 * Session lengths in milliseconds, converted in onCreate from preference strings given in
	 * minutes.
	 */
	private int workDuration;

	private int breakDuration;
	private int longBreakDuration;

	/**
	 * How many cycles we make until long break
	 */
	int cycles;


	/**
	 * Seconds last passed to updateTimeLeft; comparing against it lets the beep fire only when the
	 * shown second changes.
	 */
	private int timeLeft = 0;
	int sessionDuration;
	int elapsedTime;

	private CountDownTimer countDownTimer;

	/**
	 * Guards startTimer so a second countdown and alarm are never started over a running one.
	 */
	boolean timerRunning = false;

	private PendingIntent countdownPendingIntent;

	boolean workPhase = true;
	/**
	 * Starts at 1 and is incremented only in switchPhase when entering work, so a work session and
	 * the break after it share one count.
	 */
	int sessionCount = 1;
	boolean continuousMode;

	/**
	 * Starts at -1, which a non-negative minute count never equals, so the first updateTimeLeft
	 * always refreshes the notification text.
	 */
	private int lastMinute = -1;

	/**
	 * Indicates whether device sound should be disabled during pomodoro
	 */
	boolean disableSound = false;

	/**
	 * Original sound profile
	 */
	int originalRingerMode = -1;

	/**
	 * Beeping sound player
	 */
	private MediaPlayer beepPlayer;

	/**
	 * If we must disable internet connection
	 */
	boolean disableInternet;

	/**
	 * Default notification pending intents
	 */
	PendingIntent openAppIntent;
	PendingIntent cancelIntent;
	/**
	 * Attached to the completion notification's Cancel and Go On actions.
	 */
	PendingIntent goOnIntent;

	/**
	 * Notification builder
	 */
	private NotificationCompat.Builder notificationBuilder;

	NotificationCompat.Builder completionNotificationBuilder;

	// Database stuffs
	private TimerDatabaseHelper dbHelper;
	/**
	 * Opened writable in onCreate and released through dbHelper.close() in onDestroy.
	 */
	SQLiteDatabase database;

	/**
	 * db Columns
	 */
	String[] columns = {
			"_id",
			"pomodoroStarted",
			"pomodoroCompleted",
			"totalTime"
	};

	private Intent homeIntent;

    /**
     * Picks the session length for the current phase, publishes the color and the initial time,
     * then arms the alarm and the ticking countdown. It does nothing when timerRunning is already
     * true.
     */
    private void startTimer() {

		if (!timerRunning) {

			if (workPhase) {
				// Asynchronously tell track started work pomodoro
				updateProgressAsync(1, 1.0f);

				// Current session is a work pomodoro
				sessionDuration = workDuration;

				// Tell we're at work
				updateColor(0);

				// Disable Wi-Fi if setting is enabled
				if (disableInternet) {
					// Wi-Fi that is already off is left alone and not flagged, so it stays off
					// afterwards.
					if (wifiManager.isWifiEnabled()) {
                        wifiWasDisabled = true;
                        wifiManager.setWifiEnabled(false);
                    }
                }

                if (disableSound) {
                    // The ringer mode is saved before silencing so that onSessionFinished or
                    // onDestroy can put it back.
                    originalRingerMode = audioManager.getRingerMode();

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            } else {
                updateColor(1);
                // Every cycles-th break is long. With 4 cycles, the 4th, 8th, ... breaks are long.
                if (sessionCount % cycles == 0) {
                    sessionDuration = longBreakDuration;
                } else {
                    sessionDuration = breakDuration;
                }
            }

            // Converts milliseconds to seconds; e.g. a 25-minute work session gives 1,500,000 ms,
            // so 1500 s, shown as "25 00".
            updateTimeLeft(sessionDuration / 1000);

            timerRunning = true;

			elapsedTime = 0;
			// ELAPSED_REALTIME_WAKEUP wakes a sleeping device. E.g. a 300,000 ms break arms the
			// alarm at now + 299,500 ms.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + sessionDuration - 500L, countdownPendingIntent);

            // Ticks every 40 ms over the same shortened span; the reference is kept so onDestroy
            // can cancel it.
            countDownTimer = new SessionCountdownTimer(this, sessionDuration-500, 40L)
                    .start();
        }
    }

	/**
	 * Records pomodoro progress on a background thread
	 *
	 * @param newValue    1 when started a pomodoro, 2 when finished a pomodoro
	 *                       or 3 when stopping a pomodoro
	 *
	 * @param timeElapsed Time elapsed in seconds
	 */
	final void updateProgressAsync(int newValue, float timeElapsed) {
		// Each call starts its own thread, so two calls in a row, as in onSessionFinished, are not
		// guaranteed to run in order.
		Runnable notifier = new ProgressNotifierTask(this, newValue, timeElapsed);
		new Thread(notifier).start();
	}


	/**
	 * Sends the current session progress to the UI
	 */
	final void broadcastProgress(float progress) {
		Intent intent = new Intent(getString(R.string.timer_update_intent_name));
		// Type 3 carries the fraction of the session done as a float extra.
		intent.putExtra("updateType", 3);
		intent.putExtra("progress", progress);
		broadcastManager.sendBroadcast(intent);
	}


	/**
	 * Changes Mobile Data state through reflection
	 *
	 * @param enable whether to enable or disable
	 */
	private static void setMobileDataEnabled(boolean enable) {
		try {
			// ConnectivityManager has no public method for this, so it is looked up and invoked by
			// reflection on the static manager.
			final Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(connectivityManager, enable);
		} catch (Exception e) {
			// Any failure is only printed, which leaves the mobile-data state unchanged.
			e.printStackTrace();
		}
	}


	/**
     * Formats the time from seconds to separated minutes and
     * seconds
     */
    static String formatTime(int timeInSeconds) {
        // Minutes, a space, then seconds padded to two digits: 1500 gives "25 00" and 65 gives "1
        // 05".
        return String.format(Locale.US, "%d %02d", timeInSeconds/60, timeInSeconds%60);
    }


	/**
     * Changes phase and starts next timer
     */
    final void switchPhase() {
        Intent intent = new Intent(getString(R.string.timer_update_intent_name));
        // Type 5 is sent before workPhase flips.
        intent.putExtra("updateType" , 5);
        broadcastManager.sendBroadcast(intent);

        workPhase = !workPhase;

		if (workPhase) {
			updateColor(0);

			notificationBuilder.setContentTitle(getString(R.string.notification_worktime));
			// Reusing id 1 replaces the ongoing notification in place instead of adding a second
			// one.
			startForeground(1, notificationBuilder.build());

			// Because the count rises only here, the break after work #4 still sees sessionCount
			// 4; with 4 cycles, 4 % 4 == 0 makes that break long.
			sessionCount += 1;
		} else {
			updateColor(1);

			notificationBuilder.setContentTitle(getString(R.string.notification_breaktime));
			startForeground(1, notificationBuilder.build());
        }

        // startTimer proceeds only when timerRunning is false, which onSessionFinished clears
        // before calling switchPhase.
        startTimer();
    }


	/**
	 * Called when the current session has ended
	 */
	final void onSessionFinished() {
		// Cleared first so the next startTimer, from continuous mode or Go On, is not blocked by
		// the guard.
		timerRunning = false;
		// The phase that ended; switchPhase flips workPhase in continuous mode.
		final boolean finishedWork = workPhase;

		// Phone settings are restored only after a work session, because only work sessions change
		// them.
		if (workPhase) {
			updateProgressAsync(2, 1.0f);
			updateProgressAsync(3, workDuration / 1000);

			// Put original phone state (volume, internet)
			if (wifiWasDisabled) {
				wifiManager.setWifiEnabled(true);
				wifiWasDisabled = false;
			}

			if (mobileDataWasEnabled != null && mobileDataWasEnabled) {
				setMobileDataEnabled(true);
			}

			audioManager.setRingerMode(originalRingerMode);
		}

		// Continuous mode goes straight into the next phase. Otherwise the state is saved and the
		// service waits for Go On or Cancel.
		if (continuousMode) {
			switchPhase();
		} else {
			updateTimeLeft(0);
			// Saved so that a reloaded TimerFragment, which reads these keys while the service
			// runs, shows the finished state.
			prefsEditor.putString("timeString", formatTime(0));
			prefsEditor.putInt("currentColor", 0);

			// 0: work, 1: break, 2: long break
			int sessionType;
			// E.g. with 4 cycles, a finished break at sessionCount 8 gives 8 % 4 == 0, so type 2.
			// TimerFragment.showCompletionDialog treats any non-zero type as a break.
			if (workPhase) {
				sessionType = 0;
			} else if (sessionCount % cycles == 0) {
				sessionType = 2;
			} else {
				sessionType = 1;
			}

			// TimerFragment.loadSettings reads this key while the service runs and shows the
			// matching dialog on resume.
			prefsEditor.putInt("requestDialog", sessionType);
			prefsEditor.apply();

			Intent intent = new Intent(getString(R.string.timer_update_intent_name));
			intent.putExtra("updateType", 0);
			intent.putExtra("sessionType", sessionType);
			broadcastManager.sendBroadcast(intent);
		}

		String title = finishedWork ? getString(R.string.completed_work_notification)
				: getString(R.string.completed_break_notification);
		String content = finishedWork ? getString(R.string.completed_work_content_notif)
				: getString(R.string.completed_break_content_notif);
		String action = finishedWork ? getString(R.string.completed_work_action)
				: getString(R.string.completed_break_action);

		// Built again on every finish with the texts of the phase that ended. It adds Cancel and
		// Go On actions and replaces the ongoing notification under id 1.
		completionNotificationBuilder = new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(openAppIntent)
				.setSmallIcon(R.drawable.ic_stat_work)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel_button), cancelIntent)
				.addAction(android.R.drawable.ic_media_play, action, goOnIntent);

		if (prefs.getBoolean("alarmSound", true)) {
			completionNotificationBuilder.setSound(Uri.parse(prefs.getString("alarmRingtone", "")));
		}

		if (prefs.getBoolean("alarmVibrate", true)) {
			// The pattern means no delay, then one 750 ms vibration.
			completionNotificationBuilder.setVibrate(new long[]{0L, 750L});
		}

		completionNotificationBuilder.setLights(0, 0, 0);
		startForeground(1, completionNotificationBuilder.build());

		// Sends an analytics event labelled with the phase and count, e.g. "Work Session #3".
		com.google.analytics.tracking.android.o.a(this)
				.a(Q.a((finishedWork ? "Work Session #" : "Break Session #") + sessionCount,
						null, null, null).a());
	}


	/**
	 * Turns off Wi-Fi and mobile data
	 */
	final void disableConnections() {
		if (wifiManager.isWifiEnabled()) {
			wifiWasDisabled = true;
			wifiManager.setWifiEnabled(false);
		}

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Mobile data is turned off only when the active network is mobile, so Wi-Fi-only devices
		// are untouched.
		if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			if (mobileDataWasEnabled == null) {
				mobileDataWasEnabled = true;
			}
			setMobileDataEnabled(false);
		}
	}


	/**
	 * Beeps on each changed second of a work session when "beepingSound" is on, saves the
	 * formatted time and broadcasts it as type 1. The notification text changes only when the
	 * whole minute changes: 125 s gives 2 minutes, and below 60 s the zero-minute text is used.
	 */
	public final void updateTimeLeft(int timeLeft) {
		if (prefs.getBoolean("beepingSound", false)) {
			if (workPhase && timeLeft != this.timeLeft) {
				beepPlayer.start();
			}
		}

		this.timeLeft = timeLeft;
		String time = formatTime(timeLeft);

		int timeLeftInMinutes = timeLeft/60;
		if (timeLeftInMinutes != lastMinute) {
			lastMinute = timeLeftInMinutes;

			String content;
			if (timeLeftInMinutes != 0)
				content = getResources().getQuantityString(R.plurals.notification_content,
						timeLeft/60, timeLeft/60);
			else
				content = getString(R.string.notification_content_zero);

			notificationBuilder.setContentText(content);
			startForeground(1, notificationBuilder.build());
		}

		prefsEditor.putString("timeString", time);
		// Saving on every tick keeps timeString current for the fragment.
		prefsEditor.apply();

		Intent intent = new Intent(getString(R.string.timer_update_intent_name));
		if (time != null) {
			intent.putExtra("updateType" , 1);
			intent.putExtra("timeLeft", time);
			intent.putExtra("workingTime", workPhase);
		}
		broadcastManager.sendBroadcast(intent);

    }

    /**
     * Color 0 means work and 1 means break, the same values TimerFragment.applyStateColors
     * switches on. The color is saved and broadcast as type 2.
     */
    public final void updateColor(Integer color) {
		prefsEditor.putInt("currentColor", color);
		prefsEditor.apply();

		Intent intent = new Intent(getString(R.string.timer_update_intent_name));
		if (color != null) {
			intent.putExtra("updateType" , 2);
			intent.putExtra("color", color.intValue());
		}
		broadcastManager.sendBroadcast(intent);
    }


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		// The order matters here. startTimer, called at the end, uses the preferences,
		// broadcastManager, notificationBuilder and beepPlayer, so all must be set up before it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();

		// Internet connectivity manager
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// For putting phone in Silent mode
		audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		// Used to toggle mobile data
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		// AlarmManager is used to notify the end of the session, even when the device sleeps
		alarmManager = (AlarmManager)getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);

		// Settings
		workDuration = (Integer.parseInt(prefs.getString("pomoWorkLength", "25"))*60)*1000;
		// Integer.parseInt throws NumberFormatException if a stored length is not a plain integer.
		breakDuration = (Integer.parseInt(prefs.getString("pomoBreakLength", "5"))*60)*1000;
		longBreakDuration = (Integer.parseInt(prefs.getString("pomoLongBreakLength", "15"))*60)*1000;
		cycles = Integer.parseInt(prefs.getString("pomoCycles", "4"));
		disableInternet = prefs.getBoolean("disableInternet", false);
		disableSound = prefs.getBoolean("disableSound", false);
		continuousMode = prefs.getBoolean("continuousMode", false);
		prefs.getBoolean("blockApps", false);


		/** Notification actions **/

		/** Open app in front **/
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
		openAppIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);


		/** Cancel button **/
		Intent cancelBroadcastIntent = new Intent(getString(R.string.kill_timer_intent_name));
		cancelBroadcastIntent.putExtra("updateType", "-1");

		// Request codes 1 and 2 keep the cancel and go-on pending intents from matching each
		// other.
		cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, cancelBroadcastIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);


		/** Go On button **/
		Intent goOnBroadcastIntent = new Intent(getString(R.string.go_on_intent_name));

		goOnIntent = PendingIntent.getBroadcast(getApplicationContext(), 2, goOnBroadcastIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);


		/** Go Home button **/
		homeIntent = new Intent(getApplicationContext(), MainActivity.class);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		Intent homeScreenIntent = new Intent(Intent.ACTION_MAIN);
		homeScreenIntent.addCategory(Intent.CATEGORY_HOME);

		ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeScreenIntent, 0);
		String currentHomePackage = resolveInfo.activityInfo.packageName;

		// Create notification builders
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.notification_worktime))
                .setContentIntent(openAppIntent)
                .setSmallIcon(R.drawable.ic_stat_work)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel,
						getString(R.string.cancel_button), cancelIntent);


        // Put this notification in foreground
        startForeground(1, notificationBuilder.build());

		// Must be set before startTimer, whose updateColor and updateTimeLeft calls send through
		// it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		goOnReceiver = new GoOnReceiver(this);

		killReceiver = new KillReceiver(this);

		countdownReceiver = new CountdownReceiver(this);

		// Register broadcast receiver for 'Go On'
		LocalBroadcastManager.getInstance(this).registerReceiver(goOnReceiver,
				new IntentFilter(getString(R.string.go_on_intent_name)));

		// Register receiver for 'Cancel/Kill'
		registerReceiver(killReceiver,
				new IntentFilter(getString(R.string.kill_timer_intent_name)));

		// Register the go-on receiver for the notification's system broadcast too
		registerReceiver(goOnReceiver,
				new IntentFilter(getString(R.string.go_on_intent_name)));


		// The alarm delivers its PendingIntent as a system broadcast, so this receiver is
		// registered with the context rather than LocalBroadcastManager.
		registerReceiver(countdownReceiver,
				new IntentFilter(getString(R.string.countdown_intent_name)));

		Intent countdownIntent = new Intent(getString(R.string.countdown_intent_name));
		countdownPendingIntent = PendingIntent.getBroadcast(this, 0, countdownIntent, 0);

		// Initialize db
		dbHelper = new TimerDatabaseHelper(getApplicationContext());
		// Opened once here and closed through the helper in onDestroy.
		database = dbHelper.getWritableDatabase();

		// Create beeping sound
		beepPlayer = MediaPlayer.create(getApplicationContext(), R.raw.beep);

		// Start the timer
		startTimer();

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Unregister listener
		LocalBroadcastManager.getInstance(this).unregisterReceiver(goOnReceiver);
		unregisterReceiver(goOnReceiver);
		unregisterReceiver(killReceiver);
		unregisterReceiver(countdownReceiver);

		// Cancelling the alarm stops a countdown broadcast from reaching a destroyed service.
		alarmManager.cancel(countdownPendingIntent);
		
		// Runs only when a work session was interrupted, because onSessionFinished already
		// restored settings after a completed one.
		if (workPhase && timerRunning) {
			// Tell we were working, but we stopped
			updateProgressAsync(3, (workDuration/1000)-elapsedTime);

			// Put original phone state (volume, internet)
			if (wifiWasDisabled)
				wifiManager.setWifiEnabled(true);

			if (mobileDataWasEnabled != null && mobileDataWasEnabled) {
				TimerService.setMobileDataEnabled(true);
			}

			audioManager.setRingerMode(originalRingerMode);
		}

		// Resets the keys to a fresh work state: a 25-minute setting stores "25 00", and -1 is the
		// fragment's value for no dialog.
		prefsEditor.putString("timeString", formatTime(workDuration/1000));
		prefsEditor.putInt("currentColor", 0);
		prefsEditor.putInt("requestDialog", -1);
		prefsEditor.apply();

		// startTimer runs in onCreate while timerRunning is still false, so this field is set by
		// the time the service is destroyed.
		countDownTimer.cancel();

		dbHelper.close();
		beepPlayer.release();

		// Remove this notification from foreground
		stopForeground(true);
		super.onDestroy();
	}
}
