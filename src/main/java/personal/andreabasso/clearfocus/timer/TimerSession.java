/*
 * Integer codes for session kinds, used by Status, the components and stored preferences.
 */
package personal.andreabasso.clearfocus.timer;

public class TimerSession {
    public static final int NOT_RUNNING = 0;
    public static final int WORK_SESSION = 1;
    public static final int BREAK_SESSION = 2;
    public static final int LONG_BREAK_SESSION = 3;
}
