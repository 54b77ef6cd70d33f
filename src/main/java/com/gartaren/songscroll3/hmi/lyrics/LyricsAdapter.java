/*
 * Keeps the lyrics as LyricLine items and mirrors them between an EditText of raw lines and a
 * ListView that shows and times them. connect must come first, since pasteLyrics and
 * updateFromEditText assert both widgets are set. Text flows in through pasteLyrics and back out
 * through getLyricDump and updateFromListView. During playback handleTick picks the current line,
 * refreshHighlightedLyricLine restyles the visible rows and scrolls to it, and onItemClick stamps
 * a clicked row with the play offset.
 */
package com.gartaren.songscroll3.hmi.lyrics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Int;
import com.gartaren.songscroll3.hmi.lyrics.LyricLine.TimingState;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import junit.framework.Assert;

public class LyricsAdapter extends ArrayAdapter<LyricLine> {
	private ListView mListView;

	private EditText mEditText;
	/**
	 * Index of the highlighted line, or -1 for none; it is reset whenever items are rebuilt or
	 * untimed, because old indices would be stale.
	 */
	private int mCurrentLineIndex = -1;
	private int mScrollState = 0;
	/**
	 * Refresh scrolls only when the highlighted row differs from this one, so the onScroll calls
	 * caused by its own smooth scroll don't start another scroll.
	 */
	TextView mLastHighlightedTextView;
	private TextView mFlasherTextView;
	private int mTextCursorPos = 0;
	private final Handler mFlasherHandler = new Handler();
	private int mFlasherCount = 0;

	public LyricsAdapter(Context context) {
		super(context, 0);
	}

	public void pasteLyrics(String songPaste) {
		Assert.assertNotNull(mListView);
		Assert.assertNotNull(mListView.getAdapter());
		Assert.assertNotNull(mEditText);
		this.clear();
		if (!songPaste.trim().isEmpty()) {
			// A blank paste leaves the list empty; otherwise each line, blank ones included,
			// becomes an item, though String.split drops trailing empty strings.
			String[] rawLines = songPaste.split("\n");

			for (String rawline : rawLines) {
				// Make a new lyric line object
				LyricLine ll = new LyricLine(rawline);
				// Add it to our list
				this.add(ll);
			}
		}
		mCurrentLineIndex = -1;
		notifyDataSetChanged();
		updateFromListView();
	}

	public String getLyricDump() {
		String dump = "";

		for (int i = 0; i < this.getCount(); i++) {
			LyricLine line = getItem(i);
			// Each line ends with a newline, so an empty list dumps an empty string; timed lines
			// come back as "[offset] text".
			dump += line.getRawLine() + "\n";
		}

		return dump;
	}

	public int getLineAtTimeOffset(int ms) {
		int index = -1;

		for (int i = 0; i < this.getCount(); i++) {
			LyricLine line = getItem(i);
			if (line.getTimeOffset() != -1) {
				if (ms <= line.getTimeOffset())
					return index;
				index = i;
			}
		}

		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView tv;

		if (convertView != null) {
			tv = (TextView) convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tv = (TextView) inflater.inflate(R.layout.lyrics_item, null);
		}

		LyricLine lyricLine = getItem(position);

		tv.setText(lyricLine.toString());

		if (lyricLine.getTimeOffset() == -1)
			tv.setTextColor(Color.GRAY);
		else
			tv.setTextColor(Color.BLACK);

		// The position tag lets refreshHighlightedLyricLine map a recycled row back to its item.
		tv.setTag(new Int(position));

		// apply the font size from settings in pixels
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				SettingsActivity.GetLyricListTextSize(getContext()));

		return tv;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void connect(ListView lv, EditText et) {
		mListView = lv;
		mListView.setAdapter(this);
		mEditText = et;
		notifyDataSetChanged();
		updateFromListView();
		mEditText.setSelection(mTextCursorPos);
	}

	public void disconnect() {
		if (mListView != null) {
			mTextCursorPos = mEditText.getSelectionStart();
			mListView.setAdapter(null);
			mListView = null;
			mEditText = null;
		}
	}

