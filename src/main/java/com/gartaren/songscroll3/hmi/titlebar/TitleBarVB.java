/*
 * Builds the custom action bar for an activity and keeps it in step with app state. It inflates
 * one layout holding a title area (album art, song title, artist) and a filter area (search field,
 * mode button, close button). Its click listeners send broadcast intents or change settings. The
 * bar is attached to the activity's ActionBar only once PlayerService reports song loading at 100
 * percent. A receiver registered in the constructor routes app notifications to the refreshGui_*
 * methods, which reread SettingsActivity, Settings and PlayerService and update the views, mostly
 * with fades. The _NoAnim twins reach the same end state immediately and are used for initial
 * setup.
 */
package com.gartaren.songscroll3.hmi.titlebar;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerTitleStrip;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.ClearableEditText;
import com.gartaren.songscroll3.common.Helper;
import com.gartaren.songscroll3.common.MAnimatorListener;
import com.gartaren.songscroll3.common.MAnimatorSet;
import com.gartaren.songscroll3.common.MObjectAnimator;
import com.gartaren.songscroll3.common.MTextWatcher;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.dialog.DialogOption;
import com.gartaren.songscroll3.hmi.dialog.DialogOptionAdapter;
import com.gartaren.songscroll3.hmi.settings.Settings;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the inflated bar view and a registered receiver for its whole life, so the owning activity
 * has to call close before it goes away to release that receiver.
 */
public class TitleBarVB {

	
	private static final Logger L = new Logger(TitleBarVB.class);

	// GUI
	final Activity activity;
	final View view;
	final BroadcastReceiver broadcastReceiver;
	final View filterView;
	final View titleView;
	
	final ImageView icon;
	final TextView titleText;
	final TextView artistText;
	final View artistTextContainer;
	final View textContainer;
	final ClearableEditText filtertext;
	final ImageButton toggleminmax;
	final ImageButton togglefilter;
	final ImageButton playlist;
	final ImageButton closefilter;
	final ImageButton searchmode;
	final PagerTitleStrip pager_title_strip;
	
	final View titleViewStdButtons;
	
