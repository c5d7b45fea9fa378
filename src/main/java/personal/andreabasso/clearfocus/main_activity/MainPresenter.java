/*
 * Presenter for the main timer screen. It reads state through MainPreferences and is that object's
 * change listener, so preference writes made anywhere come back as OnChangesListener calls that
 * refresh the attached MainView. User actions either write preferences or broadcast intents from
 * IntentUtils to the timer, and only starting a session launches TimerService directly. A status
 * of 0 is treated throughout as no session running; every view call is guarded by isViewAttached,
 * and detachView stops the preference callbacks.
 */
package personal.andreabasso.clearfocus.main_activity;

import android.content.Context;
import android.content.Intent;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import personal.andreabasso.clearfocus.IntentUtils;
import personal.andreabasso.clearfocus.ProManager;
import personal.andreabasso.clearfocus.timer.TimerService;

public class MainPresenter extends MvpBasePresenter<MainView> implements OnChangesListener {
    private static final String TAG = "MainPresenter";
    MainPreferences mainPreferences;
    /**
     * Set only by ProManager's callback in updateAll; it decides whether the pause button works or
     * sends the user to the pro screen.
     */
    boolean isUserPro = false;
    Context context;

    public MainPresenter(final Context context) {
        mainPreferences = new MainPreferences(context, this);
        this.context = context;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Unregisters the preference listener, so this presenter gets no further change callbacks.
        mainPreferences.terminate();
    }

    /**
     * Redraws the whole screen from stored state; called on view creation and on resume.
     */
    private void updateAll() {
        // isUserPro stays false until this callback runs. Ads shown before then follow the non-pro
        // path, and they show only while a session runs. The attach check covers a view that is
        // gone by the time the callback runs.
        new ProManager(context, new ProManager.isUserProListener() {
            @Override
            public void onUserIsProLoaded(boolean isPro) {
                isUserPro = isPro;
                if (isViewAttached()) {
                    getView().showAds(!isPro && mainPreferences.getCurrentStatus() != 0);
                    getView().setProMenuItemVisible(!isPro);
                }
            }
        });

        if (isViewAttached()) {
            getView().setTimeTextViews(mainPreferences.getTimeLeft());
            getView().setTimerSession(mainPreferences.getCurrentStatus(), false);
            getView().setDialogVisible(mainPreferences.shouldDialogBeShown(), mainPreferences.getCurrentStatus());

            // With no session the idle screen shows the full work duration, overriding the time
            // left set above.
            if (mainPreferences.getCurrentStatus() == 0) {
                getView().setTimeTextViews(mainPreferences.getTimerDuration(1));
                getView().showAds(false);
            } else {
                getView().setPausedState(mainPreferences.isTimerPaused());
                getView().showAds(!isUserPro);
                if (mainPreferences.keepScreenOn()) {
                    getView().setKeepScreenOn(true);
                }
            }
        }
    }

    public void onViewCreate() {
        if (isViewAttached()) {
            getView().updateTagAList(mainPreferences.getTags());
            getView().setCurrentTagName(mainPreferences.getCurrentTagName());
            updateAll();
        }
    }

    /**
     * Saving status 0 triggers onStatusChanged, which also clears the dialog flag.
     */
    public void onDialogStopClicked() {
        mainPreferences.setCurrentStatus(0);
        stopTimer();
    }

    public void onDialogGoOnClicked() {
        goOnTimer();
        mainPreferences.saveShowDialog(false);
    }

    public void onSkipBreak() {
        context.sendBroadcast(IntentUtils.skipTimerIntent);
    }

    /**
     * Pausing is a pro feature: non-pro users are sent to the pro screen and the timer is
     * untouched.
     */
    public void onPauseFabClicked() {
        if (!isUserPro) {
            if (isViewAttached()) {
                getView().redirectToGoProActivity();
            }
        } else {
            if (mainPreferences.isTimerPaused()) {
                resumeTimer();
            } else {
                pauseTimer();
            }

            // Flips the flag after the broadcast; apply() updates the in-memory value at once, so
            // the read below sees the new state. The write also fires onTimerPauseChanged.
            mainPreferences.setIsTimerPaused(!mainPreferences.isTimerPaused());

            if (isViewAttached()) {
                getView().setPausedState(mainPreferences.isTimerPaused());
            }
        }
    }

