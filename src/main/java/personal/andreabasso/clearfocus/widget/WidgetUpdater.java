/*
 * Keeps every placed widget in step with the timer by listening to the default shared preferences.
 * Changes to the status, the remaining milliseconds and the end-of-session flag each redraw the
 * widgets, and a new work session length is stored for later. The constructor registers the
 * listener, reads the current status and length, and draws the running look at once if a session
 * is active. onTimerStart and onTimerStop rebuild each widget with full updates, and onShowDialog
 * swaps in the continue-or-stop panel. onTimeChanged patches only the time text, relying on the
 * ids and the look the others last drew.
 */
package personal.andreabasso.clearfocus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.timer.TimerService;

public class WidgetUpdater
{
    /**
     * Kept for as long as the updater lives, to build RemoteViews and PendingIntents.
     */
    Context context;

    AppWidgetManager appWidgetManager;
    ComponentName thisWidget;
    /**
     * onTimerStop and onTimeChanged loop over this list as last fetched and do not look the ids up
     * again.
     */
    int[] allWidgetIds;

    /**
     * Last currentStatus read. onTimerStart and onShowDialog choose colours and labels from it: 1
     * gives the red work look, and any other non-zero value the green break look.
     */
    int timerStatus;
    /**
     * Work session length in milliseconds, shown by onTimerStop as the idle time.
     */
    int timerLength;

