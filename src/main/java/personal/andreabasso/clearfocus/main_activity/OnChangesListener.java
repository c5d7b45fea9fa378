/*
 * Callbacks MainPreferences makes when selected preference keys change, each carrying the freshly
 * read value; MainPresenter implements them to update its view.
 */
package personal.andreabasso.clearfocus.main_activity;

public interface OnChangesListener {
    void onWorkDurationChanged(int newDuration);

    void onDialogVisibilityChanged(boolean show, int sessionType);

    void onThemeChanged();

    void onLanguageChanged();

    void onStatusChanged(int sessionType);

    void onTagNamesChanged(String[] tags);

    void onTimerProgressChanged(int timeLeftMillis, float percentage);

    void onTimerPauseChanged(boolean isPaused);
}
