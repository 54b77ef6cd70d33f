/*
 * Turns raw touches on a view into down, up, click and repeated hold callbacks. A down records the
 * time, notifies the observer and starts a poll that posts itself again every holdPollTime ms.
 * Each tick reports the time held once it reaches 500 ms. Up or cancel reports a click if the
 * press lasted at most 300 ms, removes all pending ticks, then reports up.
 */
package com.gartaren.songscroll3.hmi.control;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class HoldingTouchListener implements View.OnTouchListener {
    //params
    private final int holdPollTime;
    private final Observer observer;

    //state
    private final Handler handler = new Handler();
    private long downTime;

    public HoldingTouchListener(int holdPollTime, Observer observer) {
        this.holdPollTime = holdPollTime;
        this.observer = observer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        int action = me.getActionMasked();

        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                observer.onDown();
                poll();
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                long delay = System.currentTimeMillis() - downTime;
                // A cancel within 300 ms also counts as a click. A press of 400 ms gives neither a
                // click nor a hold, since holds start at 500 ms.
                if (delay <= 300) {
                    observer.onClick();
                }

                // A null token removes every callback on this handler and ends the self-posting
                // poll chain. Without this, onHold would keep firing after release.
                handler.removeCallbacksAndMessages(null);
                observer.onUp();
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }

    void poll() {
        handler.postDelayed(new Runnable() {
            public void run() {
                long delay = System.currentTimeMillis() - downTime;
                if (delay >= 500) {
                    observer.onHold(delay);
                }
                poll();
            }
        }, holdPollTime);
    }

    public interface Observer {
        public void onUp();

        public void onDown();

        public void onHold(long delay);

        public void onClick();
    }
}