	/**
	 * Every change to the field's text is saved as the song filter and broadcast with a flag
	 * telling whether the filter is non-empty, e.g. typing "a" sends true and clearing the field
	 * sends false. refreshGui_filtertext detaches this watcher while it writes saved text back, so
	 * restoring a filter is not saved and broadcast again.
	 */
	private TextWatcher filtertextwatcher = new MTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String filter = filtertext.getText().toString();
			SettingsActivity.SetSongFilter(filter, activity);
			Actions.SendIntent("NOTIFY_FILTER_CHANGED_USER", "maxall", !filter.isEmpty(), activity);
		}
	};

	/**
	 * Order matters here: the view is inflated before connectActionBar may attach it, and every
	 * view field is bound before the _NoAnim refreshes at the end read them.
	 */
	public TitleBarVB(final Activity activity) {
		L.v("construct");
		this.activity = activity;

		/* Actionbar layout setup */
		view = activity.getLayoutInflater().inflate(R.layout.actionbar, null);

		// If songs are already fully loaded the bar is attached now; otherwise it stays detached
		// until NOTIFY_SONGLOAD_PROGRESS_CHANGED arrives with percent at 100 or more.
		if(PlayerService.getSongLoadProgress() >= 100)
			connectActionBar();
		
		// Register broadcast reciever
		{
			// Each action added here has a branch in handleBroadcast, and a branch is only reached
			// for actions listed here. The strings must match the senders' strings exactly,
			// character for character.
			IntentFilter filter = new IntentFilter();
			filter.addAction("NOTIFY_NEW_SONG_PREPARED");
			filter.addAction("DO_STARTVOICEACTIVITY");
			filter.addAction("DO_SET_FILTER_TEXT");
			filter.addAction("NOTIFY_FILTERED_SONGS_CHANGED");
			filter.addAction("NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED");
			filter.addAction("NOTIFIY_DRAWER_OPENED");
			filter.addAction("NOTIFY_DRAWER_CLOSED");
			filter.addAction("NOTIFY_SONGLOAD_PROGRESS_CHANGED");
			filter.addAction("NOTIFY_PLAYLISTS_CHANGED");
			filter.addAction("NOTIFY_ARTWORK_CHANGED");
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleBroadcast(intent);
				}
			};
			// Registered on the activity, so it stays active until close unregisters it.
			activity.registerReceiver(broadcastReceiver, filter);
		}

		// ----------------------------------------------------------------------------------------------------
		// Inflate actionbar layout
		// ----------------------------------------------------------------------------------------------------
		{
			// Load subviews by ID
			filterView = view.findViewById(R.id.rl_filtercontrol);
			titleView = view.findViewById(R.id.rl_titlebar);
			
			icon = (ImageView) view.findViewById(R.id.ab_icon);
			titleText = (TextView) view.findViewById(R.id.ab_line1);
			artistText = (TextView) view.findViewById(R.id.ab_line2);
			artistTextContainer = view.findViewById(R.id.ab_line2container);
			textContainer = view.findViewById(R.id.ab_songinfo);
			filtertext = (ClearableEditText) view.findViewById(R.id.txt_filtertext);
			toggleminmax = (ImageButton) view.findViewById(R.id.ab_toggleminmax);
			togglefilter = (ImageButton) view
					.findViewById(R.id.ab_togglefilter);
			playlist = (ImageButton) view
					.findViewById(R.id.ab_playlist);
			closefilter = (ImageButton) view.findViewById(R.id.but_closefilter);
			searchmode = (ImageButton) view.findViewById(R.id.but_searchmode);
			pager_title_strip = (PagerTitleStrip) view.findViewById(R.id.pager_title_strip);
			
			titleViewStdButtons = view.findViewById(R.id.ab_stdbuttons);

			// Hide the pager title strip
			if(pager_title_strip != null) {
				pager_title_strip.setVisibility(View.GONE);
			}
					
			// Set listeners
	
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.SendIntent("DO_TOGGLEDRAWER", activity);
				}
			});
			// The song text starts fully transparent; refreshGui_titlebar fades it to 1 once a
			// song exists, and refreshGui_titlebar_NoAnim sets it directly.
			textContainer.setAlpha(0);
			textContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions
							.SendIntent("DO_SCROLL_TO_SONG", activity);
					Helper.checkShow(Helper.HelpType.autoscroll, activity);
				}
			});
			toggleminmax.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.checkShow(Helper.HelpType.minmax, activity);
					// The tag is the Boolean written by refreshGui_minmaxbutton, true when at
					// least one album or folder is maximized. Only an explicit false requests
					// maximizing; a null tag (before the first min/max refresh) or true sends
					// max=false.
					Boolean maximized = (Boolean) toggleminmax.getTag();
					Intent intent = new Intent("DO_TOGGLEALBUMSONGVIEW");
					if (maximized != null && !maximized)
						intent.putExtra("max", true);
					else
						intent.putExtra("max", false);
					activity.sendBroadcast(intent);
				}
			});
			
			togglefilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The visibility is stored first because refreshGui_filterControlVisibility
					// reads it back from settings. On a slim screen with the drawer open the area
					// still stays hidden.
					SettingsActivity.SetSongFilterControlVisible(true, activity);
					refreshGui_filterControlVisibility();
					Helper.checkShow(Helper.HelpType.filter, activity);
				}
			});
	
			closefilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsActivity.SetSongFilterControlVisible(false, activity);
					refreshGui_filterControlVisibility();
				}
			});
			searchmode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Build dialog
					final ArrayList<DialogOption> items = new ArrayList<DialogOption>();
					final int iconSize = 40;
					final int iconPadding = 7;
					// Each label's text is later passed through Str.Lo and stored as the filter
					// mode. Changing a label therefore changes the stored mode value, not just
					// what is shown.
					items.add(new DialogOption("All", R.drawable.earth)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Genre", R.drawable.genre)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Artist", R.drawable.artist)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Album", R.drawable.album)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Title", R.drawable.title)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Year", R.drawable.year)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Folder", R.drawable.folder)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					items.add(new DialogOption("Filename", R.drawable.filename)
							.setIconSize(iconSize).setIconPadding(iconPadding));
					final DialogOptionAdapter adapter = new DialogOptionAdapter(activity, items);
					DialogBuilder mb = new DialogBuilder(activity, R.drawable.filter, null, "Select filter mode", "...only the selected field will be searched");
					mb.builder().setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int sel) {
							// sel is the row position in the adapter, which was built from items
							// in this same order, so items.get(sel) is the tapped option.
							String itemTxt = items.get(sel).getText().toString();
							SettingsActivity.SetSongFilterMode(Str.Lo(itemTxt), activity);
							Actions.SendIntent("REFRESH_FILTERED_SONGS", activity);
						}
					});
					mb.show();
				}
			});
	
			// Loads the saved filter into the field and picks the filter button icon before the
			// initial refreshes run.
			refreshGui_filtertext();
			filtertext.addTextChangedListener(filtertextwatcher);
			filtertext.setHint("Enter search filter");
			filtertext.setTextColor(activity.getResources().getColor(
					R.color.header_fg_songlist));
	
			playlist.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The return value tells which toast to show: a name means a playlist is now
					// enabled, null means playlist mode is off.
					String playlistname = PlayerService.togglePlaylist();
					
					boolean shown = Helper.checkShow(Helper.HelpType.playlistButton, v.getContext());
					// The toast appears only when checkShow returns false, so a help popup and the
					// toast are never shown for the same tap.
					if(!shown) {
						if(playlistname != null) {
							// Playlist enabled
							Toast.makeText(activity, "Playlist '" + playlistname + "' enabled", Toast.LENGTH_SHORT).show();
						} else {
							// Playlist disabled
							Toast.makeText(activity, "Playlist mode disabled", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
		}

		// Init GUI
		refreshGui_titlebar_NoAnim();
		// The initial state is set without animation so the bar does not visibly fade into place
		// on creation.
		refreshGui_filterControlVisibility_NoAnim();
		refreshGui_drawerStates_NoAnim();
		refreshGui_playlist_NoAnim();
	}

	/**
	 * Replaces the standard home icon and title with the inflated view. It can run more than once,
	 * from the constructor and from each progress broadcast at 100 or more, and each run reapplies
	 * the same view. Nothing happens if the activity has no action bar.
	 */
	private void connectActionBar() {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
	
			actionBar.setCustomView(view);
			// Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, so the custom view
			// is all that shows.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}
	}

	protected void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		if (!action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED"))
			L.v("handleBroadcast: " + action);
		if (intent.getAction().equals("NOTIFY_NEW_SONG_PREPARED")) {
			refreshGui_titlebar();
		} else if (intent.getAction().equals("DO_STARTVOICEACTIVITY")) {
			// Nothing to do
		} else if (action.equals("DO_SET_FILTER_TEXT")) {
			String text = intent.getStringExtra("text");
			// Setting the text this way runs filtertextwatcher, so a filter set by broadcast is
			// saved and announced just like typed text.
			filtertext.setText(text);
			filtertext.requestFocus();
		} else if (action.equals("NOTIFY_FILTERED_SONGS_CHANGED")) {
			refreshGui();
		} else if (action.equals("NOTIFY_ALBUMFOLDER_MINMAX_STATECHANGED")) {
			refreshGui_minmaxbutton();
		} else if (action.equals("NOTIFIY_DRAWER_OPENED")) {
			// Hide filter part if in SlimScreen mode
			refreshGui_filterControlVisibility();
			refreshGui_drawerStates();
		} else if (action.equals("NOTIFY_DRAWER_CLOSED")) {
			// Display filter part is not disabled via settings
			refreshGui_filterControlVisibility();
			refreshGui_drawerStates();
		} else if (action.equals("NOTIFY_SONGLOAD_PROGRESS_CHANGED")) {
			// A missing extra counts as 0 percent, so only an explicit value of 100 or more
			// attaches the bar.
			int percent = intent.getIntExtra("percent", 0);
			if(percent >= 100)
				connectActionBar();
		} else if (action.equals("NOTIFY_PLAYLISTS_CHANGED")) {
			refreshGui_playlist();
		} else if (action.equals("NOTIFY_ARTWORK_CHANGED")) {
			refreshGui_titlebar();
		}
	}

	/**
	 * Runs every animated refresh except the playlist button. While loading is under 100 percent
	 * it only hides the whole bar.
	 */
	public void refreshGui() {
		L.v("refreshGui");

		if(PlayerService.getSongLoadProgress() >= 100) {
			view.setVisibility(View.VISIBLE);
			refreshGui_filterControlVisibility();
			refreshGui_drawerStates();
			refreshGui_searchModeButton();
			refreshGui_filtertext();
			refreshGui_minmaxbutton();
			refreshGui_titlebar();
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only a slim screen with the drawer open hides the standard buttons; every other case shows
	 * them.
	 */
	private void refreshGui_drawerStates_NoAnim() {
		boolean drawOpened = SettingsActivity.IsDrawerOpened(activity);
		if (Settings.isSlimScreen(activity) && drawOpened) {
			// Hide views
			MObjectAnimator.fadeOutAnimator_NoAnim(titleViewStdButtons);
		} else {
			MObjectAnimator.fadeInAnimator_NoAnim(titleViewStdButtons);
		}
	}
	
	private void refreshGui_drawerStates() {
		boolean drawOpened = SettingsActivity.IsDrawerOpened(activity);
		boolean slimScreen = Settings.isSlimScreen(activity);
		// Only slim screen with the drawer open fades the buttons out; every other combination
		// fades them in.
		if (drawOpened && slimScreen) {
			// Hide views
			MObjectAnimator.fadeOutAnimator(titleViewStdButtons).start();
		} else if (drawOpened && !slimScreen) {
			MObjectAnimator.fadeInAnimator(titleViewStdButtons).start();
		} else {
			MObjectAnimator.fadeInAnimator(titleViewStdButtons).start();
		}
	}
	
	/**
	 * The title and filter areas are mutually exclusive: one is faded out whenever the other is
	 * faded in. The stored visibility is overridden to hidden on a slim screen with the drawer
	 * open, without changing the stored setting.
	 */
	void refreshGui_filterControlVisibility_NoAnim() {
		boolean visible = SettingsActivity
				.IsSongFilterControlVisible(activity);

		if (Settings.isSlimScreen(activity)
				&& SettingsActivity.IsDrawerOpened(activity))
			visible = false;
		if (visible) {
			MObjectAnimator.fadeOutAnimator_NoAnim(titleView);
			MObjectAnimator.fadeInAnimator_NoAnim(filterView);
		} else {
			MObjectAnimator.fadeOutAnimator_NoAnim(filterView);
			MObjectAnimator.fadeInAnimator_NoAnim(titleView);
		}
	}

	void refreshGui_filterControlVisibility() {
		boolean visible = SettingsActivity
				.IsSongFilterControlVisible(activity);

		if (Settings.isSlimScreen(activity)
				&& SettingsActivity.IsDrawerOpened(activity))
			visible = false;

		// A fade starts only when filterView's current visibility differs from the target, so
		// repeated calls do not restart it. A filter view left INVISIBLE matches neither branch,
		// and nothing happens.
		if (visible && filterView.getVisibility() == View.GONE) {
			MAnimatorSet as = new MAnimatorSet();
			as.add(MObjectAnimator.fadeOutAnimator(titleView));
			as.add(MObjectAnimator.fadeInAnimator(filterView));
			as.addListener(new MAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});
			as.startSequence();
		} else if (!visible && filterView.getVisibility() == View.VISIBLE) {
			MAnimatorSet as = new MAnimatorSet();
			as.add(MObjectAnimator.fadeOutAnimator(filterView));
			as.add(MObjectAnimator.fadeInAnimator(titleView));
			as.addListener(new MAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The keyboard is dismissed only after the filter area has faded out, using
					// the field's window token.
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(filtertext.getWindowToken(), 0);
				}
			});
			as.startSequence();
		}
	}

	void refreshGui_searchModeButton() {
		SettingsActivity.FilterMode filterMode = SettingsActivity.GetSongFilterMode(activity);
		// The button shows the grey variant of the stored mode's icon.
		searchmode.setImageResource(filterMode.icon.getGrey());
	}

	void refreshGui_filtertext() {
		L.v("refreshGui_filtertext");
		String savedFilter = SettingsActivity.GetSongFilter(activity, false);
		String currentFilter = filtertext.getText().toString();
		// The current text is trimmed before comparing, so a field reading "rock " with "rock"
		// saved is left as typed. Without the watcher removal, setText would save and broadcast
		// the same filter again.
		if (!currentFilter.trim().equals(savedFilter)) {
			filtertext.removeTextChangedListener(filtertextwatcher);
			filtertext.setText(savedFilter);
			filtertext.addTextChangedListener(filtertextwatcher);
		}
		// The orange icon marks an active filter even while the filter area is hidden; an empty
		// saved filter shows the plain icon.
		if(savedFilter.isEmpty()) {
			togglefilter.setImageResource(R.drawable.filter);
		} else {
			togglefilter.setImageResource(R.drawable.filter_orange);
		}
	}

	void refreshGui_minmaxbutton() {
		L.v("refreshGui_minmaxbutton");
		boolean atleastOneAlbumMaximized = false;
		// Folder view counts maximized folders and album view counts maximized albums. Either
		// count above zero turns the button into "minimize".
		boolean isFolderView = SettingsActivity.IsFolderView(activity);
		if (isFolderView)
			atleastOneAlbumMaximized = PlayerService
					.getMaximizedFolderCount() > 0;
		else
			atleastOneAlbumMaximized = PlayerService.getMaximizedAlbumCount() > 0;
		if (atleastOneAlbumMaximized) {
			toggleminmax.setImageResource(R.drawable.minimize);
			// This tag is what the toggleminmax click listener reads to decide the next request.
			toggleminmax.setTag(true);
		} else {
			toggleminmax.setImageResource(R.drawable.maximize);
			toggleminmax.setTag(false);
		}
	}

	public void refreshGui_titlebar() {
		L.v("refreshGui_titlebar");
		// Only the fields whose text differs from the current song are faded. The new text is set
		// inside the Runnable handed to fadeOutInAnimator rather than directly.
		final Song song = PlayerService.getSong();
		if (song != null) {
			if (!artistText.getText().equals(song.getArtist().getName())) {
				textContainer.animate().alpha(1);
				MObjectAnimator.fadeOutInAnimator(artistTextContainer,  new Runnable() {
					
					@Override
					public void run() {
						artistText.setText(song.getArtist().getName());
					}
				}, null).startSequence();
			}
			if (!titleText.getText().equals(song.getTitle())) {				
				textContainer.animate().alpha(1);
				MObjectAnimator.fadeOutInAnimator(titleText,  new Runnable() {
					
					@Override
					public void run() {
						titleText.setText(song.getTitle());
					}
				}, null).startSequence();
			}
			// The icon's tag holds the last artwork URI and decides the case. Both set and
			// different swaps in the new bitmap; only the new one set loads it; only the old one
			// set falls back to the launcher icon; both null or equal leaves the icon untouched.
			Uri newUri = PlayerService.getAlbumArtUri_(song.getAlbum());
			Uri oldUri = (Uri) icon.getTag();
			// The tag is updated before any fade starts, so a second call during the fade sees the
			// new URI and does not queue another swap.
			icon.setTag(newUri);
			if(newUri != null && oldUri != null) {
				if(!newUri.equals(oldUri)) {
					MObjectAnimator.fadeOutInAnimator(icon,  new Runnable() {
						
						@Override
						public void run() {
							Bitmap bitmap = PlayerService.getAlbumArtBitmap(song.getAlbum(), true);
							icon.setImageBitmap(bitmap);
							// Artwork fills the icon with padding 0, while the launcher fallback
							// uses padding 5.
							icon.setPadding(0, 0, 0, 0);
						}
					}, null).startSequence();
				}
			} else if (newUri != null && oldUri == null) { 
				MObjectAnimator.fadeOutInAnimator(icon,  new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = PlayerService.getAlbumArtBitmap(song.getAlbum(), true);
						icon.setImageBitmap(bitmap);
						icon.setPadding(0, 0, 0, 0);
					}
				}, null).startSequence();
			} else if (newUri == null && oldUri != null) {
				// Artwork should be removed
				MObjectAnimator.fadeOutInAnimator(icon,  new Runnable() {
					
					@Override
					public void run() {
						int defaultArt = R.drawable.ic_launcher;
						icon.setImageResource(defaultArt);
						icon.setPadding(5, 5, 5, 5);
					}
				}, null).startSequence();
			}
		} else {
			// With no song the text is cleared instantly and padding reset, but the icon image and
			// its tag stay as they were. Unlike the _NoAnim version, textContainer's alpha is not
			// changed.
			L.v("refreshGui_titlebar: no song");
			titleText.setText("");
			artistText.setText("");
			icon.setPadding(5, 5, 5, 5);
		}
	}
	
	/**
	 * Makes the same decisions as refreshGui_titlebar but applies them directly.
	 * fadeInAnimator_NoAnim marks each changed view as shown at once.
	 */
	public void refreshGui_titlebar_NoAnim() {
		L.v("refreshGui_titlebar_NoAnim");
		Song song = PlayerService.getSong();
		if (song != null) {
			textContainer.setAlpha(1);
			if (!artistText.getText().equals(song.getArtist().getName())) {
				artistText.setText(song.getArtist().getName());
				MObjectAnimator.fadeInAnimator_NoAnim(artistTextContainer);
			}
			if (!titleText.getText().equals(song.getTitle())) {
				titleText.setText(song.getTitle());
				MObjectAnimator.fadeInAnimator_NoAnim(titleText);
			}
			Uri newUri = PlayerService.getAlbumArtUri_(song.getAlbum());
			Uri oldUri = (Uri) icon.getTag();
			icon.setTag(newUri);
			if(newUri != null && oldUri != null) {
				if(!newUri.equals(oldUri)) {
					Bitmap bitmap = PlayerService.getAlbumArtBitmap(song.getAlbum(), true);
					icon.setImageBitmap(bitmap);
					icon.setPadding(0, 0, 0, 0);
					MObjectAnimator.fadeInAnimator_NoAnim(icon);
				}
			} else if (newUri != null && oldUri == null) { 
				Bitmap bitmap = PlayerService.getAlbumArtBitmap(song.getAlbum(), true);
				icon.setImageBitmap(bitmap);
				icon.setPadding(0, 0, 0, 0);
				MObjectAnimator.fadeInAnimator_NoAnim(icon);
			} else if (newUri == null && oldUri != null) {
				// Artwork should be removed
				int defaultArt = R.drawable.ic_launcher;
				icon.setImageResource(defaultArt);
				icon.setPadding(5, 5, 5, 5);
				MObjectAnimator.fadeInAnimator_NoAnim(icon);
			}
		} else {
			// Hides the song text area again when there is no song.
			textContainer.setAlpha(0);
			titleText.setText("");
			artistText.setText("");
			icon.setPadding(5, 5, 5, 5);
		}
	}

	/**
	 * A non-empty current playlist shows the orange icon; an empty one hides the button. With no
	 * current playlist, a non-empty last playlist shows the plain icon, and otherwise the button
	 * is hidden.
	 */
	private void refreshGui_playlist() {
		List<Song> currentPlaylist = PlayerService.getCurrentPlaylist();
		if(currentPlaylist != null) {
			if(!currentPlaylist.isEmpty()) {
				playlist.setImageResource(R.drawable.playlist_orange);
				MObjectAnimator.fadeInAnimator(playlist).start();
			} else {
				MObjectAnimator.fadeOutAnimator(playlist).start();
			}
		} else {
			List<Song> lastPlaylist = PlayerService.getLastPlaylist();
			if(lastPlaylist != null && lastPlaylist.size() > 0) {
				playlist.setImageResource(R.drawable.playlist);
				MObjectAnimator.fadeInAnimator(playlist).start();
			} else {
				MObjectAnimator.fadeOutAnimator(playlist).start();
			}
		}
	}
	
	/**
	 * The same four cases as refreshGui_playlist, applied without animation; size() > 0 is the
	 * same test as !isEmpty().
	 */
	private void refreshGui_playlist_NoAnim() {
		List<Song> currentPlaylist = PlayerService.getCurrentPlaylist();
		if(currentPlaylist != null) {
			if(currentPlaylist.size() > 0) {
				playlist.setImageResource(R.drawable.playlist_orange);
				MObjectAnimator.fadeInAnimator_NoAnim(playlist);
			} else {
				MObjectAnimator.fadeOutAnimator_NoAnim(playlist);
			}
		} else {
			List<Song> lastPlaylist = PlayerService.getLastPlaylist();
			if(lastPlaylist != null && lastPlaylist.size() > 0) {
				playlist.setImageResource(R.drawable.playlist);
				MObjectAnimator.fadeInAnimator_NoAnim(playlist);
			} else {
				MObjectAnimator.fadeOutAnimator_NoAnim(playlist);
			}
		}
	}
	
	/**
	 * While the filter area is not GONE, each call flips searchmode between VISIBLE and INVISIBLE;
	 * a GONE button also becomes VISIBLE. The tag ends true only when a flip happened.
	 */
	void blinkFilterControl_old() {
		searchmode.setTag(false);
		if (filterView.getVisibility() != View.GONE) {
			boolean actualVis = (searchmode.getVisibility() == View.VISIBLE) ? true
					: false;
			if (actualVis)
				searchmode.setVisibility(View.INVISIBLE);
			else
				searchmode.setVisibility(View.VISIBLE);
			searchmode.setTag(true);
		}
	}

	/**
	 * Call this once per instance; unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is no longer registered.
	 */
	public void close() {
		activity.unregisterReceiver(broadcastReceiver);
	}

}
