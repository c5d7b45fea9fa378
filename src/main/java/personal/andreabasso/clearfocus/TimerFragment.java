package personal.andreabasso.clearfocus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.Locale;
import java.util.Random;

/**
 * Fragment for the timer screen. It mirrors the state that TimerService stores in shared
 * preferences and broadcasts, and swaps the Start and Cancel buttons.
 */
public class TimerFragment extends Fragment {

	TimerListener timerListener;

	/**
	 * Whether background timer service is running
	 */
	boolean serviceRunning;

	/**
	 * Whether the pomodoros have been completed and timer is stopped
	 */
	boolean finished;

	/**
	 * App shared preferences (to save pomodoros and settings)
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	// Broadcast manager used to communicate with TimerService
	LocalBroadcastManager broadcastManager;

	String internalAdText;
	String extraText;
	int extraValue;

	// Root view reference
	private View rootView;

	// UI elements
	HoloCircularProgressBar progressBar;
	TextView timeText;
	Button startButton;
	Button cancelButton;
	AlertDialog completionDialog;
	private RelativeLayout internalAdLayout;
	private TextView internalAdTextView;
	private Button internalAdButton;

	private int workDuration;

	private String timeString;
	private String workTimeString;

	// Current color for progressbar and text
	private int currentColor;

	// Dialog that will be shown if Service says so
	private int requestDialog;

	// Colors for different statuses
	private int errorColor = Color.parseColor("#ff4444");
	private int breakColor = Color.parseColor("#99cc00");

	private BroadcastReceiver updateReceiver;

	// Animation duration for all animations in UI
	int animationDuration = 250;

	boolean internalAdEnabled = false;

	/**
	 * Returns true with a chance of (percent - 1) out of 100
	 */
	final boolean rollChance(int percent) {
		// nextInt(100) gives 0 to 99, so percent 10 passes for 0 to 8, which is 9 chances in 100.
		// Any percent of 1 or less never passes.
		return new Random().nextInt(100) < percent - 1;
	}

	/**
	 * Replace Start button with Cancel button
	 */
	final void showCancelButton() {
		cancelButton.setAlpha(0);
		cancelButton.setVisibility(View.VISIBLE);
		// Both buttons stay disabled from here on. Nothing in this method enables them again.
		cancelButton.setEnabled(false);

		cancelButton.animate()
				.translationYBy(100)
				.setDuration(0)
				.setListener(new CancelButtonPrepareListener(this));

		// Hide start button then move it up
		startButton.setEnabled(false);
		startButton.animate()
				.alpha(0)
				.translationYBy(-100)
				.setDuration(animationDuration)
				.setListener(new StartButtonHideListener(this));
	}

