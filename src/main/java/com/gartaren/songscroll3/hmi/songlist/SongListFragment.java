/*
 * Backs the song list screen: it turns app broadcasts and item gestures into list refreshes,
 * scrolls, fades and player requests. Taps expand or collapse albums and folders or start and
 * toggle songs through PlayerService, long presses open DetailsActivity, and swipes add songs to a
 * playlist. The view holder vb exists only between onStart and onStop, so broadcasts, delayed
 * runnables and animator callbacks check it before touching views. refreshGui is the common path:
 * it refreshes the adapter, schedules an album art pass, picks the empty-state message and sizes
 * or fades the list according to the drawer. mScrollState, set by the scroll listener, lets the
 * delayed art pass skip work while the list is moving.
 */
package com.gartaren.songscroll3.hmi.songlist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartaren.common.app.Screen;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Helper;
import com.gartaren.songscroll3.common.MAnimatorListener;
import com.gartaren.songscroll3.common.MObjectAnimator;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.details.DetailsActivity;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.settings.Settings;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.tools.blacklist.Blacklist;
import com.gartaren.songscroll3.tools.id3.Id3Editor;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Acts as both the list's scroll listener and the observer of SongListTouchListener, which reports
 * clicks, long clicks and swipes on SongListItem rows.
 */
public class SongListFragment extends Fragment implements OnScrollListener, SongListTouchListener.Observer {
	private static final Logger L = new Logger(SongListFragment.class);

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives longer than the view;
	 * handleBroadcast drops intents while vb is null.
	 */
	private BroadcastReceiver	broadcastReceiver;
	/**
	 * Built in onStart and set to null in onStop; null means there are no views to update.
	 */
	SongListVB					vb;
	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE, so album art may load before the first scroll event
	 * arrives.
	 */
	int							mScrollState	= 0;

	/**
	 * scrollToSong only writes this value to the log; it does not change how the list scrolls.
	 */
	enum ScrollReason {
		INTENT_RECIEVED, MIN_MAX_ALL, NEW_SONG_PREPARED
	};

	/**
	 * middle_if_needed does nothing when the song's row is already on screen, and otherwise places
	 * the row half the list height below the top; top places the row at offset 0.
	 */
	enum ScrollType {
		middle_if_needed, top
	}

	/**
	 * Durations in milliseconds for the fade-in and fade-out in toggleSongAlbumView.
	 */
	static final int	FADE_IN_TIME	= 200;
	static final int	FADE_OUT_TIME	= 100;

