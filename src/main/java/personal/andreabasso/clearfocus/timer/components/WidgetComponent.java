/*
 * Mirrors timer events onto every MyWidgetProvider home screen widget by pushing RemoteViews
 * through AppWidgetManager. onStart switches widgets to the running look with a stop button and
 * session color, and onTick partially updates only the time text. onFinish swaps to a dialog
 * layout with continue and cancel buttons, and onCancel restores the idle look showing the last
 * work length. The work length recorded in onStart is the only state carried between events.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.timer.TimerService;
import personal.andreabasso.clearfocus.widget.MyWidgetProvider;
import personal.andreabasso.clearfocus.widget.WidgetUpdater;

/**
 * Updates the home screen widgets when the timer changes
 */
public class WidgetComponent implements TimerComponent {
    AppWidgetManager appWidgetManager;
    Context context;
    /**
     * Set only by onStart for session 1 and read by onCancel. It stays 0 until a session-1 run has
     * started.
     */
    int workLengthInMillis;

    public WidgetComponent(Context context) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
        context.startService(new Intent(context, WidgetUpdater.class));
    }

    @Override
    public void onCancel(int timerSession) {
        ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                // Each widget gets a full update that restores the idle state: red round button
                // with a play icon, normal layout visible and dialog hidden.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                remoteViews.setInt(R.id.widgetFabButton, "setBackgroundResource", R.drawable.roundbuttonred);
                remoteViews.setInt(R.id.widgetFabButton, "setImageResource", R.drawable.ic_av_play_arrow);
                // Tapping the play button sends an intent straight to TimerService with
                // timerStatus 1, not one of the IntentUtils pending intents used by the other
                // events.
                Intent intent = new Intent(context, TimerService.class);
                intent.putExtra("timerStatus", 1);
                remoteViews.setOnClickPendingIntent(R.id.widgetFabButton, PendingIntent.getService(context, 0, intent, 0));
                // Shows the length of the last started session-1 run, because onStart records no
                // other lengths.
                remoteViews.setTextViewText(R.id.widgetTimeTextView, Utils.formatTime(workLengthInMillis));
                remoteViews.setTextColor(R.id.widgetTimeTextView, context.getResources().getColor(R.color.redPrimary));
                remoteViews.setInt(R.id.widgetBackground, "setBackgroundResource", R.drawable.rounded_corner);
                remoteViews.setInt(R.id.widgetNormalLayout, "setVisibility", View.VISIBLE);
                remoteViews.setInt(R.id.widgetDialogLayout, "setVisibility", View.GONE);

                // updateAppWidget replaces the whole view set, so every property the idle state
                // needs is set above.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    @Override
    public void onFinish(int timerSession) {
        ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // The normal layout is hidden and the dialog shown. The continue label depends on the
            // session that just ended.
            remoteViews.setInt(R.id.widgetNormalLayout, "setVisibility", View.GONE);
            remoteViews.setInt(R.id.widgetDialogLayout, "setVisibility", View.VISIBLE);
            if (timerSession == 1) {
                remoteViews.setTextViewText(R.id.widgetContinueButton, context.getString(R.string.completed_work_action));
            } else {
                remoteViews.setTextViewText(R.id.widgetContinueButton, context.getString(R.string.completed_break_action));
            }

            // Cancel stops the timer and continue moves to the next session, using the same
            // pending intents as the finish notification.
            remoteViews.setOnClickPendingIntent(R.id.widgetCancelButton, IntentUtils.getStopPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widgetContinueButton, IntentUtils.getMoveToNextPendingIntent(context));
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onPause(int timerSession) {

    }

    @Override
    public void onResume(int timerSession) {

    }

    @Override
    public void onStart(int timerSession, int workLengthInMillis) {
        // Other sessions leave workLengthInMillis unchanged, so onCancel after one still shows the
        // session-1 length.
        if (timerSession == 1) {
            this.workLengthInMillis = workLengthInMillis;
        }
        ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Running widgets get a white button background and a stop icon colored to match the
            // session.
            remoteViews.setInt(R.id.widgetFabButton, "setBackgroundResource", R.drawable.roundbuttonwhite);
            remoteViews.setInt(R.id.widgetNormalLayout, "setVisibility", View.VISIBLE);
            remoteViews.setInt(R.id.widgetDialogLayout, "setVisibility", View.GONE);

            if (timerSession == 1) {
                remoteViews.setInt(R.id.widgetFabButton, "setImageResource", R.drawable.ic_av_stop_red);
            } else {
                remoteViews.setInt(R.id.widgetFabButton, "setImageResource", R.drawable.ic_av_stop_green);
            }

            // While running, the round button stops the timer, and onCancel later rebinds it to
            // start.
            remoteViews.setOnClickPendingIntent(R.id.widgetFabButton, IntentUtils.getStopPendingIntent(context));

            // The time text is white on a red background for session 1 and on a green one for
            // other sessions.
            remoteViews.setTextColor(R.id.widgetTimeTextView, Color.WHITE);
            if (timerSession == 1) {
                remoteViews.setInt(R.id.widgetBackground, "setBackgroundResource", R.drawable.rounded_corner_red);
            } else {
                remoteViews.setInt(R.id.widgetBackground, "setBackgroundResource", R.drawable.rounded_corner_green);
            }

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onTick(int timerSession, long millisLeft) {
        ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Each tick sends only the formatted remaining time, as a partial update that keeps
            // what onStart set.
            remoteViews.setTextViewText(R.id.widgetTimeTextView, Utils.formatTime(millisLeft));
            appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
        }
    }
}