	private void refreshHighlightedLyricLine() {
		if (mListView == null || getCount() <= 0)
			return;

		// Update text color, background and size of all visible items

		for (int viewIndex = 0; viewIndex < mListView.getChildCount(); viewIndex++) {
			TextView textView = (TextView) mListView.getChildAt(viewIndex);

			Int itemIndexOfView = (Int) textView.getTag();

			LyricLine lyricLine = getItem(itemIndexOfView.Value);

			int color;

			// Colours by hasTiming, so an empty line stays gray even when it has an offset.
			if (lyricLine.hasTiming() == TimingState.timing)
				color = Color.BLACK;
			else
				color = Color.GRAY;

			textView.setTextColor(color);

			if (itemIndexOfView.equals(mCurrentLineIndex)) {
				textView.setBackgroundColor(Color.GREEN);

				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsActivity.GetLyricListTextSize(getContext())+5);
				
				// If a new line got highlighted and the list isn't scrolling,
				// scroll its middle to a third of the list height.
				if (textView != mLastHighlightedTextView
						&& mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					final int tvh = textView.getHeight();// textview current view height
					final int lvh = mListView.getHeight();// listview view height
					final int lvm = lvh / 3;// 1/3 of the height of listview
					
					Rect r = new Rect();
					Point p = new Point();
					mListView.getChildVisibleRect(textView, r, p);
					final int tvm = p.y + (tvh/2);//in the current view, middle of the tv
					
					// Example: lvh 900 gives lvm 300; with p.y 600 and tvh 60, tvm is 630 and
					// scroll is 330, which lifts the row's middle to 300.
					int scroll = lvm - tvm;
					
					scroll = -scroll;
					v("tvh="+tvh+", lvh="+lvh+", p.y="+p.y + ", scroll="+scroll);
					
					mListView.smoothScrollBy(scroll, 500);
					mLastHighlightedTextView = textView;
				}
			} else{
				textView.setBackgroundColor(Color.TRANSPARENT);	
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsActivity.GetLyricListTextSize(getContext()));
			}
				
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		refreshHighlightedLyricLine();
	}

	/**
	 * Tracked so that refresh scrolls only while the list is idle.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	public void onItemClick(AdapterView<?> parent, View view, int itemIndex,
			long id) {

		v("click" + itemIndex);

		if (PlayerService.IsPlaying()) {
			int currentOffset = PlayerService.getPlayTimeOffset();

			// This is compared before handleTick, which can move mLastHighlightedTextView to
			// another row.
			boolean sameViewWasClicked;
			if (view == mLastHighlightedTextView)
				sameViewWasClicked = true;
			else
				sameViewWasClicked = false;

			LyricLine clickedLine = getItem(itemIndex);
			clickedLine.setTimeOffset(currentOffset);
			// Later lines stamped at or before the new offset lose their timing, so offsets keep
			// rising down the list. Untimed lines pass the test too, and clearing them changes
			// nothing.
			for (int i = itemIndex + 1; i < getCount(); i++) {
				LyricLine l = getItem(i);
				int offset = l.getTimeOffset();
				if (offset <= currentOffset) {
					l.clearTiming();
				}
			}
			handleTick(currentOffset);

			if (sameViewWasClicked) {
				flash((TextView) view);
			}
		}
	}

	/**
	 * Each call shows one step and posts the next 100 ms later: counts 0, 2 and 4 show green, and
	 * 1 and 3 show transparent. At count 5 the row is left green and the state is reset. A null
	 * argument continues the current flash.
	 */
	void flash(TextView viewToFlash) {
		final int flashColor = Color.GREEN;

		if (viewToFlash != null)
			mFlasherTextView = viewToFlash;

		if (mFlasherTextView != null) {
			if (mFlasherCount < 5) {
				int color = flashColor;

				if (mFlasherCount % 2 != 0) {
					color = Color.TRANSPARENT;
				}

				mFlasherTextView.setBackgroundColor(color);
				mFlasherCount++;

				Runnable notification = new Runnable() {
					public void run() {
						flash(null);
					}
				};
				mFlasherHandler.postDelayed(notification, 100);
			} else {
				mFlasherTextView.setBackgroundColor(flashColor);
				mFlasherTextView = null;
				mFlasherCount = 0;
			}
		}
	}

	public void handleTick(int offset) {
		// ignore the -1 offset
		if (offset == -1 || mListView == null)
			return;

		// Picks the last timed line at or before the offset. Unlike getLineAtTimeOffset, an equal
		// offset selects that line.
		mCurrentLineIndex = -1;

		for (int itemIndex = 0; itemIndex < getCount(); itemIndex++) {
			LyricLine lyricLine = getItem(itemIndex);

			if (lyricLine.getTimeOffset() != -1) {
				if (offset < lyricLine.getTimeOffset()) {
					break;
				}
				mCurrentLineIndex = itemIndex;
			}
		}
		refreshHighlightedLyricLine();
	}

	protected static void v(String msg) {
		Log.v("LyricsAdapter", msg);
	}

	public void updateFromEditText() {
		Assert.assertNotNull(mEditText);
		mTextCursorPos = mEditText.getSelectionStart();
		pasteLyrics(mEditText.getText().toString());
		// The rebuilt text can be shorter (blank lines and spaces dropped), so the cursor is kept
		// inside it.
		mEditText.setSelection(Math.min(mTextCursorPos, mEditText.length()));
	}

	public void updateFromListView() {
		if (mEditText != null) {
			String dump = getLyricDump();
			// Comparing first means setText, which fires the EditText's TextWatchers, runs only on
			// a real change.
			if (!mEditText.getText().toString().equals(dump)) {
				mEditText.setText(dump);
			}
		}
	}

	public void release() {
		clear();
		disconnect();
	}

	public boolean clearTiming() {
		boolean changeOcurred = false;

		for (int i = 0; i < getCount(); i++) {
			LyricLine line = getItem(i);
			// The non-short-circuit |= clears every line, not just the lines up to the first
			// change.
			changeOcurred |= line.clearTiming();
		}

		mCurrentLineIndex = -1;
		notifyDataSetChanged();
		updateFromListView();

		return changeOcurred;
	}

	/**
	 * False while disconnected; once connected it is true if either the editor text or the list
	 * has content.
	 */
	public boolean lyricsExist() {
		return mEditText != null && mListView != null
				&& (!mEditText.getText().toString().isEmpty() || getCount() > 0);
	}
}
