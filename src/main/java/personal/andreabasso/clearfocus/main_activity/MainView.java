/*
 * Display operations the main presenter drives: timer ring and text, session type, pause state,
 * dialogs, tags, ads, pro menu item, language and the keep-screen-on flag.
 */
package personal.andreabasso.clearfocus.main_activity;

import com.hannesdorfmann.mosby.mvp.MvpView;

import personal.andreabasso.clearfocus.ThemeManager.ThemeManager;

public interface MainView extends MvpView {

    void setDialogVisible(boolean visible, int sessionType);

    void setTimerSession(int session, boolean animate);

    void recreate();

    void setThemeManager(ThemeManager themeManager);

    void setTimeTextViews(int time);

    void setProMenuItemVisible(boolean visible);

    void showAds(boolean show);

    void redirectToGoProActivity();

    void setPausedState(boolean isPaused);

    /**
     * The presenter passes stored time left with progress, or the full work duration with 0f when
     * a session stops.
     */
    void setTimerTime(int timeLeft, float percentage);

    void setKeepScreenOn(boolean keepScreenOn);

    void setLanguage(String language);

    void showStopOrContinueDialog(int typeOfSession);

    void updateTagAList(String[] tags);

    void setCurrentTagName(String currentTagName);
}
