package personal.andreabasso.clearfocus.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/*
 * Countdown timer that can be paused and resumed.
 */

public abstract class BetterTimer {

    private static final int MSG = 1;
    private final long mCountdownInterval;
    private long mMillisInFuture;
    private long mStopTimeInFuture;
    private long mTotalCountdown;
    private long mNextTime;
    /**
     * Greater than zero means paused with that many millis left; zero means running. isPaused and
     * isRunning depend on exactly this.
     */
    private long mPauseTimeRemaining;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public BetterTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mTotalCountdown = mMillisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    /**
     * Returns whether start has scheduled the countdown; resume sets the stop time
     */
    public boolean hasBeenStarted() {
        return mStopTimeInFuture > 0;
    }

    public boolean isPaused() {
        return mPauseTimeRemaining > 0;
    }

    public boolean isRunning() {
        return !isPaused();
    }

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    public void pause() {
        if (isRunning()) {
            // The remaining time is captured before pending messages are removed, so resume
            // continues from that value, rounded to whole intervals.
            mPauseTimeRemaining = timeLeft();
            cancel();
        }
    }

    public void resume() {
        if (isPaused()) {
            // After a resume, the paused remainder becomes the countdown length and the stop time
            // is measured from now.
            mMillisInFuture = mPauseTimeRemaining;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
            // Cleared after scheduling, which switches isPaused to false.
            mPauseTimeRemaining = 0;
        }
    }

    /**
     * Start the countdown.
     */
    public synchronized final BetterTimer start() {
        // With a length of zero or less, onFinish runs at once and mPauseTimeRemaining is not set.
        // The resume call below then schedules nothing unless the timer was already paused.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            // Marking the whole length as paused lets start reuse the resume path.
            mPauseTimeRemaining = mMillisInFuture;
        }
        resume();
        return this;
    }

    public long timeLeft() {
        // Long division truncates. For example, 2500 ms left with a 1000 ms interval gives 2 ×
        // 1000 = 2000.
        long timeLeft = isPaused() ? mPauseTimeRemaining :
                // millisLeft is truncated to a whole number of intervals
                Math.round((mStopTimeInFuture - SystemClock.elapsedRealtime()) / mCountdownInterval)
                        * mCountdownInterval;

        return timeLeft < 0 ? 0 : timeLeft;
    }

    public long timePassed() {
        // Measured against the original length, so it stays correct across pause and resume even
        // though mMillisInFuture shrinks.
        return mTotalCountdown - timeLeft();
    }

    public long totalCountdown() {
        return mTotalCountdown;
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that creates the
     * timer.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (BetterTimer.this) {
                final long millisLeft = timeLeft();

                if (millisLeft <= 0) {
                    cancel();
                    onFinish();
                } else {
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    mNextTime = SystemClock.uptimeMillis();
                    // The next tick is scheduled one interval after onTick returns, so onTick's
                    // running time delays later ticks instead of piling them up.
                    mNextTime += mCountdownInterval;

                    if (mNextTime < mStopTimeInFuture) {
                        sendMessageAtTime(obtainMessage(MSG), mNextTime);
                    } else {
                        sendMessageAtTime(obtainMessage(MSG), mStopTimeInFuture);
                    }
                }
            }
        }
    };
}
