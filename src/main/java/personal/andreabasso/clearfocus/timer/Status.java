/*
 * Tracks the current session type and counts work sessions since the last long break. Each
 * setSessionType call with WORK_SESSION adds one to the count, and moveToNextSession uses that
 * count to choose between a short and a long break.
 */
package personal.andreabasso.clearfocus.timer;

/**
 * In charge of keeping track of the current timer session
 */

public class Status {

    private int consecutiveWorkSessions = 0;
    private int longBreakPeriod;
    private int sessionType;

    public Status(int longBreakPeriod) {
        this.longBreakPeriod = longBreakPeriod;
        setSessionType(TimerSession.WORK_SESSION);
    }

    private void resetConsecutiveCount() {
        consecutiveWorkSessions = 0;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void moveToNextSession() {
        if (sessionType == TimerSession.WORK_SESSION) {
            // With longBreakPeriod 4, the constructor's work session counts as 1. Work sessions 1
            // to 3 lead to short breaks, and the fourth leads to a long break, which resets the
            // count to 0.
            if (consecutiveWorkSessions < longBreakPeriod) {
                setSessionType(TimerSession.BREAK_SESSION);
            } else {
                resetConsecutiveCount();
                setSessionType(TimerSession.LONG_BREAK_SESSION);
            }
        } else {
            setSessionType(TimerSession.WORK_SESSION);
        }
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
        if (sessionType == TimerSession.WORK_SESSION) {
            consecutiveWorkSessions++;
        }
    }

}