    public void onTagSet(String tagName) {
        mainPreferences.saveTagName(tagName);
    }

    public void loadLanguage() {
        String language = mainPreferences.getCurrentLanguage();
        // "default" leaves the view's language unchanged.
        if (!language.equals("default") && isViewAttached()) {
            getView().setLanguage(language);
        }
    }

    /**
     * Play and stop fab was clicked
     */
    void onPlayStopFabClicked() {
        // The same button starts a session when idle and stops one otherwise; stopping resets the
        // ring to 0f and the text to the full work duration.
        if (mainPreferences.getCurrentStatus() == 0) {
            startTimer();
        } else {
            stopTimer();
            mainPreferences.setCurrentStatus(0);
            if (isViewAttached()) {
                int duration = mainPreferences.getTimerDuration(1);
                getView().setTimerTime(duration, 0f);
                getView().setTimeTextViews(duration);
                getView().setPausedState(false);
            }
        }
    }

    private void pauseTimer() {
        context.sendBroadcast(IntentUtils.pauseTimerIntent);
    }

    private void resumeTimer() {
        context.sendBroadcast(IntentUtils.resumeTimerIntent);
    }

    private void goOnTimer() {
        context.sendBroadcast(IntentUtils.moveToNextIntent);
    }

    void startTimer() {
        // Starting goes through startService, while every other timer action here is a broadcast.
        Intent intent = new Intent(context, TimerService.class);
        context.startService(intent);

        if (mainPreferences.keepScreenOn() && isViewAttached()) {
            getView().setKeepScreenOn(true);
        }
    }

    void stopTimer() {
        context.sendBroadcast(IntentUtils.stopTimerIntent);
        if (mainPreferences.keepScreenOn() && isViewAttached()) {
            getView().setKeepScreenOn(false);
        }
    }

    public void onResume() {
        updateAll();
    }

    @Override
    public void onWorkDurationChanged(int newDuration) {
        if (isViewAttached()) {
            getView().setTimeTextViews(newDuration);
        }
    }

    @Override
    public void onDialogVisibilityChanged(boolean show, int sessionType) {
        if (isViewAttached()) {
            getView().setDialogVisible(show, sessionType);
        }
    }

    @Override
    public void onThemeChanged() {
        if (isViewAttached()) {
            getView().recreate();
        }
    }

    @Override
    public void onLanguageChanged() {
        if (isViewAttached()) {
            getView().recreate();
        }
    }

    @Override
    public void onStatusChanged(int sessionType) {
        if (isViewAttached()) {
            getView().setTimerSession(sessionType, true);
            // A return to status 0 also clears the stop-or-continue dialog flag, which in turn
            // fires onDialogVisibilityChanged; this runs even with no view attached.
            if (sessionType == 0) {
                getView().setTimeTextViews(mainPreferences.getTimerDuration(1));
                getView().showAds(false);
            } else {
                getView().showAds(!isUserPro);
            }
        }

        if (sessionType == 0) {
            mainPreferences.saveShowDialog(false);
        }
    }

    @Override
    public void onTagNamesChanged(String[] tags) {
        if (isViewAttached()) {
            getView().updateTagAList(tags);
        }
    }

    @Override
    public void onTimerProgressChanged(int millisLeft, float percentage) {
        // Progress arriving while idle is dropped so it cannot overwrite the full-duration
        // display.
        if (isViewAttached() && mainPreferences.getCurrentStatus() != 0) {
            getView().setTimerTime(millisLeft, percentage);
        }
    }

    @Override
    public void onTimerPauseChanged(boolean isPaused) {
        if (isViewAttached()) {
            getView().setPausedState(isPaused);
        }
    }
}
