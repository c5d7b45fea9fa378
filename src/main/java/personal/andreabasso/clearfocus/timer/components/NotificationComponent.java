/*
 * Keeps the timer service in the foreground with one notification, id 1, that is reposted on every
 * timer event. The constructor prepares a shared builder with the tap-to-open intent, a cancel
 * action and, for pro users, a pause action. onStart sets the title and accent color, onTick
 * rewrites the remaining-minutes text, and onPause and onResume swap the pause and resume actions
 * in that builder's action list. onFinish instead builds a separate, auto-cancelling notification
 * with skip, cancel and move-to-next actions plus the user's sound and vibration settings. Because
 * the field builder keeps its state between calls, each event changes only what differs before
 * reposting.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.ProManager;
import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.main_activity.MainActivity;
import personal.andreabasso.clearfocus.timer.TimerService;

public class NotificationComponent implements TimerComponent {

    private TimerService service;
    private SharedPreferences preferences;
    private String notificationContent;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Both actions are created once and reused, so onPause and onResume can find and remove these
     * same instances from the builder's action list.
     */
    private NotificationCompat.Action resumeAction, pauseAction;
    private PendingIntent homePendingIntent;

    public NotificationComponent(TimerService service) {
        this.service = service;
        preferences = PreferenceManager.getDefaultSharedPreferences(service);
        Intent notificationIntent = new Intent(service, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this request before making
        // this one. CLEAR_TOP closes the activities above MainActivity when it is already in the
        // task.
        homePendingIntent =
                PendingIntent.getActivity(
                        service, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        pauseAction =
                new NotificationCompat.Action(
                        R.drawable.ic_pause_24dp,
                        service.getString(R.string.pause),
                        IntentUtils.getPausePendingIntent(service));
        resumeAction =
                new NotificationCompat.Action(
                        R.drawable.ic_av_play_arrow,
                        service.getString(R.string.resume),
                        IntentUtils.getResumePendingIntent(service));
        // Cancel is added here first, so in the field builder it comes before pause or resume.
        notificationBuilder =
                new NotificationCompat.Builder(service)
                        .setContentIntent(homePendingIntent)
                        .setSmallIcon(R.drawable.notification_circle)
                        .addAction(
                                android.R.drawable.ic_menu_close_clear_cancel,
                                service.getString(R.string.cancel_button),
                                IntentUtils.getStopPendingIntent(service));
        // The pause action is only offered to pro users
        new ProManager(service, new ProManager.isUserProListener() {
            @Override
            public void onUserIsProLoaded(boolean isUserPro) {
                // Nothing is added for non-pro users, so their notification shows only cancel
                // until onPause or onResume edits the list.
                if (isUserPro) {
                    notificationBuilder.addAction(pauseAction);
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showSwitchNotification(int timerSession) {
        String mainString;
        String secondaryString;
        String actionString;
        if (timerSession == 1) {
            mainString = service.getString(R.string.completed_work_notification);
            secondaryString = service.getString(R.string.completed_work_content_notif);
            actionString = service.getString(R.string.completed_work_action);
        } else {
            mainString = service.getString(R.string.completed_break_notification);
            secondaryString = service.getString(R.string.completed_break_content_notif);
            actionString = service.getString(R.string.completed_break_action);
        }

        // Auto-cancel makes a tap both open MainActivity and dismiss this notification.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(service)
                        .setContentTitle(mainString)
                        .setContentText(secondaryString)
                        .setContentIntent(homePendingIntent)
                        .setSmallIcon(R.drawable.notification_circle)
                        .setAutoCancel(true);

        // Only session 1 gets a skip action, which is placed before cancel and move-to-next.
        if(timerSession == 1){
            notificationBuilder.addAction(
                    R.drawable.ic_loop_black_24dp,
                    service.getString(R.string.skip),
                    IntentUtils.getSkipPendingIntent(service));
        }

        notificationBuilder
                .addAction(
                        android.R.drawable.ic_menu_close_clear_cancel,
                        service.getString(R.string.cancel_button),
                        IntentUtils.getStopPendingIntent(service))
                .addAction(
                        android.R.drawable.ic_media_play,
                        actionString,
                        IntentUtils.getMoveToNextPendingIntent(service));

        Uri soundUri;
        // An unset alarmRingtone preference reads as empty and selects the raw alarm resource. Any
        // other value is parsed directly as the sound URI.
        String alarmRingtonePref = preferences.getString("alarmRingtone", "");

        if (alarmRingtonePref.equals("")) {
            // Bundled default alarm sound
            soundUri = Uri.parse("android.resource://personal.andreabasso.clearfocus/" + R.raw.alarm);
        } else {
            soundUri = Uri.parse(alarmRingtonePref);
        }

        // Sound and vibration each default to on when their preference was never saved, and the
        // sound plays on the notification stream.
        if (preferences.getBoolean("alarmSound", true)) {
            if(Utils.isKitkatOrLower()){
                notificationBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
            } else {
                notificationBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
            }
        }
        if (preferences.getBoolean("alarmVibrate", true)) {
            // The pattern starts at once, vibrates 350 ms, pauses 150 ms, then vibrates 350 ms
            // again.
            notificationBuilder.setVibrate(new long[] {0, 350, 150, 350});
        }
        notificationBuilder.setLights(0, 0, 0);

        // Posting with id 1 replaces the countdown notification in place and keeps the service in
        // the foreground.
        service.startForeground(1, notificationBuilder.build());
    }

    @Override
    public void onCancel(int timerSession) {

    }

    @Override
    public void onFinish(int timerSession) {
        showSwitchNotification(timerSession);
    }

    @Override
    public void onPause(int timerSession) {
        // The title becomes the session's main label joined by " - " to the upper-cased paused
        // string.
        if (timerSession == 1) {
            notificationBuilder.setContentTitle(
                    service.getString(R.string.notification_worktime_main)
                            + " - "
                            + service.getString(R.string.paused).toUpperCase());
        } else {
            notificationBuilder.setContentTitle(
                    service.getString(R.string.notification_breaktime_main)
                            + " - "
                            + service.getString(R.string.paused).toUpperCase());
        }

        // Removing pauseAction does nothing when it is absent, so this also works for non-pro
        // users. resumeAction is then appended after cancel.
        notificationBuilder.mActions.remove(pauseAction);
        notificationBuilder.addAction(resumeAction);
        service.startForeground(1, notificationBuilder.build());
    }

    @Override
    public void onResume(int timerSession) {
        if (timerSession == 1) {
            notificationBuilder.setContentTitle(
                    service.getString(R.string.notification_worktime_main)
                            + ": "
                            + service.getString(R.string.notification_worktime_secondary));
        } else {
            notificationBuilder.setContentTitle(
                    service.getString(R.string.notification_breaktime_main)
                            + ": "
                            + service.getString(R.string.notification_breaktime_secondary));
        }

        // This is the reverse swap: resume goes out and pause is appended after cancel.
        notificationBuilder.mActions.remove(resumeAction);
        notificationBuilder.addAction(pauseAction);
        service.startForeground(1, notificationBuilder.build());
    }

    @Override
    public void onStart(int timerSession, int workLengthInMillis) {
        // Session 1 gets the work title and a red accent, and other sessions get the break title
        // and green. The accent is skipped on KitKat and lower.
        if (timerSession == 1) {
            notificationBuilder.setContentTitle(
                    service.getString(R.string.notification_worktime_main)
                            + ": "
                            + service.getString(R.string.notification_worktime_secondary));
            if(!Utils.isKitkatOrLower()){
                notificationBuilder.setColor(service.getResources().getColor(R.color.redPrimary));
            }
        } else {
            notificationBuilder.setContentTitle(
                    service.getString(R.string.notification_breaktime_main)
                            + ": "
                            + service.getString(R.string.notification_breaktime_secondary));
            if(!Utils.isKitkatOrLower()){
                notificationBuilder.setColor(service.getResources().getColor(R.color.greenPrimary));
            }
        }
        service.startForeground(1, notificationBuilder.build());
    }

    @Override
    public void onTick(int timerSession, long millisLeft) {
        // Integer division floors to whole minutes. For example, 119999 ms gives 119 s and then 1
        // minute, while anything under 60000 ms gives 0 and selects the zero-minutes string.
        int minutes = (int) ((millisLeft / 1000) / 60);

        // getQuantityString picks the plural form for the minute count and also formats that count
        // into the text.
        if (minutes != 0) {
            notificationContent =
                    service.getResources()
                            .getQuantityString(R.plurals.notification_content, minutes, minutes);

        } else {
            notificationContent = service.getString(R.string.notification_content_zero);
        }

        // Only the content text changes per tick, and the title, color and actions stay as the
        // other events left them.
        notificationBuilder.setContentText(notificationContent);
        service.startForeground(1, notificationBuilder.build());
    }
}