	@Override
	public boolean isItemTouchEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.v("onCreate");
		super.onCreate(savedInstanceState);
		IntentFilter filter;
		filter = new IntentFilter();
		// These strings must match the comparisons in handleBroadcast character for character,
		// including the spelling NOTIFIY_DRAWER_OPENED.
		filter.addAction("DO_OPEN_SONGS_TEXTSIZE_CONTROL");
		filter.addAction("NOTIFY_NEW_SONG_PREPARED");
		filter.addAction("NOTIFY_FILTERED_SONGS_CHANGED");
		filter.addAction("NOTIFY_MEDIAPLAYER_STARTED");
		filter.addAction("NOTIFY_MEDIAPLAYER_STOPPED");
		filter.addAction("NOTIFY_MEDIAPLAYER_PAUSED");
		filter.addAction("DO_SCROLL_TO_SONG");
		filter.addAction("NOTIFY_SONGLOAD_PROGRESS_CHANGED");
		filter.addAction("NOTIFY_SONGLISTTEXTSIZE_CHANGED");
		filter.addAction("DO_TOGGLEALBUMSONGVIEW");
		filter.addAction("NOTIFIY_DRAWER_OPENED");
		filter.addAction("NOTIFY_DRAWER_CLOSED");
		filter.addAction("DO_PLAYRANDOMALL");
		filter.addAction("NOTIFY_ARTWORK_CHANGED");
		filter.addAction("NOTIFY_PLAYLISTS_CHANGED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(intent);
			}
		};
		// Registered on the activity rather than on the view, so intents also arrive while the
		// fragment is stopped.
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.v("onCreateView");
		return inflater.inflate(R.layout.songlist_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		L.v("onDestroy");
		super.onDestroy();
		// Pairs with the registration in onCreate; the activity must still be attached here for
		// the unregister call to reach the same receiver.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Albums and folders switch their maximized state. Expanding one refreshes the list and
	 * smooth-scrolls to its header, while collapsing one is passed to vb.fadeOutAlbum. Tapping the
	 * song that is already current sends a play/stop toggle, and tapping any other song asks for
	 * it to be played by path.
	 */
	@Override
	public void onItemClick(final SongListItem sli) {
		L.v("onItemClick");
		if (sli instanceof Album) {
			Album album = (Album) sli;
			boolean maximize = (!album.isMaximized());
			// The player state is changed before the refresh, so the adapter builds its rows from
			// the new expansion.
			PlayerService.maximizeAlbum(album, maximize);
			if (maximize) {
				// The header's index is read before refreshGui rebuilds the rows; a result of -1
				// skips the smooth scroll.
				int smoothScrollToPos = getAdapter().getIndex_Visible(sli);
				refreshGui(RefreshReasons.AlbumMaximized, smoothScrollToPos);
			} else {
				vb.fadeOutAlbum(album, this);
			}
		} else if (sli instanceof Folder) {
			Folder folder = (Folder) sli;
			boolean maximize = (!folder.isMaximized());
			PlayerService.maximizeFolder(folder, maximize);
			if (maximize) {
				int smoothScrollToPos = getAdapter().getIndex_Visible(sli);
				refreshGui(RefreshReasons.FolderMaximized, smoothScrollToPos);
			} else {
				vb.fadeOutAlbum(folder, this);
			}
		} else if (sli instanceof Song) {
			Song song = sli.getSong();
			// This compares references, so only the same Song object that the player holds counts
			// as the current song.
			if (PlayerService.getSong() == song) {
				Intent intent = new Intent("DO_TOGGLEPLAYSTOP");
				getActivity().sendBroadcast(intent);
			} else {
				Intent intent = new Intent("DO_PLAYNEWSONG");
				intent.putExtra("path", song.getPath());
				getActivity().sendBroadcast(intent);
			}
		} else {
			// Any item type other than Album, Folder or Song fails the assertion.
			Assert.assertTrue(false);
		}
	}

	/**
	 * Opens DetailsActivity. objectType holds Class.toString(), e.g. "class
	 * com.gartaren.songscroll3.data.Song". Songs and folders are identified by path, and albums by
	 * songScrollId.
	 */
	@Override
	public void onItemLongClick(final SongListItem sli) {
		if (sli instanceof Song) {
			Song song = (Song) sli;
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("objectType", Song.class.toString());
			intent.putExtra("path", song.getPath());
			getActivity().startActivity(intent);
		} else if (sli instanceof Album) {
			Album album = (Album) sli;
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("objectType", Album.class.toString());
			intent.putExtra("songScrollId", album.getSongScrollId());
			getActivity().startActivity(intent);
		} else if (sli instanceof Folder) {
			Folder folder = (Folder) sli;
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			intent.putExtra("objectType", Folder.class.toString());
			intent.putExtra("path", folder.getPath());
			getActivity().startActivity(intent);
		} else {
			Assert.assertTrue(false);
		}
	}

	@Override
	public boolean onItemSwipe(final SongListItem sli) {
		// Playlist mode is switched on before the songs are collected, whatever kind of item was
		// swiped.
		SettingsActivity.SetPlayListMode(true, getActivity());

		if (sli instanceof Song) {
			Song song = (Song) sli;
			// A single song is wrapped in a one-element list so that all three item kinds use the
			// same playlist request.
			List<Song> songs = new ArrayList<Song>();
			songs.add(song);
			PlayerService.reqUser_addSongsToPlaylist("song", song.getTitle(), R.drawable.title, songs, getActivity());
		} else if (sli instanceof Album) {
			Album album = (Album) sli;
			List<Song> songs = PlayerService.getAlbumSongs(album, false);
			PlayerService.reqUser_addSongsToPlaylist("album", album.getName(), R.drawable.album, songs, getActivity());
		} else if (sli instanceof Folder) {
			Folder folder = (Folder) sli;
			List<Song> songs = PlayerService.getFolderSongs(folder, false);
			PlayerService.reqUser_addSongsToPlaylist("folder", folder.getPath(), R.drawable.folder, songs,
					getActivity());
		} else
			Assert.assertTrue(false);

		// The playlist help is offered after the add request is made. Returning true tells the
		// touch listener that the swipe was consumed.
		Helper.checkShow(Helper.HelpType.playlists, getActivity());
		return true;
	}

	@Override
	public void onPause() {
		L.v("onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		L.v("onResume");
		super.onResume();
		// Broadcasts that arrived while vb was null were dropped, so the whole list is rebuilt
		// here.
		refreshGui(RefreshReasons.onResume);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (vb != null) {
			// The first visible position saved here is restored in onStart through setSelection;
			// nothing is saved while vb is null.
			SettingsActivity.SetSongListScrollPos(vb.songlist.getFirstVisiblePosition(), getActivity());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The raw state is kept for the delayed art runnable, which reads it later rather than at
		// the time it is scheduled.
		mScrollState = scrollState;
		// Art is only refreshed once scrolling stops, and the delayed art refresh reads mScrollState
		// to skip work mid-scroll.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			L.v("onScrollStateChanged - stopped");
			refreshGui_albumart(RefreshReasons.onScrollStateChanged);
		}
	}

	@Override
	public void onStart() {
		L.v("onStart");
		super.onStart();
		// A new view holder is built on every start, because onStop discards the previous one.
		vb = new SongListVB(this);

		int pos = SettingsActivity.GetSongListScrollPos(getActivity());
		// A negative stored position skips the restore and leaves the list where the new view
		// holder put it.
		if (pos >= 0) {
			L.v("onStart: setSelection " + pos);
			vb.songlist.setSelection(pos);
		}

		// Keeps the soft keyboard hidden while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Id3Editor.SendUpdate();
	}

	@Override
	public void onStop() {
		L.v("onStop");
		super.onStop();
		// After this, handleBroadcast and the pending callbacks see null and leave the views
		// alone.
		vb = null;
	}

	@Override
	public void resetSwipeBackground(SongListItem sli, View view) {
		// The whole adapter is recolored instead of only the swiped row's view.
		getAdapter().refreshColors();
	}

	private void scrollToSong(ScrollReason reason) {
		// Targets whatever song the player currently holds; if it is null, scrollToSong only logs
		// and returns.
		scrollToSong(PlayerService.getSong(), ScrollType.middle_if_needed, reason);
	}

	protected void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		// Load-progress intents are left out of the log, and below they do nothing.
		if (action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED") == false)
			L.v("handleBroadcast: " + action);
		if (vb == null)
			return;
		if (action.equals("DO_OPEN_SONGS_TEXTSIZE_CONTROL")) {
			Context context = getActivity();
			// The dialog's two buttons step the text size up or down. Each click stores the new
			// size and broadcasts NOTIFY_SONGLISTTEXTSIZE_CHANGED, which this fragment receives
			// and answers by refreshing the adapter.
			DialogBuilder builder = new DialogBuilder(context, R.drawable.textsize, null, "Change text size",
					"...adjust the size of the song list's text");
			// get the inflater to turn the xml layout into view
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = layoutInflater.inflate(R.layout.dialog_textsize, null);
			View.OnClickListener clickListener;
			clickListener = new View.OnClickListener() {
				public void onClick(View view) {
					SettingsActivity.SetSongListTextSize(true, getActivity());
					Actions.SendIntent("NOTIFY_SONGLISTTEXTSIZE_CHANGED", getActivity());
				}
			};
			dialogView.findViewById(R.id.but_textsizeup).setOnClickListener(clickListener);
			clickListener = new View.OnClickListener() {
				public void onClick(View view) {
					SettingsActivity.SetSongListTextSize(false, getActivity());
					Actions.SendIntent("NOTIFY_SONGLISTTEXTSIZE_CHANGED", getActivity());
				}
			};
			dialogView.findViewById(R.id.but_textsizedown).setOnClickListener(clickListener);
			builder.setView(dialogView);
			builder.setCancel("Close");
			builder.show();
		} else if (action.equals("NOTIFY_NEW_SONG_PREPARED")) {
			Song song = PlayerService.getSong();
			Assert.assertNotNull(song);
			// When the extra is set, the song's folder or album is expanded first so that its row
			// exists. The refresh then indexes the new rows, and only after that does scrollToSong
			// look the row up.
			boolean scrollToSong = intent.getBooleanExtra("scrollToSong", false);
			if (scrollToSong) {
				if (SettingsActivity.IsFolderView(getActivity()))
					PlayerService.maximizeFolder(song.getFolder(), true);
				else
					PlayerService.maximizeAlbum(song.getAlbum(), true);
				refreshGui(RefreshReasons.NewSongPrepared);
				scrollToSong(ScrollReason.NEW_SONG_PREPARED);
			} else {
				refreshGui(RefreshReasons.NewSongPrepared);
			}
		} else if (action.equals("NOTIFY_MEDIAPLAYER_STARTED") || action.equals("NOTIFY_MEDIAPLAYER_PAUSED")
				|| action.equals("NOTIFY_MEDIAPLAYER_STOPPED")) {
			refreshGui(RefreshReasons.PlayerPlayPauseStop);
		} else if (action.equals("NOTIFY_FILTERED_SONGS_CHANGED")) {
			// Only the presence of the extra matters, not its value. With the drawer open on a
			// slim screen the adapter is refreshed directly without a fade; otherwise the list
			// fades out and in around the refresh.
			boolean doFlashRefresh = intent.hasExtra("flashrefresh");
			if (doFlashRefresh) {
				if (SettingsActivity.IsDrawerOpened(getActivity()) && Settings.isSlimScreen(getActivity())) {
					getAdapter().refresh(RefreshReasons.FilterChangedFlash);
				} else {
					refreshList_flash(RefreshReasons.FilterChanged);
				}
			} else {
				refreshGui(RefreshReasons.FilterChanged);
			}
		} else if (action.equals("DO_SCROLL_TO_SONG")) {
			// Unlike NOTIFY_NEW_SONG_PREPARED, a missing song is allowed here; the refresh still
			// runs, and scrollToSong then does nothing.
			Song song = PlayerService.getSong();
			if (song != null) {
				if (SettingsActivity.IsFolderView(getActivity()))
					PlayerService.maximizeFolder(song.getFolder(), true);
				else
					PlayerService.maximizeAlbum(song.getAlbum(), true);
			}
			refreshGui(RefreshReasons.NewSongPrepared);
			scrollToSong(ScrollReason.INTENT_RECIEVED);
		} else if (action.equals("NOTIFY_VISIBLE_FRAGMENT_CHANGED")) {
			refreshGui(RefreshReasons.VisibleFragmentChanged);
		} else if (action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED")) {
			// nothing to do
		} else if (action.equals("NOTIFY_SONGLISTTEXTSIZE_CHANGED")) {
			getAdapter().refresh(RefreshReasons.TextSizeChanged);
		} else if (action.equals("DO_TOGGLEALBUMSONGVIEW")) {
			// When the extra is absent, it defaults to true, which expands all containers.
			boolean maximize = intent.getBooleanExtra("max", true);
			toggleSongAlbumView(maximize);
		} else if (action.equals("NOTIFIY_DRAWER_OPENED")) {
			refreshGui(RefreshReasons.drawerOpened);
		} else if (action.equals("NOTIFY_DRAWER_CLOSED")) {
			refreshGui(RefreshReasons.drawerClosed);
		} else if (action.equals("NOTIFY_ARTWORK_CHANGED")) {
			// update artwork for visible items
			float alpha;
			int count = vb.songlist.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = vb.songlist.getChildAt(i);
				SongListItem sli = (SongListItem) view.getTag();
				if (sli instanceof Album || sli instanceof Folder) {
					ImageView sli_image = (ImageView) view.findViewById(R.id.sli_image);
					Bitmap bitmap = PlayerService.getAlbumArtBitmap(sli, true);
					if (bitmap != null) {
						sli_image.setImageBitmap(bitmap);
						sli_image.setPadding(0, 0, 0, 0);
						alpha = 1.0f;
					} else {
						sli_image.setImageResource(R.drawable.ic_launcher);
						sli_image.setPadding(10, 10, 10, 10);
						alpha = 0.25f;
					}
					sli_image.setAlpha(alpha);
				}
			}
		} else if (action.equals("NOTIFY_PLAYLISTS_CHANGED")) {
			getAdapter().refresh(RefreshReasons.PlaylistChanged);
		}
	}

	protected void toast(String msg) {
		Actions.SendToast(msg, getActivity());
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// gui methods
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////

	SongListAdapter getAdapter() {
		// Reads the adapter from vb, so callers need vb to be non-null.
		return (SongListAdapter) vb.songlist.getAdapter();
	}

	private void hideListView() {
		// Fades the list out without changing its layout width.
		MObjectAnimator.fadeOutAnimator(vb.songlist).start();
	}

	/**
	 * Fades the list out, refreshes the adapter while it is invisible, then fades it back in and
	 * loads the album art once the fade-in ends.
	 */
	private void refreshList_flash(final RefreshReasons reason) {
		L.v("refreshList_flash", reason.toString());

		if (vb.songlist.getChildCount() >= 0) {
			Runnable midRunnable = new Runnable() {
				@Override
				public void run() {
					// onStop may have cleared vb during the fade; onResume refreshes the list then.
					if (vb == null) return;
					getAdapter().refresh(reason);
				}
			};
			Runnable endRunnable = new Runnable() {
				@Override
				public void run() {
					refreshGui_albumart(reason);
				}
			};
			MObjectAnimator.fadeOutInAnimator(vb.songlist, midRunnable, endRunnable).startSequence();
		}
	}

	void refreshGui(RefreshReasons reason) {
		L.v("### refreshGui ### " + reason);
		if (vb == null)
			return;
		// The adapter is refreshed before the art pass is scheduled, so the delayed pass sees the
		// new rows.
		SongListAdapter sa = getAdapter();
		sa.refresh(reason);
		refreshGui_albumart(reason);

		// Chooses the empty-state message. With no sorted songs and a non-empty blacklist the
		// blacklist message shows; with no songs and an empty blacklist the library message shows;
		// with songs but no filtered items the filter message shows; otherwise the empty view is
		// hidden.
		List<Song> songs = PlayerService.getSortedSongs(true);
		if (songs.isEmpty()) {
			if (Blacklist.i().size() > 0) {
				vb.nosong_view.setVisibility(View.VISIBLE);
				vb.nosong_lib.setVisibility(View.GONE);
				vb.nosong_filter.setVisibility(View.GONE);
				vb.nosong_black.setVisibility(View.VISIBLE);
			} else {
				vb.nosong_view.setVisibility(View.VISIBLE);
				vb.nosong_lib.setVisibility(View.VISIBLE);
				vb.nosong_filter.setVisibility(View.GONE);
				vb.nosong_black.setVisibility(View.GONE);
			}
		} else {
			List<SongListItem> listItems = PlayerService.getFilteredItems();
			if (listItems.isEmpty()) {
				vb.nosong_view.setVisibility(View.VISIBLE);
				vb.nosong_lib.setVisibility(View.GONE);
				vb.nosong_filter.setVisibility(View.VISIBLE);
				vb.nosong_black.setVisibility(View.GONE);
			} else
				vb.nosong_view.setVisibility(View.GONE);
		}

		// A closed drawer gives a full-width list, an open drawer on a wide screen gives the split
		// layout, and in every other case the list fades out.
		if (SettingsActivity.IsDrawerClosed(getActivity()))
			showListView(true);
		else if (Settings.isWideScreen(getActivity()))
			showListView(false);
		else
			hideListView();
	}

	/**
	 * A position of -1 means no scroll. Otherwise the list smooth-scrolls over 100 ms to that row,
	 * with a top offset of -1 px.
	 */
	void refreshGui(RefreshReasons reason, int positionToSmoothScrollTo) {
		refreshGui(reason);
		if (positionToSmoothScrollTo != -1) {
			vb.songlist.smoothScrollToPositionFromTop(positionToSmoothScrollTo, -1, 100);
		}
	}

	/**
	 * Work runs 250 ms later, and only if the pass is forced or the list is idle. A non-forced
	 * pass fills only images whose alpha is still 0, so rows that are already loaded are not
	 * fetched again. A found bitmap is shown unpadded at full alpha; otherwise the launcher icon
	 * is shown with 10 px padding at alpha 0.25.
	 */
	void refreshGui_albumart(boolean force, final RefreshReasons reason) {
		if (vb == null || vb.songlist == null) return;
		L.v("refreshGui_albumart " + reason + " force=" + force);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// vb may have been cleared during the 250 ms delay.
				if (vb == null || vb.songlist == null) return;
				if (force || mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					float alpha;
					int count = vb.songlist.getChildCount();
					for (int i = 0; i < count; i++) {
						View view = vb.songlist.getChildAt(i);
						SongListItem sli = (SongListItem) view.getTag();
						ImageView sli_image;
						if (sli instanceof Album || sli instanceof Folder) {
							sli_image = (ImageView) view.findViewById(R.id.sli_image);
							if ((sli_image.getAlpha() == 0 || force)) {
								Bitmap bitmap = PlayerService.getAlbumArtBitmap(sli, true);
								if (bitmap != null) {
									sli_image.setImageBitmap(bitmap);
									sli_image.setPadding(0, 0, 0, 0);
									alpha = 1.0f;
								} else {
									sli_image.setImageResource(R.drawable.ic_launcher);
									sli_image.setPadding(10, 10, 10, 10);
									alpha = 0.25f;
								}
								sli_image.animate().alpha(alpha);
							}
						}
					}
				}
			}
		};
		vb.songlist.postDelayed(runnable, 250);
	}

	void refreshGui_albumart(RefreshReasons reason) {
		// Non-forced, so if a pass arrives mid-scroll it is dropped, and the next
		// SCROLL_STATE_IDLE triggers a new one.
		refreshGui_albumart(false, reason);
	}

	/**
	 * For middle_if_needed, the visible rows are checked first, and the scroll is skipped if any
	 * row's tag equals targetSli.getSong(). Otherwise the target's adapter index is used. If the
	 * row is hidden inside a collapsed container, the index of its folder or album header is used
	 * instead, depending on the view mode.
	 */
	void scrollToSong(SongListItem targetSli, final ScrollType scrollType, ScrollReason reason) {
		if (targetSli == null || vb == null) {
			L.v("scrollToSong: no song, no scroll");
		} else {
			L.v("scrollToSong", scrollType, reason);
			boolean doScroll = true;
			if (scrollType == ScrollType.middle_if_needed) {
				int viewCount = vb.songlist.getChildCount();
				for (int i = 0; i < viewCount; i++) {
					View view = vb.songlist.getChildAt(i);
					SongListItem sli = (SongListItem) view.getTag();
					if (sli.equals(targetSli.getSong())) {
						L.v("scrollToSong: song is on page, no need to scroll");
						doScroll = false;
						break;
					}
				}
			}
			if (doScroll) {
				L.v("scrollToSong: scroll required", scrollType);
				int pos;
				SongListAdapter sa = getAdapter();
				pos = sa.getIndex_Visible(targetSli);
				if (pos == -1) {
					if (SettingsActivity.IsFolderView(getActivity()))
						pos = sa.getIndex_Visible(targetSli.getFolder());
					else
						pos = sa.getIndex_Visible(targetSli.getAlbum());
				}
				if (pos != -1) {
					final int finalPos = pos;
					final int finalOffset;
					if (scrollType == ScrollType.top)
						finalOffset = 0;
					else if (scrollType == ScrollType.middle_if_needed) {
						// For example, an 800 px tall list puts the target row 400 px below the
						// top edge.
						finalOffset = vb.songlist.getHeight() / 2;
					} else {
						Assert.assertTrue(false);
						finalOffset = 0;
					}

					// Posted so that it runs after the layout caused by the preceding adapter
					// refresh; vb is checked again because the fragment may stop before the post
					// runs.
					vb.songlist.post(new Runnable() {
						@Override
						public void run() {
							if (vb == null || vb.songlist == null) return;
							L.v("scrollToSong: setSelectionFromTop " + finalPos + " " + finalOffset);
							vb.songlist.setSelectionFromTop(finalPos, finalOffset);
							// ensure album art refreshed
							refreshGui_albumart(RefreshReasons.scrollToSong);
						}
					});
				} else {
					L.e("ERROR: scrollToSong: getPosOfVisible returned -1");
				}
			}
		}
	}

	/**
	 * In split mode the drawer takes 40 % of the screen width and the list the rest, e.g. 1000 px
	 * gives a 400 px margin and a 600 px list.
	 */
	private void showListView(boolean fullWidth) {
		L.v("showListView fullWidth=" + fullWidth);

		// Screen width is read each time, so the split is recomputed after rotation or a resize.
		int width = Screen.getWidthPixels(getActivity());
		if (fullWidth) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getView().getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.leftMargin = 0;
		} else {
			int drawerWidth = (int) (width * 0.4f);
			int listWidth = width - drawerWidth;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getView().getLayoutParams();
			layoutParams.width = listWidth;
			layoutParams.leftMargin = drawerWidth;
		}

		// Once the fade-in ends, the rows are in place and an art pass can fill their images.
		ObjectAnimator oa = MObjectAnimator.fadeInAnimator(vb.songlist);
		oa.addListener(new MAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				refreshGui_albumart(RefreshReasons.showListView);
			}
		});
		oa.start();
	}

	/**
	 * Fades the list out over FADE_OUT_TIME, then expands or collapses containers through
	 * PlayerService with null in place of a single item, refreshes the adapter, scrolls the
	 * previous first row back to the top, and fades the list in over FADE_IN_TIME.
	 */
	void toggleSongAlbumView(final boolean maximize) {
		L.v("toggleSongAlbumView maximize=" + maximize);

		if (vb.songlist.getChildCount() >= 0) {
			// fade out songlist
			ObjectAnimator oa1 = ObjectAnimator.ofFloat(vb.songlist, View.ALPHA, 0.0f);
			oa1.setDuration(FADE_OUT_TIME);
			oa1.addListener(new MAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					L.v("toggleSongAlbumView onAnimationEnd fadeout complete");
					// The first visible row is captured before the refresh changes the rows, so
					// the view can return to it afterwards. It is null when the list is empty or the
					// fragment has stopped (vb null), and scrollToSong then does nothing.
					View view = vb == null ? null : vb.songlist.getChildAt(0);
					SongListItem firstSli = null;
					if (view != null) {
						firstSli = (SongListItem) view.getTag();
					}
					// The view mode decides whether folders or albums are expanded or collapsed.
					if (SettingsActivity.IsFolderView(getActivity()))
						PlayerService.maximizeFolder(null, maximize);
					else
						PlayerService.maximizeAlbum(null, maximize);
					// onStop may have cleared vb during the fade-out; onResume refreshes and shows
					// the list then.
					if (vb == null) return;
					getAdapter().refresh(RefreshReasons.ToggleSongAlbumView);
					// ensure the originally first song is in view
					scrollToSong(firstSli, ScrollType.top, ScrollReason.MIN_MAX_ALL);

					// fade songlist in
					ObjectAnimator oa2 = ObjectAnimator.ofFloat(vb.songlist, View.ALPHA, 1.0f);
					oa2.setDuration(FADE_IN_TIME);
					oa2.start();
				}
			});
			oa1.start();
		}
	}

	/**
	 * The reason is passed to the adapter's refresh and written to the log; it tells them which
	 * event caused the refresh.
	 */
	public static enum RefreshReasons {
		albumartchanged, AlbumFadeoutComplete, AlbumMaximized, drawerClosed, drawerOpened, FilterChanged, FilterChangedFlash, FolderMaximized, NewSongPrepared, onClick, onResume, onScrollStateChanged, PlayerPlayPauseStop, PlaylistChanged, scrollToSong, showListView, SongLoadFinished, TextSizeChanged, ToggleSongAlbumView, VisibleFragmentChanged
	}
}