	/**
	 * Check whether the Service is running
	 */
	private boolean isServiceRunning() {
		// With no host activity this reports true, so loadSettings keeps the stored timer state
		// instead of resetting it.
		if (getActivity() != null) {
			ActivityManager manager = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE puts no cap on the list, so the service is found however many
			// others are running.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (TimerService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Replace Cancel button with Start button
	 */
	final void animateToRunningButtons() {
		startButton.setAlpha(0);
		startButton.setVisibility(View.VISIBLE);
		startButton.setEnabled(false);

		// Move it up before it appears
		startButton.animate()
				.translationYBy(-100)
				.setDuration(0)
				.setListener(new CancelRevealListener(this));

		// Hide cancel button then move it down
		cancelButton.setEnabled(false);
		cancelButton.animate()
				.alpha(0)
				.translationYBy(100)
				.setDuration(animationDuration)
				.setListener(new StartRevealListener(this));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// prefs must be set before loadSettings, which reads it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = prefs.edit();

		// Runs before inflation so timeString and currentColor are ready for setText and
		// applyStateColors below.
		loadSettings();
		rootView = inflater.inflate(R.layout.fragment_timer, container, false);

		// Setup main views
		progressBar = (HoloCircularProgressBar) rootView.findViewById(R.id.holoCircularProgressBar1);
		timeText = (TextView) rootView.findViewById(R.id.textview1);

		progressBar.setProgressBackgroundColor(Color.parseColor("#b4b4b4"));

		timeText.setText(timeString);

		startButton = (Button) rootView.findViewById(R.id.startButton);
		cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
		startButton.setTextColor(errorColor);
        startButton.setText(getString(R.string.start_button).toUpperCase(Locale.US));
        cancelButton.setText(getString(R.string.cancel_button).toUpperCase(Locale.US));

		internalAdLayout = (RelativeLayout) rootView.findViewById(R.id.internalAdLayout);
		internalAdTextView = (TextView) rootView.findViewById(R.id.internalAdTextView);
		internalAdButton = (Button) rootView.findViewById(R.id.internalAdButton);

		// Listen for the layout of the progress bar
		ViewTreeObserver vto = progressBar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ProgressLayoutListener(this));


		// Needs timerListener from onAttach and the views found above, or it throws.
		applyStateColors(currentColor);

		// Create BroadcastManager for messages from Service (UI updates)
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		updateReceiver = new UpdateReceiver(this);

		// Register receivers
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
				new IntentFilter(getString(R.string.timer_update_intent_name)));

		StateLoaderTask stateLoaderTask = new StateLoaderTask(this);
        // Runs on its own thread, not the UI thread.
        new Thread(stateLoaderTask).start();

		return rootView;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement TimerListener. Any other activity fails here with a
			// clearer message.
			timerListener = (TimerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTimerChangesListener interface");
		}
	}