    /**
     * The preferences hold their listeners weakly, so this field keeps it alive.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public WidgetUpdater ( Context context ) {
        this.context = context;

        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged ( SharedPreferences sharedPreferences, String key ) {
                // Keys not listed here are ignored.
                switch ( key ) {
                    case "currentStatus":
                        // Status 0 means not started and 1 a work session; any other value is
                        // drawn as a break.
                        timerStatus = sharedPreferences.getInt( key, 0 );
                        if ( timerStatus != 0 ) {
                            // timerStatus is assigned just above, before this call, so a change
                            // from work (1) to a break redraws the widgets green instead of red.
                            onTimerStart();
                        } else {
                            onTimerStop();
                        }
                        break;

                    case "millisLeft":
                        // Ticks come often, so only the time text is touched here.
                        onTimeChanged(sharedPreferences.getLong( "millisLeft", 0 ) );
                        break;

                    case "showStopOrContinueDialog":
                        // Only a change to true shows the panel. A change back to false does
                        // nothing here; the normal layout returns at the next status change.
                        if ( sharedPreferences.getBoolean( key, false ) ) {
                            onShowDialog();
                        }
                        break;

                    case "workSessionDuration":
                        // Stored as an int of minutes, so 25 becomes 1,500,000 ms.
                        int workSessionDuration= sharedPreferences.getInt( key, 25 );
                        // Only stored; the new length appears the next time onTimerStop draws the
                        // idle widget.
                        timerLength = workSessionDuration * 60 * 1000;
                        break;
                }

            }
        };

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
        // The listener is registered before the initial reads below.
        sharedPreferences.registerOnSharedPreferenceChangeListener( preferenceChangeListener );

        appWidgetManager = AppWidgetManager.getInstance( context );
        thisWidget = new ComponentName( context, MyWidgetProvider.class );
        // Fetched here so that onTimeChanged and onTimerStop have ids even before onTimerStart or
        // onShowDialog has run.
        allWidgetIds = appWidgetManager.getAppWidgetIds( thisWidget );

        // Unset before the first session, which leaves the widget idle as on the main screen.
        timerStatus = sharedPreferences.getInt( "currentStatus", 0 );
        timerLength = sharedPreferences.getInt( "workSessionDuration", 25 ) * 60 * 1000;
        // Status 0 means the timer has not been started
        if ( timerStatus != 0 ) {
            // An idle timer draws nothing here, and the widget keeps its current views.
            onTimerStart();
        }

    }

    private void onShowDialog () {
        // The ids are fetched again, so widgets placed since the last lookup get the panel too.
        thisWidget = new ComponentName( context, MyWidgetProvider.class);
        allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for ( int widgetId : allWidgetIds ) {
            RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );

            // Swaps the timer view for the panel; onTimerStart and onTimerStop swap them back.
            remoteViews.setInt( R.id.widgetNormalLayout, "setVisibility", View.GONE );
            remoteViews.setInt( R.id.widgetDialogLayout, "setVisibility", View.VISIBLE );

            // Status 1 is a work session
            String stringToSet = timerStatus == 1 ?
                    context.getString( R.string.completed_work_action ) : context.getString( R.string.completed_break_action );
            remoteViews.setTextViewText( R.id.widgetContinueButton, stringToSet );

            remoteViews.setOnClickPendingIntent( R.id.widgetCancelButton, IntentUtils.getStopPendingIntent( context ) );
            remoteViews.setOnClickPendingIntent( R.id.widgetContinueButton, IntentUtils.getMoveToNextPendingIntent( context ) );

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    private void onTimeChanged ( long millis ) {
        // allWidgetIds is filled by the constructor, onTimerStart and onShowDialog.
        for ( int widgetId : allWidgetIds ) {
            RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );
            remoteViews.setTextViewText( R.id.widgetTimeTextView, Utils.formatTime( millis ) );

            // A partial update keeps the colours, visibility and click intents already set.
            appWidgetManager.partiallyUpdateAppWidget( widgetId, remoteViews );
        }
    }

    private void onTimerStart () {
        thisWidget = new ComponentName( context, MyWidgetProvider.class);
        allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for ( int widgetId : allWidgetIds ) {
            RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );

            // The button turns white with a stop icon, red during work and green during breaks,
            // and a tap on it sends the stop PendingIntent.
            remoteViews.setInt( R.id.widgetFabButton, "setBackgroundResource", R.drawable.roundbuttonwhite );
            remoteViews.setInt( R.id.widgetNormalLayout, "setVisibility", View.VISIBLE );
            remoteViews.setInt( R.id.widgetDialogLayout, "setVisibility", View.GONE );


            int stopIcon = timerStatus == 1 ? R.drawable.ic_av_stop_red
                    : R.drawable.ic_av_stop_green;

            remoteViews.setInt( R.id.widgetFabButton, "setImageResource", stopIcon );
            remoteViews.setOnClickPendingIntent( R.id.widgetFabButton, IntentUtils.getStopPendingIntent( context ) );

            // White text sits on the coloured background; onTimerStop sets it back to redPrimary.
            remoteViews.setTextColor( R.id.widgetTimeTextView, Color.WHITE );

            if ( timerStatus == 1 ) {
                remoteViews.setInt( R.id.widgetBackground, "setBackgroundResource", R.drawable.rounded_corner_red );
            } else {
                remoteViews.setInt( R.id.widgetBackground, "setBackgroundResource", R.drawable.rounded_corner_green );
            }


            // A full update replaces the widget's views, so everything the running look needs,
            // including the panel's visibility, is set above.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    private void onTimerStop () {
        for ( int widgetId : allWidgetIds ) {
            RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );

            remoteViews.setInt( R.id.widgetFabButton, "setBackgroundResource", R.drawable.roundbuttonred );
            remoteViews.setInt( R.id.widgetFabButton, "setImageResource", R.drawable.ic_av_play_arrow );

            Intent startTimer = new Intent( context, TimerService.class );
            startTimer.putExtra( "isNewSession", true );
            // Extras do not count when PendingIntents are matched. This intent and the plain one
            // from MyWidgetProvider.onUpdate both use request code 0 and no flags, so they resolve
            // to one PendingIntent carrying the extras of whichever was created first while it
            // exists.
            PendingIntent pendingIntent = PendingIntent.getService( context, 0, startTimer, 0);
            remoteViews.setOnClickPendingIntent( R.id.widgetFabButton, pendingIntent );

            // Nothing is running, so the full length is shown, e.g. 25 minutes as 1,500,000 ms
            // formatted by Utils.formatTime.
            remoteViews.setTextViewText( R.id.widgetTimeTextView, Utils.formatTime( timerLength ) );
            remoteViews.setTextColor( R.id.widgetTimeTextView, context.getResources().getColor( R.color.redPrimary ) );

            remoteViews.setInt( R.id.widgetBackground, "setBackgroundResource", R.drawable.rounded_corner );
            remoteViews.setInt( R.id.widgetNormalLayout, "setVisibility", View.VISIBLE );
            remoteViews.setInt( R.id.widgetDialogLayout, "setVisibility", View.GONE );

            appWidgetManager.updateAppWidget( widgetId, remoteViews );

        }
    }

}
