/*
 * Drives a progress strip for two kinds of background work from broadcast intents: tag editing and
 * song loading. Progress broadcasts show the strip with a message and a percentage. During editing
 * a cancel button is also shown, which swaps itself for a wait indicator and calls the editor's
 * cancel. When editing completes, the strip is hidden and a toast sums up the counts. Song loading
 * hides the strip once its percent reaches 100.
 */
package com.gartaren.songscroll3.hmi.control;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.tools.id3.Id3Editor;

public class JobProgressVB {
    private static final Logger L = new Logger(JobProgressVB.class);

    final View view;
    final View cancel;
    final View wait;
    final TextView text;
    final ProgressBar progress;

    public JobProgressVB(View view) {
        this.view = view;

        this.cancel = view.findViewById(R.id.cjp_cancel);
        this.wait = view.findViewById(R.id.cjp_wait);
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the wait indicator in place of cancel until the completion broadcast hides
                // the strip. A later progress broadcast goes through show(), which brings cancel
                // back and hides wait.
                cancel.setVisibility(View.INVISIBLE);
                wait.setVisibility(View.VISIBLE);
                Id3Editor.Cancel();
            }
        });

        this.text = (TextView) view.findViewById(R.id.cjp_text);
        this.progress = (ProgressBar) view.findViewById(R.id.cjp_progress);

        // The strip starts hidden and only appears when a progress broadcast arrives.
        hide();
    }

    public void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        // Skips verbose logging for the two progress-changed actions. Every other action is
        // logged, including actions this class ignores.
        if (!action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED") && !action.equals("NOTIFY_SONG_PROGRESS_CHANGED"))
            L.v("handleBroadcast:", action);

        if (action.equals("NOTIFY_ID3_PROGRESS_CHANGED")) {
            String percent = intent.getStringExtra("percent");
            String artist = intent.getStringExtra("artist");
            String title = intent.getStringExtra("title");
            // The percent extra arrives as a string. Integer.parseInt throws NumberFormatException
            // if it is missing or not a number.
            show("Editing '" + title + "' by '" + artist + "'...", Integer.parseInt(percent), true);

        } else if (action.equals("NOTIFY_ID3_PROGRESS_COMPLETE")) {
            hide();
            int successcount = intent.getIntExtra("successcount", -1);
            int failurecount = intent.getIntExtra("failurecount", -1);

            String msg;
            // With 3 successes and 0 failures, the first message is used. 2 and 1 fall to the last
            // message, as does 0 and 0, which reads "0 songs edited, 0 failed". Missing extras
            // default to -1 and also reach the last message.
            if (successcount > 0 && failurecount == 0) {
                msg = successcount + " songs sucessfully edited";
            } else if (failurecount > 0 && successcount == 0) {
                msg = "Failed to edit all " + failurecount + " songs";
            } else {
                msg = successcount + " songs edited, " + failurecount + " failed";
            }
            Actions.SendToast(msg, view.getContext());

        } else if (action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED")) {
            int percent = intent.getIntExtra("percent", 0);
            // A missing percent defaults to 0, so the strip is shown at an empty bar.
            if (percent < 100) {
                show("Loading songs...", percent, false);
            } else {
                hide();
            }
        }
    }

    void show(String msg, int percent, boolean showCancel) {
        view.setVisibility(View.VISIBLE);
        text.setText(msg);
        progress.setProgress(percent);
        // GONE rather than INVISIBLE, so the loading message takes no space for the cancel button.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        wait.setVisibility(View.GONE);
    }

    void hide() {
        view.setVisibility(View.GONE);
    }
}
