/*
 * Timer event callbacks, each given the session number, with the planned length on start and the
 * remaining milliseconds on tick.
 */
package personal.andreabasso.clearfocus.timer.components;

/**
 * Reacts to timer events
 */
public interface TimerComponent {
    void onCancel(int timerSession);
    void onFinish(int timerSession);
    void onPause(int timerSession);
    void onResume(int timerSession);
    void onStart(int timerSession, int timerLengthInMillis);
    void onTick(int timerSession, long millisLeft);
}
