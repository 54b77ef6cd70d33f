/*
 * Shows a scrolling text log: a TextView inside a vertical LinearLayout inside a ScrollView fills
 * this frame. Every public update is posted to the TextView, so it runs on the UI thread and
 * callers on other threads may use it; a long click clears the text.
 */
package com.gartaren.common.hmi.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class LogView extends FrameLayout {

    private ScrollView sv; // main parent
    private LinearLayout ll; // inside scrollview
    private TextView tv; // inside linearlayout

    public LogView(Context context) {
        super(context);
        init();
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        sv = new ScrollView(getContext());
        ll = new LinearLayout(getContext());
        tv = new TextView(getContext());

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(tv);
        sv.addView(ll);
        addView(sv);

        // long click tv to clear
        tv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                tv.setText("");
                return true;
            }
        });
    }

    //region Public methods ------------------------------

    /** @deprecated */
    @Deprecated
    public void log(String msg) {
        append(msg);
    }

    /**
     * Each message ends with a newline; the scroll is posted again so it runs after the grown text
     * has been laid out and reaches the new bottom.
     */
    public void append(final String msg) {
        tv.post(new Runnable(){
            @Override
            public void run() {
                tv.append(msg);
                tv.append("\n");

                // auto scroll to bottom once the appended line is laid out
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * Posted like append, so it clears only after appends queued before it.
     */
    public void clearLog() {
        tv.post(new Runnable() {
            @Override
            public void run() {
                tv.setText("");
            }
        });
    }

    /**
     * Replaces the whole content and does not scroll.
     */
    public void setText(final String txt) {
        tv.post(new Runnable() {
            @Override
            public void run() {
                tv.setText(txt);
            }
        });
    }

    /**
     * Since append adds its own newline, this yields an empty line.
     */
    public void newLine() {
        append("\n");
    }

    //endregion ------------------------------------------
}
