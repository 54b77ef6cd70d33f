/*
 * Runs onPoll repeatedly on a Handler at a set period and counts the polls. start posts one
 * runnable. Each run, while mRunning is set, bumps the count, calls onPoll, then reposts itself.
 * stop clears the flag and removes the pending post.
 */
package com.gartaren.common.threading;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Poller {

    /**
     * It is created without a Looper argument, so it uses the constructing thread's Looper, and
     * onPoll runs on that thread.
     */
    private final Handler mPollHandler = new Handler();
    private final AtomicBoolean mRunning;
    private final AtomicLong mPollCount;
    private final AtomicInteger mPollPeriodMs;

    public Poller(int delayMs) {
        mRunning = new AtomicBoolean(false);
        mPollCount = new AtomicLong(0);
        mPollPeriodMs = new AtomicInteger(delayMs);
    }

    public void start() {
        start(false);
    }

    public void start(boolean pollNow) {
        mRunning.set(true);
        mPollCount.set(0);
        if (pollNow) {
            mPollHandler.post(mPollRunnable);
        } else {
            schedulePoll();
        }
    }

    private void schedulePoll() {
        // Removing the pending post first keeps a single one queued, so repeated calls never start
        // parallel chains.
        mPollHandler.removeCallbacks(mPollRunnable);
        mPollHandler.postDelayed(mPollRunnable, mPollPeriodMs.get());
    }

    public void stop() {
        mRunning.set(false);
        mPollHandler.removeCallbacks(mPollRunnable);
    }

    public void resetPollCount() {
        mPollCount.set(0);
    }

    public long getPollCount() {
        return mPollCount.get();
    }

    /**
     * Example: 5 polls at a 200 ms period gives 1000 ms.
     */
    public long getPollCountMs() {
        return mPollCount.get() * mPollPeriodMs.get();
    }

    public void restart() {
        restart(false);
    }

    /**
     * The new period takes effect through restart, which also zeroes the count and waits one full
     * period before polling.
     */
    public void setPollTimeMs(int pollPeriodMs) {
        mPollPeriodMs.set(pollPeriodMs);
        restart();
    }


    public void restart(boolean pollNow) {
        stop();
        start(pollNow);
    }

    protected abstract void onPoll();

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            // If onPoll calls stop, the schedulePoll after it still posts; this check ends the
            // chain on that next run.
            if (mRunning.get()) {
                mPollCount.incrementAndGet();
                onPoll();
                schedulePoll();
            }
        }
    };
}
