/*
 * Draws the home screen widget when the system asks for an update. Each placed instance shows the
 * work session length from the default preferences, opens MainActivity when its body is tapped and
 * starts TimerService when its button is tapped. The first update in a process also creates the
 * shared WidgetUpdater, which then redraws the instances as the timer's preferences change.
 */
package personal.andreabasso.clearfocus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.main_activity.MainActivity;
import personal.andreabasso.clearfocus.timer.TimerService;

public class MyWidgetProvider extends AppWidgetProvider
{
    /**
     * One updater for the app's process. Android makes a new provider for every broadcast, so only
     * a static field keeps the updater, and the listener it registered, reachable.
     */
    static WidgetUpdater widgetUpdater;

    @Override
    public void onUpdate ( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );

        // Get all ids
        ComponentName thisWidget = new ComponentName( context, MyWidgetProvider.class );
        // Every id of this provider is used instead of the appWidgetIds argument, so all placed
        // widgets are redrawn even when the system names only some.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds( thisWidget );

        // Created once and reused on later updates, so its preference listener is registered only
        // once.
        if ( widgetUpdater == null ) {
            widgetUpdater = new WidgetUpdater( context );
        }

        for ( int widgetId : allWidgetIds ) {
            // Set the text
            RemoteViews remoteViews = new RemoteViews( context.getPackageName(),
                    R.layout.widget_layout );

            int timerLength = sharedPreferences.getInt( "workSessionDuration", 25 ) * 60 * 1000;

            remoteViews.setTextViewText( R.id.widgetTimeTextView, Utils.formatTime( timerLength ) );
            remoteViews.setOnClickPendingIntent( R.id.widgetNormalLayout,
                    PendingIntent.getActivity( context, 1, new Intent( context, MainActivity.class ), 0 ) );


            Intent timerServiceIntent = new Intent( context, TimerService.class );
            // This intent carries no extras. See WidgetUpdater.onTimerStop for how it shares one
            // PendingIntent with the intent made there.
            PendingIntent startPendingIntent = PendingIntent.getService( context, 0, timerServiceIntent, 0 );
            remoteViews.setOnClickPendingIntent( R.id.widgetFabButton, startPendingIntent );

            // A full update replaces whatever WidgetUpdater last drew, such as a running timer's
            // colours.
            appWidgetManager.updateAppWidget( widgetId, remoteViews );
        }

    }

}
