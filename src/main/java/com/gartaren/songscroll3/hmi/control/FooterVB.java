/*
 * Ties the footer's three view binders together. The constructor finds each binder's child layout
 * under the given root and builds the binder from it.
 */
package com.gartaren.songscroll3.hmi.control;

import android.content.Intent;
import android.view.View;

import com.gartaren.songscroll3.R;

public class FooterVB {
	private final PlayControlVB playControlVB;
	private final JobProgressVB jobProgressVB;
	private final SongProgressVB songProgressVB;

    public FooterVB(View root) {
		this.playControlVB = new PlayControlVB(root.findViewById(R.id.slf_playcontrollayout));
		this.jobProgressVB = new JobProgressVB(root.findViewById(R.id.slf_jobprogresslayout));
		this.songProgressVB = new SongProgressVB(root.findViewById(R.id.slf_songprogresslayout));
	}

	/**
	 * Hands every intent to all three binders in a fixed order. Each binder checks the action
	 * itself and ignores the ones it does not handle.
	 */
	public void handleBroadcast(Intent intent) {
		playControlVB.handleBroadcast(intent);
		jobProgressVB.handleBroadcast(intent);
		songProgressVB.handleBroadcast(intent);
	}
}
