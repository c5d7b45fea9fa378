package personal.andreabasso.clearfocus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.android.vending.billing.BillingServiceStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import personal.andreabasso.clearfocus.statistics.DatabaseManager;
import personal.andreabasso.clearfocus.statistics.StatsDBHelper;
import personal.andreabasso.clearfocus.timer.TimerService;
import personal.andreabasso.clearfocus.timer.components.StatisticsComponent;

/**
 * The host's part in the tests, as Android would do it: the store's billing service bound for the
 * billing intent (the stand-in, unpaid), the timer service created from the intent the app
 * started and destroyed when it stops itself, and the main looper advanced for the countdown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HomeScreenWidgets.class)
public abstract class AppHost {

    /** The home screen applies a partial widget update over the widget's views; Robolectric's shadow drops it. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreenWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    protected Application app;
    protected SharedPreferences prefs;
    protected BillingServiceStandIn billing;
    protected ServiceController<TimerService> service;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        billing = new BillingServiceStandIn(app);
        bindBillingService(billing);
        // Each test is a new process for the app: no database helper is left from another test.
        java.lang.reflect.Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field updater = personal.andreabasso.clearfocus.widget.MyWidgetProvider.class.getDeclaredField("widgetUpdater");
        updater.setAccessible(true);
        updater.set(null, null);
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Animation frames wait for the clock like everything else, instead of advancing it.
        ShadowChoreographer.setPaused(true);
    }

    /** What binding the billing intent hands the app from now on. */
    protected void bindBillingService(android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), binder);
    }

    /** Lets the app's statistics writers of this test finish before the next test's app starts. */
    @After
    public void awaitWriters() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            for (StackTraceElement frame : thread.getStackTrace())
                if (frame.getClassName().startsWith(StatisticsComponent.class.getName())) thread.join(5000);
    }

    /** Runs what is pending, with the next frame, which lifts the drawing's hold on the queue. */
    protected void idle() {
        advance(20);
    }

    /** A user's tap: the click, then the next frame, which lets the view take taps again. */
    protected void click(android.view.View view) {
        view.performClick();
        idle();
    }

    /** Lets time pass in short steps, as frames and ticks would on a device. */
    protected void advance(long millis) {
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Creates the timer service from the intent the app started, if it is not running yet. */
    protected TimerService startRequestedService() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TimerService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(TimerService.class, intent).create();
                }
                service.startCommand(0, 1);
            }
        }
        idle();
        return service == null ? null : service.get();
    }

    /** Delivers what is pending and destroys the service once it has stopped itself. */
    protected void settle() {
        idle();
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        idle();
    }

    /** The stored sessions as {date, length, name}, once the app's writer threads have stored count. */
    protected List<Object[]> storedSessions(int count) throws InterruptedException {
        DatabaseManager.initializeInstance(new StatsDBHelper(app));
        List<Object[]> rows = new ArrayList<>();
        for (int tries = 0; tries < 100 && rows.size() < count; tries++) {
            if (tries > 0) Thread.sleep(20);
            rows.clear();
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            try (Cursor c = db.rawQuery("SELECT date, length, name FROM completedPomodoros ORDER BY _id", null)) {
                while (c.moveToNext()) rows.add(new Object[]{c.getInt(0), c.getInt(1), c.getString(2)});
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }
}