	/**
	 * Applies the given color to text and progress bar
	 */
	final void applyStateColors(int color)
	{
		// The listener is told of every value. Only 0 (work) and 1 (break) change the views, and
		// any other value changes nothing here.
		timerListener.onStateColorChanged(color);

		if (color == 0) {
			progressBar.setProgressColor(errorColor);
			timeText.setTextColor(errorColor);

			cancelButton.setTextColor(errorColor);

			if (internalAdLayout.getVisibility() == View.VISIBLE) {
				internalAdLayout.setVisibility(View.GONE);
			}
		} else if (color == 1) {
			progressBar.setProgressColor(breakColor);
			timeText.setTextColor(breakColor);

			cancelButton.setTextColor(breakColor);
			
			// The ad shows only in a break and only when enabled. Without internalAdText the
			// layout is still shown, but with no click listener.
			if (internalAdLayout.getVisibility() == View.GONE && internalAdEnabled) {
				if (internalAdText != null) {
					Log.d("setup", "sfsg");
					internalAdTextView.setText(internalAdText);
					internalAdButton.setOnClickListener(new SetupAdClickListener(this));
				}
				
				internalAdLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows a completion dialog.
	 * @param type Work(0) or Break(1)
	 */
	final void showCompletionDialog(int type) {

		String message;
		String action;
		// Only 0 gets the work text. Any other value, including 2 for a long break, gets the break
		// text.
		if (type == 0) {
			message = getString(R.string.completed_work_notification) +
					". " + getString(R.string.completed_work_content_notif);
            action = getString(R.string.completed_work_action);
		} else {
			message = getString(R.string.completed_break_notification) +
					". " + getString(R.string.completed_break_content_notif);
            action = getString(R.string.completed_break_action);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// Not cancelable by back or by an outside touch, so the user has to pick one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(action, new CompletionPositiveListener(this));
		builder.setNegativeButton(android.R.string.cancel, new CompletionNegativeListener(this));


		completionDialog = builder.create();
		completionDialog.setCanceledOnTouchOutside(false);
		completionDialog.show();
	}


	final void resetUi(boolean animate) {
		// Needs an attached activity, since getActivity() is not checked for null.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		finished = true;

		// Reactivate volume buttons
		timerListener.setVolumeButtonsLocked(false);

		// Reenable tabs
		timerListener.setTabsEnabled(true);


		timeText.setText(workTimeString);

		applyStateColors(0);

		progressBar.setProgress(0.0F);

		// Set request dialog to none
		prefsEditor.putInt("requestDialog", -1);
		prefsEditor.apply();

		// Hide internal ad
		internalAdLayout.setVisibility(View.GONE);


		if (animate) {
			animateToRunningButtons();
		}

        // Reenable tabs
        timerListener.setTabsEnabled(true);
	}


	@Override
	public final void onResume() {
		super.onResume();

		serviceRunning = isServiceRunning();

		// The completion dialog is only built if none is showing, so resuming twice does not stack
		// dialogs.
		if (requestDialog != -1) {
			if (completionDialog == null || !completionDialog.isShowing()) {
				showCompletionDialog(requestDialog);
			}
		}

		// Just to be sure, reconnect button actions
		if (serviceRunning) {
			startButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}

		// Click listeners are set again on every resume, whichever button is visible.
		startButton.setOnClickListener(new StartClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		// Set tracking ID based on the 'user' preference
		com.google.analytics.tracking.android.o tracker = com.google.analytics.tracking.android.o.a((Context)getActivity());
		// Only user 1 gets the second tracking ID. Any other value, including an unset -1, gets
		// the first.
		if (prefs.getInt("user", -1) == 1) {
			tracker.a("&tid", "UA-00000000-2");
		} else {
			tracker.a("&tid", "UA-00000000-1");
		}
		tracker.a(getActivity());

		boolean inDebugMode = (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		com.google.analytics.tracking.android.M.a(getActivity()).a(inDebugMode);
	}

	@Override
	public final void onPause() {
		super.onPause();

		// The bar is cleared only when no service is running, so a running session keeps its
		// progress.
		if (!serviceRunning)
			progressBar.setProgress(0.0F);
	}

	@Override
	public final void onStop() {
		// Unregister listeners when the activity is stopped
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);

		super.onStop();
	}

	/**
	 * Used to reset the timer and UI
	 */
	final void resetTimer() {
		resetUi(true);
	}


	/**
	 * Loads work, break, cycles settings
	 */
	final void loadSettings() {

		serviceRunning = isServiceRunning();

		// Duration of work in milliseconds
		workDuration = (Integer.parseInt(prefs.getString("pomoWorkLength", "25")) * 60) * 1000;
		Integer.parseInt(prefs.getString("pomoBreakLength", "5"));
		Integer.parseInt(prefs.getString("pomoLongBreakLength", "15"));
		Integer.parseInt(prefs.getString("pomoCycles", "4"));

		// 1,500,000 ms gives "25 00", the same format as TimerService.formatTime.
		workTimeString = String.format(java.util.Locale.US, "%d %02d",
				workDuration/1000/60, (workDuration/1000)%60);

		if (!serviceRunning) {
			timeString = workTimeString;
			currentColor = 0;
			requestDialog = -1;
		} else {
			// With the service running, the fields come from what the service last stored. The
			// fallback "25 00" fits a 25-minute default.
			timeString = prefs.getString("timeString", "25 00");
			currentColor = prefs.getInt("currentColor", 0);
			requestDialog = prefs.getInt("requestDialog", -1);

            Activity activity = getActivity();
            if (prefs.getBoolean("keepScreenOn", true)) {
                if (activity != null)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (activity != null)
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
		}
	}


	/**
	 * Stops the background service
	 */
	final void stopTimer() {
		if (prefs.getBoolean("keepScreenOn", true)) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		Intent serviceIntent = new Intent(getActivity(), TimerService.class);
		getActivity().stopService(serviceIntent);

		// Reloads the fields after the stop, so the UI picks up the state stored by the service.
		loadSettings();
	}

	/**
	 * Shows rate app dialog, except for users of type 1.
	 */
	final void showRateDialog() {
		// User 1 never reaches the rate prompt.
		if (prefs.getInt("user", -1) != 1) {
			AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.rate_dialog_title))
					.setMessage(getString(R.string.rate_dialog_message))
					.setPositiveButton(getString(R.string.rate_dialog_positive), null)
					.setNegativeButton(getString(R.string.rate_dialog_negative), null)
					.setNeutralButton(getString(R.string.rate_dialog_neutral), null);
					
			new com.a.a.a(getActivity()).a(builder).b(7L).a(5L).a();
		}
	}
}
