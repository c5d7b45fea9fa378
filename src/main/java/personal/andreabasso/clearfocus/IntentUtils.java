/*
 * Supplies broadcast PendingIntents for the timer actions stop, pause, resume, skip and
 * move-to-next. Each wraps one of the shared static Intents below, which carry only an action
 * string.
 */
package personal.andreabasso.clearfocus;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    /**
     * These Intents are shared by every caller, so extras put on one would reach every later
     * PendingIntent built from it. They name no component, so any receiver registered for the
     * action gets the broadcast.
     */
    public final static Intent stopTimerIntent = new Intent("personal.andreabasso.clearfocus.TimerService.STOP");
    public final static Intent pauseTimerIntent = new Intent("personal.andreabasso.clearfocus.TimerService.PAUSE");
    public final static Intent resumeTimerIntent = new Intent("personal.andreabasso.clearfocus.TimerService.RESUME");
    public final static Intent skipTimerIntent = new Intent("personal.andreabasso.clearfocus.TimerService.SKIP");
    public final static Intent moveToNextIntent = new Intent("personal.andreabasso.clearfocus.TimerService.MOVE_TO_NEXT");

    /*
     * Pause the timer
     */
    public static PendingIntent getPausePendingIntent(Context context) {
        // Pause, resume, skip and move-to-next share request code 2 while stop uses 1; the
        // PendingIntents stay distinct anyway because their actions differ. FLAG_UPDATE_CURRENT
        // reuses an existing matching PendingIntent and replaces its extras.
        return PendingIntent.getBroadcast(context, 2, pauseTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Stop the timer
     */
    public static PendingIntent getStopPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 1, stopTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Resume the timer
     */
    public static PendingIntent getResumePendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 2, resumeTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Skip the timer
     */
    public static PendingIntent getSkipPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 2, skipTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Move to next state
     */
    public static PendingIntent getMoveToNextPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 2, moveToNextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
