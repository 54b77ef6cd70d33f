/*
 * Binds the song-list fragment's layout views and gives the fragment one entry point to them. The
 * constructor wires the list to its adapter and to the fragment as scroll listener. It also hooks
 * three empty-state panels to buttons that send app intents. fadeOutAlbum measures where an album
 * or folder's rows sit among the visible children, covers them with an overlay, fades it in, and
 * then tells the fragment to refresh. The constructor reads fragment.getView(), so the fragment's
 * view must already exist.
 */
package com.gartaren.songscroll3.hmi.songlist;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.MAnimatorListener;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Folder;

public class SongListVB {
	/**
	 * Vertical pixel band inside the list: top offset and height, both taken from child view
	 * bottoms.
	 */
	private class TopHeight {
		int top;
		int height;
		public TopHeight(int top, int height) { this.top = top; this.height = height; }
	}

	public final ListView songlist;
	public final View albumhider;
	public final View nosong_view;
	public final View nosong_lib;
	public final View nosong_filter;
	public final View nosong_black;

	public SongListVB(final SongListFragment fragment) {
		Log.v("SongsVB", "Construct");
		View top = fragment.getView();
		albumhider = top.findViewById(R.id.slf_albumhider);
		songlist = (ListView) top.findViewById(R.id.slf_songlist);
		songlist.setOnScrollListener(fragment);
		songlist.setAdapter(new SongListAdapter(fragment.getActivity(), fragment));
		songlist.setDrawSelectorOnTop(true);
		songlist.setDivider(null);

		nosong_view = top.findViewById(R.id.slf_nosong_layout);

		nosong_lib = top.findViewById(R.id.slf_nosong_lib);
		top.findViewById(R.id.slf_nosong_lib_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 18 and below, broadcasting ACTION_MEDIA_MOUNTED for external storage asks
				// the system to rescan media. Newer versions send the app's own reload intent
				// instead.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Actions.SendToast("Requesting SD rescan...", v.getContext());
					Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + Environment.getExternalStorageDirectory()));
					v.getContext().sendBroadcast(intent);
				} else {
					Actions.SendIntent("DO_RELOAD_FROM_ANDROID_DB", v.getContext());
				}
			}
		});

		nosong_filter = top.findViewById(R.id.slf_nosong_filter);
		top.findViewById(R.id.slf_nosong_filter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Actions.SendIntent("DO_CLEARFILTER", v.getContext());
			}
		});

		nosong_black = top.findViewById(R.id.slf_nosong_black);
		top.findViewById(R.id.slf_nosong_black_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Actions.SendIntent("DO_CLEARBLACKLIST", v.getContext());
			}
		});
		// Only the library-empty panel is the list's automatic empty view. The filter and
		// blacklist panels are not attached here.
		songlist.setEmptyView(nosong_lib);
	}

	/**
	 * Does nothing, and never refreshes, when the album or folder is not among the currently
	 * visible rows.
	 */
	public void fadeOutAlbum(Object albumOrFolder, final SongListFragment fragment) {
		TopHeight th = getAlbumTopHeight(albumOrFolder);
		if (th != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, th.height);
			params.topMargin = th.top;
			// The overlay is inset 10px on each side and spans from the header's bottom over the
			// rows below it.
			params.leftMargin = 10;
			params.rightMargin = 10;
			albumhider.setLayoutParams(params);

			albumhider.animate().alpha(1f).setListener(new MAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
					// Alpha goes back to 0 before the refresh so the overlay is hidden again once
					// the rows change.
					albumhider.setAlpha(0f);
					fragment.refreshGui(SongListFragment.RefreshReasons.AlbumFadeoutComplete);
                }
            });
		}
	}

	/**
	 * Walks the visible children by tag. top is the bottom of the row tagged with the matching
	 * object, and height grows to cover each later row until the next Album or Folder row.
	 * Example: header bottom 100, then rows ending at 160 and 220, then a Folder row: height = 220
	 * - 100 = 120.
	 */
	TopHeight getAlbumTopHeight(Object albumOrFolder) {
		boolean started = false;
		int top = 0;
		int height = 0;
		for(int i=0; i<songlist.getChildCount(); i++) {
			View child = songlist.getChildAt(i);
			Object tag = child.getTag();
			if(tag.equals(albumOrFolder)) {
				top = child.getBottom();
				started = true;
			}
			else if(started) {
				if (tag instanceof Album || tag instanceof Folder)
					break;
				else
					height = child.getBottom() - top;
			}
		}
		// Height stays 0 when the matching row is the last visible child.
		return started ? new TopHeight(top, height) : null;
	}
}
