/*
 * Tests the Pro purchase flow, the Pro check and the home-screen widget on the host that AppHost
 * provides. Purchase tests click GoProActivity's button and then send the intent-sender request it
 * left, to see which store screen and SKU it names. Pro tests ask ProManager through a listener
 * that must be told exactly once. Widget tests build the views of a MyWidgetProvider widget, click
 * its buttons, start the timer service the app requested, advance the clock, and then re-read the
 * views the provider last pushed.
 */
package personal.andreabasso.clearfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import personal.andreabasso.clearfocus.main_activity.MainActivity;
import personal.andreabasso.clearfocus.widget.MyWidgetProvider;
import personal.andreabasso.clearfocus.widget.WidgetProCheckerActivity;

public class ProAndWidgetTest extends AppHost {

    private static final String ERROR = "Sorry, an error occurred during the purchase process";

    /**
     * Running the looper once delivers the bind and its connection callback. Exactly one answer
     * must arrive, because the listener is told once on a failed bind and once after a successful
     * connection.
     */
    private Boolean isPro() {
        List<Boolean> answers = new ArrayList<>();
        new ProManager(app, answers::add);
        idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** The purchase screen the buy button opens, as the store would be asked to show it. */
    private Intent purchaseScreen(GoProActivity activity) throws Exception {
        // The buy button starts no activity directly; it leaves a start-intent-sender request.
        // Sending that request starts the intent inside the buy intent, which is read back as the
        // next started activity.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        request.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void goProButtonAsksTheBillingServiceForTheBuyIntent() throws Exception {
        ActivityController<GoProActivity> controller = Robolectric.buildActivity(GoProActivity.class).create();
        GoProActivity activity = controller.get();
        // Before the looper runs, the service connection has not been delivered, so the button can
        // only show the retry toast.
        activity.goProButton.performClick();
        assertEquals("We're trying to connect to the server. Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());

        // Delivers the service connection, so the second click reaches the billing service.
        idle();
        activity.goProButton.performClick();
        Intent purchase = purchaseScreen(activity);
        assertEquals("com.android.vending", purchase.getPackage());
        assertEquals("pro_activation", purchase.getStringExtra("sku"));
        // Fetching a buy intent buys nothing, so the user is still not pro.
        assertFalse(isPro());

        // With iabExperimentUser set to 1, the same button on the same activity asks for exp1_2
        // instead, so the preference is read at click time.
        prefs.edit().putInt("iabExperimentUser", 1).apply();
        activity.goProButton.performClick();
        assertEquals("exp1_2", purchaseScreen(activity).getStringExtra("sku"));
    }

    @Test
    public void goProShowsTheErrorWithoutServiceOrBuyIntent() {
        // Bound to a bare Binder instead of the billing service, the buy attempt must end in the
        // error toast.
        bindBillingService(new android.os.Binder());
        GoProActivity activity = Robolectric.buildActivity(GoProActivity.class).setup().get();
        idle();
        activity.goProButton.performClick();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());

        bindBillingService(billing);
        // An error answer to the buy-intent request must also end in the toast and leave no
        // request for the store.
        billing.setResponseCode(7);
        activity = Robolectric.buildActivity(GoProActivity.class).setup().get();
        idle();
        // Cleared so that the assertion below cannot pass on the toast from the first half of the
        // test.
        ShadowToast.reset();
        activity.goProButton.performClick();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void onlyTheSkusGoProSellsMakeAUserPro() {
        // Only pro_activation and SKUs that start with exp1_ count. remove_ads alone leaves the
        // user not pro, and exp1_3 is enough even though the button sells exp1_2.
        assertFalse(isPro());
        billing.markOwned("remove_ads");
        assertFalse(isPro());
        billing.markOwned("exp1_3");
        assertTrue(isPro());
        billing.markOwned("pro_activation");
        assertTrue(isPro());
    }

    @Test
    public void anErrorAnswerOrNoBillingServiceMeansNotPro() {
        billing.markOwned("pro_activation");
        // A non-zero response code outweighs an owned pro_activation.
        billing.setResponseCode(6);
        assertFalse(isPro());
        // Makes bindService return false, the path on which ProManager tells the listener false
        // straight away.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        assertFalse(isPro());
    }

    /**
     * The widget's views as last pushed. They are read again with getViewFor after each step,
     * because an update can replace the view tree.
     */
    private View widget;

    private <T extends View> T widgetView(int id) {
        return widget.findViewById(id);
    }

    /**
     * Drawables are compared by the resource id Robolectric records when they are created from a
     * resource.
     */
    private int resourceOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void widgetStartsShowsAndStopsTheTimer() {
        // A one-minute work session: the idle widget shows "1 00" as minutes and seconds, and
        // after 1.5 s of counting it shows "0 59".
        prefs.edit().putInt("workSessionDuration", 1).apply();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        widget = widgets.getViewFor(widgetId);
        assertEquals("1 00", ((TextView) widgetView(R.id.widgetTimeTextView)).getText().toString());
        assertEquals(R.drawable.ic_av_play_arrow, resourceOf(((ImageButton) widgetView(R.id.widgetFabButton)).getDrawable()));

        // The body of the widget opens MainActivity, while the round button starts the timer.
        widgetView(R.id.widgetNormalLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        widgetView(R.id.widgetFabButton).performClick();
        // The widget's click only requests the service; the host creates it from that start
        // intent.
        startRequestedService();
        advance(1500);
        widget = widgets.getViewFor(widgetId);
        assertEquals("0 59", ((TextView) widgetView(R.id.widgetTimeTextView)).getText().toString());
        assertEquals(R.drawable.ic_av_stop_red, resourceOf(((ImageButton) widgetView(R.id.widgetFabButton)).getDrawable()));
        assertEquals(R.drawable.rounded_corner_red, resourceOf(widgetView(R.id.widgetBackground).getBackground()));

        // A second tap on the same button stops the timer. settle destroys the service once it has
        // stopped itself, and the widget returns to the full minutes and the play icon.
        widgetView(R.id.widgetFabButton).performClick();
        settle();
        assertNull(service);
        widget = widgets.getViewFor(widgetId);
        assertEquals("1 00", ((TextView) widgetView(R.id.widgetTimeTextView)).getText().toString());
        assertEquals(R.drawable.ic_av_play_arrow, resourceOf(((ImageButton) widgetView(R.id.widgetFabButton)).getDrawable()));
        assertEquals(R.drawable.rounded_corner, resourceOf(widgetView(R.id.widgetBackground).getBackground()));
    }

    /** What the timer's bridge component stores reaches a widget that a home screen rebuilds from its stored views. */
    @Test
    public void widgetFollowsTheStoredTimerStateAfterItsFirstUpdate() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Every update rebuilds the tree from the stored views, so only what the partial updates
        // stored can show.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        System.gc();
        prefs.edit().putInt("workSessionDuration", 2).apply();
        // With millisLeft at 90 000 the widget shows "1 30", that is 90 s as one minute and thirty
        // seconds. The preference change alone updates it, with no timer service running.
        prefs.edit().putLong("millisLeft", 90_000).apply();
        widget = widgets.getViewFor(widgetId);
        assertEquals("1 30", ((TextView) widgetView(R.id.widgetTimeTextView)).getText().toString());

        // Status 2 with 89 000 ms left shows "1 29" with the green stop button and the green
        // background.
        prefs.edit().putInt("currentStatus", 2).apply();
        prefs.edit().putLong("millisLeft", 89_000).apply();
        widget = widgets.getViewFor(widgetId);
        assertEquals("1 29", ((TextView) widgetView(R.id.widgetTimeTextView)).getText().toString());
        assertEquals(R.drawable.ic_av_stop_green, resourceOf(((ImageButton) widgetView(R.id.widgetFabButton)).getDrawable()));
        assertEquals(R.drawable.rounded_corner_green, resourceOf(widgetView(R.id.widgetBackground).getBackground()));

        // Back at status 0, the widget shows the full workSessionDuration, "2 00", instead of
        // millisLeft.
        prefs.edit().putInt("currentStatus", 0).apply();
        widget = widgets.getViewFor(widgetId);
        assertEquals("2 00", ((TextView) widgetView(R.id.widgetTimeTextView)).getText().toString());
        assertEquals(R.drawable.ic_av_play_arrow, resourceOf(((ImageButton) widgetView(R.id.widgetFabButton)).getDrawable()));
    }

    @Test
    public void widgetOffersContinueAndCancelAtTheEnd() {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        widgets.getViewFor(widgetId).findViewById(R.id.widgetFabButton).performClick();
        startRequestedService();
        // 61 s outlasts the one-minute session, so the widget swaps its normal layout for the
        // continue/cancel layout.
        advance(61_000);
        widget = widgets.getViewFor(widgetId);
        assertEquals(View.GONE, widgetView(R.id.widgetNormalLayout).getVisibility());
        assertEquals(View.VISIBLE, widgetView(R.id.widgetDialogLayout).getVisibility());
        assertEquals("Start break", ((TextView) widgetView(R.id.widgetContinueButton)).getText().toString());

        // "Start break" starts the next session, and the widget returns to the normal layout on
        // the green background.
        widgetView(R.id.widgetContinueButton).performClick();
        settle();
        widget = widgets.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widgetView(R.id.widgetNormalLayout).getVisibility());
        assertEquals(R.drawable.rounded_corner_green, resourceOf(widgetView(R.id.widgetBackground).getBackground()));
    }

    @Test
    public void cancelAtTheEndFromTheWidgetOrTheMainScreenLeavesBothIdle() throws Exception {
        prefs.edit().putInt("workSessionDuration", 1).apply();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs twice: first cancelling from the widget (viaWidget 1), then from the main screen's
        // dialog (0). Both paths must leave no service, no open dialog, and the idle state on both
        // screens.
        for (int viaWidget = 1; viaWidget >= 0; viaWidget--) {
            widgets.getViewFor(widgetId).findViewById(R.id.widgetFabButton).performClick();
            startRequestedService();
            advance(61_000);
            // Taken before cancelling, so the test can check that cancelling from the widget also
            // closes the main screen's dialog.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (viaWidget == 1) widgets.getViewFor(widgetId).findViewById(R.id.widgetCancelButton).performClick();
            else dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            assertNull(service);
            assertFalse(dialog.isShowing());
            assertEquals(" 1", ((TextView) main.findViewById(R.id.minutesTextView)).getText().toString());
            widget = widgets.getViewFor(widgetId);
            assertEquals(View.VISIBLE, widgetView(R.id.widgetNormalLayout).getVisibility());
            assertEquals(R.drawable.ic_av_play_arrow, resourceOf(((ImageButton) widgetView(R.id.widgetFabButton)).getDrawable()));
        }
        // Each completed work session is stored even though it was then cancelled. Asking for 3
        // makes storedSessions retry until its limit and shows that no third row appears.
        assertEquals(2, storedSessions(3).size());
    }

    /**
     * Runs the placement check with the given intent and lets the Pro answer arrive.
     */
    private ActivityController<WidgetProCheckerActivity> placeWidget(Intent intent) {
        ActivityController<WidgetProCheckerActivity> controller = Robolectric.buildActivity(WidgetProCheckerActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void widgetPlacementIsForProUsersOnly() {
        // Widget id 7 must come back in the result intent, both when placement is refused and when
        // it is accepted.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetProCheckerActivity activity = placeWidget(intent).get();
        // Without a purchase the activity shows a toast, opens GoProActivity, cancels the
        // placement and finishes.
        assertEquals(app.getString(R.string.widget_user_not_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(GoProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        // After a purchase, the same intent yields RESULT_OK.
        billing.markOwned("pro_activation");
        activity = placeWidget(intent).get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetCheckWithoutAWidgetIdJustCloses() {
        // With no widget id in the intent, the activity finishes without opening GoProActivity.
        WidgetProCheckerActivity activity = placeWidget(new Intent()).get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
