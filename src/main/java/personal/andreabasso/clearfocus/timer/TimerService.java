/*
 * Runs the focus timer as a started service. The first onStartCommand builds a Status and starts a
 * countdown. After that, broadcasts for move, skip, pause, resume and stop drive the session
 * cycle. Every countdown start, tick and finish, and every pause and resume, is passed to the
 * components in list order. onDestroy unregisters the receiver, sends each component onCancel and
 * stops the countdown.
 */
package personal.andreabasso.clearfocus.timer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.timer.components.BeepingComponent;
import personal.andreabasso.clearfocus.timer.components.BlockInternetComponent;
import personal.andreabasso.clearfocus.timer.components.ClearLockComponent;
import personal.andreabasso.clearfocus.timer.components.KeepDeviceAwakeComponent;
import personal.andreabasso.clearfocus.timer.components.MainActivityBridgeComponent;
import personal.andreabasso.clearfocus.timer.components.MuteVolumeComponent;
import personal.andreabasso.clearfocus.timer.components.NotificationComponent;
import personal.andreabasso.clearfocus.timer.components.StatisticsComponent;
import personal.andreabasso.clearfocus.timer.components.TimerComponent;
import personal.andreabasso.clearfocus.timer.components.TurnOnScreenComponent;
import personal.andreabasso.clearfocus.timer.components.WidgetComponent;

public class TimerService extends Service {

    private static final String TAG = "TimerService";

    /**
     * Cancelled and replaced with a new instance on every startTimer call.
     */
    BetterTimer countdownTimer;
    /**
     * Stays null until the first onStartCommand. Its being non-null is what both onStartCommand
     * and onDestroy treat as "initialized".
     */
    Status currentStatus;
    List<TimerComponent> components;
    SharedPreferences preferences;
    BroadcastReceiver inAppBroadcastReceiver;

    private void onTimerFinish(int sessionType) {
        for (TimerComponent component : components) {
            component.onFinish(sessionType);
        }
    }

    /**
     * Components get the same millisecond length that the new countdown is built with.
     */
    private void onTimerStart(int sessionType, int timerLength) {
        for (TimerComponent component : components) {
            component.onStart(sessionType, timerLength);
        }
    }

    private void onTimerTick(int sessionType, long currentMillis) {
        for (TimerComponent component : components) {
            component.onTick(sessionType, currentMillis);
        }
    }

    /**
     * Components hear onPause on every pause broadcast, even if BetterTimer.pause found the
     * countdown already paused and did nothing.
     */
    private void pauseTimer() {
        countdownTimer.pause();
        for (TimerComponent component : components) {
            component.onPause(currentStatus.getSessionType());
        }
    }

    private void registerReceivers() {

        // A single receiver handles all five actions and tells them apart by comparing action
        // strings.
        inAppBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(IntentUtils.moveToNextIntent.getAction())) {
                    // Moves one step in the cycle and then starts a fresh countdown for the new
                    // session type.
                    currentStatus.moveToNextSession();
                    startTimer();
                } else if (intent.getAction().equals(IntentUtils.stopTimerIntent.getAction())) {
                    stopSelf();
                } else if (intent.getAction().equals(IntentUtils.pauseTimerIntent.getAction())) {
                    pauseTimer();
                } else if (intent.getAction().equals(IntentUtils.resumeTimerIntent.getAction())) {
                    resumeTimer();
                } else if (intent.getAction().equals(IntentUtils.skipTimerIntent.getAction())) {
                    // Takes two steps, so the next session is passed over. For example, from the
                    // second work session with period 4, the first step goes to a break and the
                    // second goes to work with the count at 3.
                    currentStatus.moveToNextSession();
                    currentStatus.moveToNextSession();
                    startTimer();
                }
            }
        };

        // Each filter carries one action, so registering the same receiver five times subscribes
        // it to all five.
        registerReceiver(inAppBroadcastReceiver, new IntentFilter(IntentUtils.moveToNextIntent.getAction()));
        registerReceiver(inAppBroadcastReceiver, new IntentFilter(IntentUtils.stopTimerIntent.getAction()));
        registerReceiver(inAppBroadcastReceiver, new IntentFilter(IntentUtils.pauseTimerIntent.getAction()));
        registerReceiver(inAppBroadcastReceiver, new IntentFilter(IntentUtils.resumeTimerIntent.getAction()));
        registerReceiver(inAppBroadcastReceiver, new IntentFilter(IntentUtils.skipTimerIntent.getAction()));
    }

    private void resumeTimer() {
        countdownTimer.resume();
        for (TimerComponent component : components) {
            component.onResume(currentStatus.getSessionType());
        }
    }

    private void startTimer() {

        final int millisInFuture = Utils.getTimerLength(this, currentStatus.getSessionType());
        // A 1000 ms interval means components receive about one onTick per second.
        final int countDownInterval = 1000;
        // Components hear onStart before the old countdown is cancelled and the new one is
        // created.
        onTimerStart(currentStatus.getSessionType(), millisInFuture);

        // A skip or move while a countdown runs replaces it, so the old one must not tick on.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new BetterTimer(millisInFuture, countDownInterval) {

            @Override
            public void onFinish() {
                onTimerFinish(currentStatus.getSessionType());
            }

            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(currentStatus.getSessionType(), millisUntilFinished);
            }
        };

        // BetterTimer.start posts its first message at once, so the first onTick arrives right
        // away rather than after one interval.
        countdownTimer.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; control comes only through start commands and the registered
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Components are notified in the order they are added
        components = new ArrayList<>();
        components.add(new MuteVolumeComponent(this));
        components.add(new BlockInternetComponent(this));
        components.add(new BeepingComponent(this));
        components.add(new ClearLockComponent(this));
        components.add(new TurnOnScreenComponent(this));
        components.add(new KeepDeviceAwakeComponent(this));
        components.add(new MainActivityBridgeComponent(this));
        components.add(new NotificationComponent(this));
        components.add(new StatisticsComponent(this));
        components.add(new WidgetComponent(this));

        // Registering here means the receiver exists before the first startTimer, and it is
        // unregistered in onDestroy.
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(inAppBroadcastReceiver);

        // The null check covers the service being destroyed before onStartCommand ever created a
        // status. Components hear onCancel also after a session reached its end, so the main screen
        // and the widgets return to idle.
        for (TimerComponent component : components) {
            if(currentStatus != null) {
                component.onCancel(currentStatus.getSessionType());
            }
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Later start commands leave the running session and its countdown untouched.
        if (currentStatus != null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // if (currentStatus == null) is true when the service has just been started and needs to initialize
        // the default parameters
        int longBreakPeriod = preferences.getInt("longBreakPeriod", 4);
        // longBreakPeriod falls back to 4 when the preference is unset.
        currentStatus = new Status(longBreakPeriod);
        startTimer();

        return super.onStartCommand(intent, flags, startId);
    }
}
