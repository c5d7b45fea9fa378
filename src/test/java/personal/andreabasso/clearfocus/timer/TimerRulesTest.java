/*
 * Unit tests for the session rotation in Status and the pausable countdown in BetterTimer. The
 * cycle helper moves a Status forward a given number of times and collects the session type after
 * each move, so each assertion compares a whole rotation. The timer test drives a 10 s BetterTimer
 * with 1 s ticks through the clock that advance moves, pausing and resuming it partway through.
 */
package personal.andreabasso.clearfocus.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import personal.andreabasso.clearfocus.AppHost;

public class TimerRulesTest extends AppHost {

    /**
     * Records the type reached after each move, not the starting type, so the list has exactly
     * moves entries.
     */
    private static List<Integer> cycle(Status status, int moves) {
        List<Integer> sessions = new ArrayList<>();
        for (int i = 0; i < moves; i++) {
            status.moveToNextSession();
            sessions.add(status.getSessionType());
        }
        return sessions;
    }

    @Test
    public void statusGivesShortBreaksThenTheLongBreakAfterThePeriod() {
        Status status = new Status(3);
        assertEquals(TimerSession.WORK_SESSION, status.getSessionType());
        // With a period of 3, the breaks between work sessions (type 1) go 2, 2, 3, and the count
        // starts over after each type-3 break.
        assertEquals(List.of(2, 1, 2, 1, 3, 1, 2, 1, 2, 1, 3), cycle(status, 11));
        // A period of 1 makes every break type 3.
        assertEquals(List.of(3, 1, 3), cycle(new Status(1), 3));
    }

    @Test
    public void skippingTheBreakCountsTheNextWorkSessionTowardsTheLongBreak() {
        Status status = new Status(2);
        // Skip: the service moves twice, from work past the break to work again.
        cycle(status, 2);
        // Two moves give 2 and then 1. The third gives 3, the same as an unbroken period-2 cycle
        // (2, 1, 3), so the work session reached through the skip still counts.
        assertEquals(List.of(3), cycle(status, 1));
    }

    @Test
    public void betterTimerKeepsTheTimeLeftAcrossPauseAndResume() {
        List<Long> ticks = new ArrayList<>();
        boolean[] finished = {false};
        BetterTimer timer = new BetterTimer(10_000, 1000) {
            @Override
            public void onFinish() {
                finished[0] = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }
        }.start();
        advance(3500);
        timer.pause();
        assertTrue(timer.isPaused());
        // Truncated to whole intervals: 6.5 s left counts as 6.
        assertEquals(6000, timer.timeLeft());
        advance(60_000);
        assertEquals(6000, timer.timeLeft());
        // Time passed is the 10 s total less the truncated 6 s left, not the 3.5 s that really
        // elapsed.
        assertEquals(4000, timer.timePassed());
        assertFalse(finished[0]);
        timer.resume();
        advance(5900);
        assertFalse(finished[0]);
        // The finish lands between 5.9 s and 6.1 s after resume, matching the 6 s that were left
        // at the pause.
        advance(200);
        assertTrue(finished[0]);
        // Ticks at 0 to 3 s give 10 000 down to 7 000. Resuming starts again at 6 000, so across
        // the pause no value repeats and none is lost.
        assertEquals(List.of(10_000L, 9000L, 8000L, 7000L, 6000L, 5000L, 4000L, 3000L, 2000L, 1000L), ticks);
    }
}
