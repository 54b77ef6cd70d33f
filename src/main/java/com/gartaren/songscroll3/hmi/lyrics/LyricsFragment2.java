/*
 * Shows, edits and times the lyrics of the song the player is currently playing. A static SongData
 * holds the current Song, its LyricsAdapter and an unsaved-changes flag, so it outlives each stop
 * and start of the fragment. onStart builds a fresh LyricsVB2 and reconnects the adapter to it,
 * and onStop disconnects the adapter and drops the LyricsVB2. A non-null mLyricsVB marks that the
 * fragment is in control: broadcasts, clicks and download replies are ignored while it is null.
 * refreshGui derives the visible mode and menu states from SongData and the stored edit-state
 * setting, and it runs after most changes. The file menu loads and saves lyrics through SongIO and
 * exchanges them with a server over HTTP.
 */
package com.gartaren.songscroll3.hmi.lyrics;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.SongIO;
import com.gartaren.songscroll3.common.TextSizeDialog;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.main.MainActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.tools.net.ASyncHttpRequest;
import com.gartaren.songscroll3.tools.net.DownloadRsp;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class LyricsFragment2 extends Fragment implements View.OnClickListener, TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextSizeDialog.TextSizeDialogObserver  {
	/**
	 * The single current song's data, shared by every instance of this fragment. It stays null
	 * until a song is prepared while a fragment is started, and handleSongStarted releases and
	 * replaces it whenever the playing Song object changes.
	 */
	public static  SongData sSongData = null;
	private BroadcastReceiver mBroadcastReceiver;

	//UI Stuff
	private LyricsVB2 mLyricsVB;

	public static boolean UnsavedLyrics = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v("onCreateView");
		// Only inflates the layout, without attaching it; LyricsVB2 is created against this
		// fragment later, in onStart.
		return inflater.inflate(R.layout.lyrics_fragment,container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		v("onCreate");
		super.onCreate(savedInstanceState);

		//Register to be notified when song changes
		IntentFilter filter = new IntentFilter();
		// The receiver lives from onCreate to onDestroy, so these actions can also arrive while
		// the fragment is stopped; handleBroadcast checks mLyricsVB to tell the two cases apart.
		filter.addAction("NOTIFY_NEW_SONG_PREPARED");
		filter.addAction("NOTIFY_SONG_PROGRESS_CHANGED");

		//Request listeners
		filter.addAction("DO_OPEN_LYRICS_TEXTSIZE_CONTROL");
		filter.addAction("DO_DELETE_LYRICS");
		filter.addAction("DO_DELETE_LYRICTIMING");
		filter.addAction("NOTIFY_VISIBLE_FRAGMENT_CHANGED");

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(intent);
			}
		};

		// Registered on the activity, so onDestroy must unregister it from that same activity to
		// keep the receiver from outliving the fragment.
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		v("onDestroy");
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;;
	}


	/**
	 * Set when a text-size request arrives while the fragment is stopped, so that the next onStart
	 * can carry out the request instead of dropping it.
	 */
	private boolean mOpenTextSizeOnNextStart = false;

	@Override
	public void onStart() {
		v("onStart");
		super.onStart();

		boolean lyricsExist = false;

		// A new binder is made on each start; from here until onStop its non-null value is what
		// lets handlers act.
		mLyricsVB = new LyricsVB2(this);

		if(sSongData!=null){
			v("onStart: Song found. Connecting lyrics");
			// The static adapter is bound to this start's views before the song check, so
			// handleSongStarted and refreshGui work on live views.
			sSongData.connect(mLyricsVB);
			Song song = PlayerService.getSong();
			// Reference comparison: if the player moved to another Song object while this fragment
			// was stopped, the old SongData is swapped out here.
			if(sSongData.getSong()!=song) {
				v("onStart: song has changed");
				handleSongStarted(song);
			}
			// Read after the possible swap, so it describes the lyrics of the song now playing.
			lyricsExist = sSongData.getLyricsAdapter().lyricsExist();
		}else{
			v("onStart: no song");
		}

		//Text size control has been requested
		if(mOpenTextSizeOnNextStart == true){

			//Force UI to lyrics fragment on text size request
			((MainActivity)getActivity()).setFragment(1,0);

			// The dialog opens only when there are lyrics, and it switches to list mode first. The
			// flag is cleared in both branches, so a refused request is not retried on later
			// starts.
			if(lyricsExist == true){
				SettingsActivity.SetLyricsInEditState(false, getActivity());
				TextSizeDialog dlg = new TextSizeDialog(getActivity(),this);
				dlg.show();
				mOpenTextSizeOnNextStart = false;
			}else{
				Actions.SendToast("Cannot change lyric text size. No lyrics exist", getActivity());
			}
			mOpenTextSizeOnNextStart = false;
		}

		// With no SongData this shows the nosong view; otherwise it picks list or edit mode.
		refreshGui();
	}

	@Override
	public void onStop() {
		v("onStop");
		super.onStop();

		if(sSongData != null){
			v("onStop: Song found. Disconnecting lyrics");

			// Pending text in the edit box is copied into the adapter before the views are
			// unbound; without this the typed edits would be lost.
			if(SettingsActivity.IsLyricsInEditState(getActivity())==true){
				sSongData.getLyricsAdapter().updateFromEditText();
			}

			sSongData.disconnect();
		}

		// From here on the fragment is not in control, so broadcasts and clicks are ignored until
		// the next onStart.
		mLyricsVB = null;
	}



	@Override
	public void onResume() {
		v("onResume");
		super.onResume();
		// Refreshes again on resume so the menu and mode reflect settings that may have changed
		// while the fragment was paused.
		refreshGui();
	}


	@Override
	public void onPause() {
		v("onPause");
		super.onPause();
	}

	/**
	 * Routes receiver intents. While started it acts on each action. While stopped it only
	 * remembers a text-size request, silently drops progress ticks and logs everything else.
	 */
	protected void handleBroadcast(Intent intent){
		String action = intent.getAction();

		// Only act while this fragment has control

		if(mLyricsVB != null){ // This fragment has control

			if (action.equals("NOTIFY_NEW_SONG_PREPARED")) {
				Song song = PlayerService.getSong();
				Assert.assertNotNull(song);

				if(song != null )
					handleSongStarted(song);
			} else if (action.equals("NOTIFY_SONG_PROGRESS_CHANGED")) {
				// A missing progress extra counts as 0; the value is passed through the static
				// handleTick to the adapter.
				handleTick(intent.getIntExtra("progress",0));
			} else if (action.equals("DO_OPEN_LYRICS_TEXTSIZE_CONTROL")) {
				TextSizeDialog dlg = new TextSizeDialog(getActivity(),this);
				dlg.show();
			} else if (action.equals("DO_DELETE_LYRICS")) {
				if(sSongData != null){
					sSongData.deleteLyrics();
				}
			} else if (action.equals("DO_DELETE_LYRICTIMING")) {
			} else if (action.equals("NOTIFY_VISIBLE_FRAGMENT_CHANGED")) {
				refreshGui();
			}
		}else{
			if (action.equals("DO_OPEN_LYRICS_TEXTSIZE_CONTROL")) {
				// Deferred: the next onStart switches the activity to this fragment and opens the
				// dialog there.
				mOpenTextSizeOnNextStart = true;
			} else if (action.equals("NOTIFY_SONG_PROGRESS_CHANGED")) {
				// ignore
			} else {
				v("handleBroadcast: mLyricsVB null. ignoring");
			}
		}
	}

	/**
	 * Does nothing unless the fragment is started. When the Song differs by reference, it releases
	 * the old SongData and builds a new one, whose constructor loads the song's lyrics file. With
	 * zero lines loaded, it defaults to edit mode.
	 */
	public  void handleSongStarted(Song song){
		// Don't do anything unless you're connected
		if(mLyricsVB!=null) {

			Assert.assertNotNull(song);
			v("handleSongStarted: " + song.getPath());

			// The same Song object means the lyrics already loaded still belong to it, so they are
			// kept as they are.
			if (sSongData != null && sSongData.getSong() == song) {  // Same song
				v("handleSongStarted: Same song. Do nothing");

			} else {  // new song
				v("handleSongStarted: Song new/changed");

				//Free previous lyrics
				if (sSongData != null) {
					v("handleSongStarted: Song Found. Freeing lyrics");
					// The old adapter is released before the reference is dropped, so it cannot
					// stay tied to views that the new SongData will also bind.
					sSongData.release();
					sSongData = null;
				}

				v("handleSongStarted: Creating lyrics");
				// Binds to the current LyricsVB2 views; mLyricsVB is non-null here because of the
				// guard above.
				sSongData = new SongData(song, mLyricsVB.lv_lyrics_list, mLyricsVB.txt_lyrics_edit);  //Create new lyrics

				//If no lyrics exist default to edit mode
				SettingsActivity.SetLyricsInEditState(sSongData.getLyricsAdapter().getCount() == 0, getActivity());
			}

			Assert.assertNotNull(sSongData);
			refreshGui();
		}
	}

	/**
	 * Expects mLyricsVB to be set. For example, a song with no lyrics forces the edit-state
	 * setting to true and shows editnolyrics, whatever the setting was before; with lyrics, the
	 * stored setting chooses between edit and list.
	 */
	void refreshGui(){
		if(sSongData !=null) {
			mLyricsVB.hideMenus();

			boolean lyricsExist = sSongData.getLyricsAdapter().lyricsExist();

			// Make sure that the gui state is valid
			if(lyricsExist==false){
				//There are no lyrics so default to inedit mode
				SettingsActivity.SetLyricsInEditState(true, getActivity());
				mLyricsVB.setVisibility(LyricsVB2.Visability.editnolyrics);
			} else if(SettingsActivity.IsLyricsInEditState(getActivity())){
				mLyricsVB.setVisibility(LyricsVB2.Visability.edit);
			}else{
				mLyricsVB.setVisibility(LyricsVB2.Visability.list);
			}

			//Update gui controls to valid states
			//Handle file menu
			mLyricsVB.but_file_mnu_opensd.setEnabled(sSongData.getSong().fileExists());
			mLyricsVB.but_file_mnu_savesd.setEnabled(sSongData.getLyricsAdapter().lyricsExist() );
			mLyricsVB.but_file_mnu_uploaddb.setEnabled(sSongData.getLyricsAdapter().lyricsExist() );
			//Mark the file menu when there are unsaved changes
			String s = sSongData.hasUnsavedChanges() ? "File*": "File";
			// The asterisk marks unsaved changes, and it is recomputed on each refresh, including
			// after each keystroke through afterTextChanged.
			mLyricsVB.but_lyrics_mnu_file.setText(s);
		}else{
            mLyricsVB.setVisibility(LyricsVB2.Visability.nosong);
		}
	}


	/**
	 * Static, so it can be called without an instance; it does nothing until a SongData exists.
	 */
	public static void handleTick(int currentPosition) {
		if(sSongData != null){
			// Objects have been created
			sSongData.getLyricsAdapter().handleTick(currentPosition);
		}
	}

	//The user has pressed a button requesting somthing.  This method
	//will decide wether to except the request, and what to do with it

	@Override
	public void onClick(View v) {
		// Only act while this fragment has control
		if(mLyricsVB != null){ // This fragment has control
			// Only the two menu toggle buttons keep their menus open; after any other button, both
			// menus are hidden at the end.
			boolean leaveOpen = false;

			if(sSongData != null){
				Song song = PlayerService.getSong();
				// Checks that the SongData still belongs to the song the player reports.
				Assert.assertTrue(sSongData.getSong()==song);
			}

			// Take over any edits from the edittext box
			if(SettingsActivity.IsLyricsInEditState(getActivity())){
				// Typed edits are moved into the adapter first, so every action below works on the
				// current text.
				sSongData.getLyricsAdapter().updateFromEditText();
			}

			if (v == mLyricsVB.but_lyrics_mnu_file) {
				// Toggles the file menu and always closes the edit menu, so at most one of the two
				// menus is open at a time.
				int visibility = mLyricsVB.rl_lyrics_menu_file.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
				mLyricsVB.rl_lyrics_menu_file.setVisibility(visibility);
				mLyricsVB.rl_lyrics_menu_edit.setVisibility(View.GONE);
				leaveOpen = true;

			} else if (v == mLyricsVB.but_lyrics_mnu_edit) {
				int visibility = mLyricsVB.rl_lyrics_menu_edit.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
				mLyricsVB.rl_lyrics_menu_edit.setVisibility(visibility);
				mLyricsVB.rl_lyrics_menu_file.setVisibility(View.GONE);
				leaveOpen = true;

			} else if (v == mLyricsVB.but_list_mode) {
				// Switches to list mode by rebuilding the adapter's lines from the edit box before
				// the list is shown.
				SettingsActivity.SetLyricsInEditState(false, getActivity());
				sSongData.getLyricsAdapter().updateFromEditText();
				refreshGui();
			} else if (v == mLyricsVB.but_edit_mode) {
				SettingsActivity.SetLyricsInEditState(true, getActivity());
				// The reverse of list mode: the edit box is filled from the list's lines before
				// the edit view is shown.
				sSongData.getLyricsAdapter().updateFromListView();
				refreshGui();
			} else if (v == mLyricsVB.but_file_mnu_searchgoogle) {
				String query = sSongData.getSong().getArtist() + " " + sSongData.getSong().getTitle() + " lyrics";
				// Worked example: artist "A & B" and title "Song" give "A & B Song lyrics", then
				// "A   B Song lyrics", which the loop collapses to "A B Song lyrics", which
				// becomes "A+B+Song+lyrics".
				query = query.replace("&", " ");
				while (query.contains("  "))
					query = query.replace("  ", " ");
				query = query.replaceAll(" ", "+");
				String url = "http://www.google.com/search?q=" + query;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// Opened with ACTION_VIEW, so any app that handles the URL, such as a browser,
				// shows the search.
				startActivity(i);
			} else if (v == mLyricsVB.but_edit_mnu_paste) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = clipboard.getPrimaryClip();
				// A link or intent item holds no text
				if (clip != null && clip.getItemAt(0).getText() != null) {
					ClipData.Item item = clip.getItemAt(0);
					String paste = item.getText().toString();
					// Passing true marks clipboard text as unsaved, unlike downloaded lyrics.
					sSongData.pasteLyrics(paste, true);
				} else {
					toast("Cannot paste lyrics. No text in clipboard");
				}
			} else if (v == mLyricsVB.but_edit_mnu_cleartiming) {
				// The dialog cannot be cancelled by tapping outside it; only Yes clears the
				// timing.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Clear lyric timing info");
				builder.setMessage("Are you sure?");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marks unsaved changes only if the adapter reports that some timing was
						// actually removed.
						sSongData.clearTiming();
						refreshGui();
						dialog.cancel();
					}
				});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

			} else if (v == mLyricsVB.but_edit_mnu_clearall) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Delete song lyrics?");
				builder.setMessage("Are you sure?");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// This also deletes the lyrics file, not just the lines on screen.
						sSongData.deleteLyrics();
						refreshGui();
						dialog.cancel();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

			} else if (v == mLyricsVB.but_file_mnu_savesd) {
				// Asks before overwriting only when Song.fileExists is true; otherwise it saves at
				// once.
				if (sSongData.getSong().fileExists()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Save lyrics");
					builder.setMessage("Overwrite existing lyrics file?");
					builder.setCancelable(false);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SongIO.Result r = sSongData.saveLyrics();
							// An empty message means a silent save; a non-empty one, including the
							// no-lyrics refusal, is shown as a toast.
							if (!r.Message.isEmpty())
								toast(r.Message);
							refreshGui();
							dialog.cancel();
						}

					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					SongIO.Result r = sSongData.saveLyrics();
					if (!r.Message.isEmpty()) toast(r.Message);
					refreshGui();
				}
			} else if (v == mLyricsVB.but_lyrics_back5sec) {
				// Broadcasts a DO_REWIND action with a 5000 ms extra instead of calling the player
				// directly.
				Intent intent = new Intent("DO_REWIND");
				intent.putExtra("ms", 5000);
				getActivity().sendBroadcast(intent);
			} else if (v == mLyricsVB.but_file_mnu_searchdb) {
				// A download replaces the current lyrics, so unsaved edits need confirmation
				// first.
				if (sSongData.hasUnsavedChanges()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Download lyrics");
					builder.setMessage("Your lyrics have unsaved changes. Continue?");
					builder.setCancelable(false);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							download();
							dialog.cancel();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();}});
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					download();
				}
			} else if (v == mLyricsVB.but_file_mnu_uploaddb) {
				upload();
			} else if (v == mLyricsVB.but_file_mnu_opensd) {
				// Reloading from the file discards current edits, so it asks first when there are
				// unsaved changes.
				if (sSongData.hasUnsavedChanges()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Open lyrics from SD");
					builder.setMessage("Your lyrics have unsaved changes. Continue?");
					builder.setCancelable(false);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sSongData.openLyrics();
							refreshGui();
							dialog.cancel();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();}});

					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					sSongData.openLyrics();
					refreshGui();
				}
			}
			if(leaveOpen == false)
				mLyricsVB.hideMenus();
		}
	}

	//-------------------------------------
	// Start EditText handlers
	//-------------------------------------

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		//Called after the text has been changed
		if(sSongData != null) {
			// Every text change marks the lyrics unsaved and refreshes the view, which makes
			// "File*" appear as the user types.
			sSongData.setLyricsChanged();
			refreshGui();
		}
	}

	//-------------------------------------
	// End EditText handlers
	//-------------------------------------


	//-------------------------------------
	// Start listview handlers
	//-------------------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll events are forwarded to the adapter only once a SongData exists.
		if(sSongData != null)
			sSongData.getLyricsAdapter().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(sSongData != null)
			sSongData.getLyricsAdapter().onScrollStateChanged(view,scrollState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Taps on lines act only while the player is playing; each accepted tap marks the lyrics
		// changed.
		if(sSongData != null && PlayerService.IsPlaying()){
			sSongData.getLyricsAdapter().onItemClick(parent, view, index, id);
			sSongData.setLyricsChanged();
			refreshGui();
		}
	}
	//-------------------------------------
	// End listview handlers
	//-------------------------------------


	public static class SongData{
		/**
		 * The Song identifies these lyrics by reference, the adapter holds their lines, and the
		 * flag tracks edits not yet saved to the lyrics file.
		 */
		private Song mSong = null;
		private LyricsAdapter mLyricsAdapter = null;
		private boolean mHasUnsavedChanges = false;

		/**
		 * Binds the new adapter to the given views first and then loads the song's lyrics file
		 * into it.
		 */
		public SongData(Song song, ListView lyricsList, EditText editLyrics){
			mSong = song;
			// The application context, because the static sSongData outlives this fragment's activity
			mLyricsAdapter = new LyricsAdapter(lyricsList.getContext().getApplicationContext());
			mLyricsAdapter.connect(lyricsList,editLyrics);
			openLyrics();
		}
		/**
		 * Rebinds the existing adapter, and the lines it holds, to another start's views.
		 */
		public void connect(LyricsVB2 vb){
			mLyricsAdapter.connect(vb.lv_lyrics_list, vb.txt_lyrics_edit);
		}
		public void disconnect(){
			mLyricsAdapter.disconnect();
		}
		public Song getSong(){ return mSong;}
		/**
		 * Clears the adapter with an empty paste, deletes the lyrics file, and refreshes the
		 * song's data so its lyrics state is updated.
		 */
		public void deleteLyrics(){
			mLyricsAdapter.pasteLyrics("");

			// Delete the lyrics file
			SongIO.DeleteSongScrollFile(mSong.getLyricFilename(),mLyricsAdapter.getContext());

			//Refresh song infor
			mSong.refreshSecondaryData();
			// With both the adapter and the file emptied, nothing is left unsaved.
			mHasUnsavedChanges = false;
		}
		public void release(){ mLyricsAdapter.release();}
		public LyricsAdapter getLyricsAdapter(){ return mLyricsAdapter;}
		/**
		 * A failed load, such as a missing file, leaves the adapter empty. In both cases the
		 * unsaved flag is reset, since the adapter now matches the file. Callers in this file
		 * ignore the returned Result.
		 */
		public SongIO.Result openLyrics(){
			SongIO.Result r = SongIO.LoadLyricsFromFile(mSong.getLyricFilename());
			if(r.OK){
				// On success the Result's Data is treated as the whole lyrics text.
				mLyricsAdapter.pasteLyrics((String)r.Data);
			}else{
				mLyricsAdapter.clear();
			}
			mHasUnsavedChanges = false;
			return r;
		}
		public SongIO.Result saveLyrics(){
			//Update the lyrics data
			String dump = mLyricsAdapter.getLyricDump();
			SongIO.Result r;

			// A dump that is empty or only whitespace is not written; in that case the returned
			// Result carries only a message and the unsaved flag is left as it was.
			if(dump.trim().isEmpty() == false) {

				//Save lyrics
				r = SongIO.SaveLyricsToFile(mSong.getLyricFilename(), dump);

				//Refresh song infor (has lyrics)
				mSong.refreshSecondaryData();
				mHasUnsavedChanges = false;
			}else{
				r = new SongIO.Result();
				r.Message = "Cannot save lyrics. No lyrics exist";
			}

			return r;
		}
		public void setLyricsChanged(){
			mHasUnsavedChanges = true;
		}
		public boolean hasUnsavedChanges(){
			return  mHasUnsavedChanges;
		}
		/**
		 * The caller chooses the flag: clipboard pastes pass true, while downloads and the
		 * download selector pass false.
		 */
		public void pasteLyrics(String paste, boolean setChanged){
			mLyricsAdapter.pasteLyrics(paste);
			mHasUnsavedChanges = setChanged;
		}

		public void clearTiming(){
			boolean changeOcurred = mLyricsAdapter.clearTiming();
			// The OR keeps an earlier true, so clearing nothing never hides edits made before.
			mHasUnsavedChanges |= changeOcurred;
		}

		/**
		 * True only when the adapter has lyrics and there are unsaved edits.
		 */
		public boolean lyricsExistAndHaveChanged(){
			return  mLyricsAdapter.lyricsExist() && mHasUnsavedChanges;
		}
    }



	@Override
	//TextSizeDialogObserver
	public void handleTextSizeChanged(boolean bigger) {
		v("handleTextSizeRequest: " + (bigger ? "bigger" : "smaller"));
		// The setting is stored first, so the loop below reads back the new size.
		SettingsActivity.SetLyricListTextSize(bigger, getActivity());


		//Apply the new size to the visible rows
		for(int i= 0; i < mLyricsVB.lv_lyrics_list.getChildCount(); i++) {
			// Only rows that currently exist are resized, in pixels; each child of the list is
			// cast to TextView.
			TextView tv = (TextView) mLyricsVB.lv_lyrics_list.getChildAt(i);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,SettingsActivity.GetLyricListTextSize(getActivity()));
		}
	}

	/**
	 * Refuses when there is no song or the dump is blank, and also when the lyrics are partly
	 * timed. For example, 6 timed and 4 untimed lines are refused, while 10 timed or 10 untimed
	 * lines are posted. Lines in any other TimingState count toward neither total.
	 */
	private void upload(){
		v("upload");
		if(sSongData == null){
			toast("Cannot upload lyrics. No song selected");

		}else{

			//Get the lyrics dump
			String dump = sSongData.getLyricsAdapter().getLyricDump();

			if(!dump.trim().isEmpty()){

				int lineswithtiming = 0;
				int lineswithnotiming = 0;

				for(int i=0; i<sSongData.getLyricsAdapter().getCount(); i++){
					LyricLine line = sSongData.getLyricsAdapter().getItem(i);
					if(line.hasTiming() == LyricLine.TimingState.timing){
						lineswithtiming++;
					}else if(line.hasTiming() == LyricLine.TimingState.notiming){
						lineswithnotiming++;
					}
				}

				if(lineswithtiming > 0 && lineswithnotiming > 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Upload lyrics");
					builder.setMessage("Song Scroll has detected this lyric is only PARTIALLY timified. Please complete timifying the lyrics before uploading.");
					builder.setCancelable(true);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}else{

					//Get the server url
					String server = SettingsActivity.GetServerUrl(getActivity());
					// The target URL is built by the Song from the configured server address.
					String codedUrl = sSongData.getSong().getCodedUrl(server);
					v("upload: codedUrl=" + codedUrl);

					ASyncHttpRequest httpReq = new ASyncHttpRequest() {
						@Override
						public void onHttpRspRcvd(Result result) {
							v("upload: onHttpRspRcvd");
							super.onHttpRspRcvd(result);


							if (result.OK()) {
								// The non-greedy group with DOTALL takes the text of the first
								// serverRsp element, even if it spans several lines.
								Pattern pattern = Pattern.compile("<serverRsp>(.*?)</serverRsp>", Pattern.DOTALL);
								Matcher matcher = pattern.matcher(result.Content);

								if (matcher.find()) {
									String rspMsg = matcher.group(1);
									toast(rspMsg);
								} else {
									toast("Failed to parse response");
								}
							} else {
								e(result.toString());
								toast(result.toHumanString());
							}
						}
					};

					//Get the android id
					String androidId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

					// The body is built by concatenation. The dump is escaped with & first so the
					// entities added next are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
					String xml="";

					//Add root item
					xml += "<upload>";

					//Add android id
					xml += "<androidId>" + androidId + "</androidId>";

					//Add lyrics
					xml += "<songscrolllyrics>" + dump.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</songscrolllyrics>";

					//Close root
					xml += "</upload>";

					// Posts asynchronously with the configured timeout; the result arrives in
					// onHttpRspRcvd above.
					httpReq.post(codedUrl, xml, SettingsActivity.GetNetworkTimeout(getActivity()));
				}

			}else{
				toast("Cannot upload lyrics. No lyrics exist");
			}
		}
	}

	/**
	 * Requests lyrics for the current song from the configured server. A null coded URL is
	 * reported without sending anything.
	 */
	void download(){
		v("download");

		//Get the server url
		String server = SettingsActivity.GetServerUrl(getActivity());
		String codedUrl = sSongData.getSong().getCodedUrl(server);
		if(codedUrl!=null){
			v("download: url=" + codedUrl);

			// Create http request object
			ASyncHttpRequest httpReq = new ASyncHttpRequest(){
				@Override
				public void onHttpRspRcvd(Result result) {
					v("download: onHttpRspRcvd");
					super.onHttpRspRcvd(result);

					// Only act while this fragment has control
					if(mLyricsVB == null)
						return;

					// A failed request is logged in full, and a readable version is shown as a
					// toast.
					if(result.OK()){

						// Parse data
						DownloadRsp rsp = DownloadRsp.Create(result.Content);

						if(rsp!=null){
							toast(rsp.ServerRsp);

							// One match is pasted as saved, not as unsaved edits, and shown in
							// list mode. Several matches open the selector. With no matches, only
							// the server's message toast appears.
							if(rsp.Songs.size() == 1){
								sSongData.pasteLyrics(rsp.Songs.get(0).Lyrics, false);
								SettingsActivity.SetLyricsInEditState(false, getActivity());
							}else if(rsp.Songs.size() > 0){
								showMultipleDownloadsSelector(rsp.Songs);
							}
							// Runs after the paste so the mode and the File label match the new
							// lyrics.
							refreshGui();
						}else{
							String msg = "Failed to parse server response";
							e(msg);
							toast(msg);
						}
					}else {
						e(result.toString());
						toast(result.toHumanString());
					}
				}
			};

			httpReq.get(codedUrl, SettingsActivity.GetNetworkTimeout(getActivity()));

		}else{
			String msg ="Failed to generate URL";
			e(msg);
			toast(msg);
		}
	}

	//Show xml download
	protected void showMultipleDownloadsSelector(final ArrayList<DownloadRsp.DownloadSong> songs){
		// Each option reads "Artist - Title" with a second line; a Duration of 0 is labelled as
		// having no timing.
		ArrayList<CharSequence> options = new ArrayList<CharSequence>();

		for(DownloadRsp.DownloadSong song : songs){
			String s = song.Artist + " - " + song.Title;
			if(song.Duration == 0){
				s+="\nNO TIMIFING";
			}else{
				s+="\nTIMIFIED";
			}

			options.add(s);
		}

		//Convert to char sequence
		CharSequence[] cs = options.toArray(new CharSequence[options.size()]);

		//Paste first then let user pick another
		sSongData.pasteLyrics(songs.get(0).Lyrics, false);
		// The first match is pasted before the dialog opens, which is why the list below
		// preselects index 0.
		SettingsActivity.SetLyricsInEditState(false, getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Multiple songs found in database");
		// Each choice pastes its lyrics at once; the dialog has no buttons of its own.
		builder.setSingleChoiceItems(cs, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int sel) {
                sSongData.pasteLyrics(songs.get(sel).Lyrics, false);
				SettingsActivity.SetLyricsInEditState(false, getActivity());
			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	//UTIL FUNCTIONS
	protected static void v(String msg){
		// Every verbose and error log from this class uses this one tag.
		Log.v("LyricsFragment2", msg);
	}
	protected static void  e(String msg){
		Log.e("LyricsFragment2", msg);
	}

	protected void toast(String msg) {
		// Toasts go through the hosting activity, so callers need the fragment to be attached.
		Actions.SendToast(msg,getActivity());
	}
}
