/*
 * Feeds a list view with a mix of header rows (albums or folders) and song rows, and supplies the
 * section labels and positions used for fast scrolling. refresh() is the entry point: it rereads
 * display style, filter, text size and the current playlist, rebuilds visibleItems from
 * PlayerService.getFilteredItems, rebuilds the section tables from those items, and only then
 * tells the list to redraw. getView binds a row from visibleItems and colours it through
 * ItemState, based on whether the item is playing and whether it belongs to the current playlist.
 * Until the first refresh the list is empty and the playlist is null.
 */
package com.gartaren.songscroll3.hmi.songlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartaren.common.hmi.MatColor;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.FilterInfo;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.ColorPair;
import com.gartaren.songscroll3.hmi.ColorSettings;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class SongListAdapter extends ArrayAdapter<SongListItem> implements SectionIndexer
{
	private static final Logger L = new Logger(SongListAdapter.class);

	/**
	 * Parallel to alphaTexts: entry k is the first visible position whose label is alphaTexts
	 * entry k. Both lists are cleared and appended together only in refreshFastScroll.
	 */
	private final ArrayList<Integer> alphaIndexes = new ArrayList<>();
	private final ArrayList<String> alphaTexts = new ArrayList<>();
	/**
	 * Backs getCount and getItem; filled only by refreshVisibleSongListItems, so every position
	 * used by getView and the fast-scroll tables refers to this list.
	 */
	private final List<SongListItem> visibleItems = new ArrayList<>();

	private final LayoutInflater inflater;
	private FilterInfo filterInfo;
	private float textSize;
	private List<Song> playlist;
	private final SongListTouchListener songListTouchListener;

	/**
	 * Image side length is textSize times this factor, for example a 30 px text size gives a 120
	 * px square.
	 */
	private static final float SLI_HEIGHTFACTOR = 4f;

	//region LIFECYCLE
	public SongListAdapter (final Context context, final SongListTouchListener.Observer observer)
	{
		super(context, 0);
		// Reads the same settings as refresh, but leaves playlist null and visibleItems empty, so
		// the adapter reports zero rows until refresh is called.
		final SettingsActivity.SongDisplayStyle style = SettingsActivity.GetSongDisplayStyle(getContext());
		final SettingsActivity.FilterMode mode = SettingsActivity.GetSongFilterMode(getContext());
		final String filter = SettingsActivity.GetSongFilter(getContext(), true);
		filterInfo = new FilterInfo(style, mode, filter);
		textSize = SettingsActivity.GetSongListTextSize(getContext());

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One listener instance is shared by every row view that getView returns.
		songListTouchListener = new SongListTouchListener(context, observer, R.id.sli_frame, ColorSettings.getFocusColorFaint());
	}

	@Override public int getCount ()
	{
		return visibleItems.size();
	}

	@Override public SongListItem getItem (int position)
	{
		return visibleItems.get(position);
	}

	public int getIndex_Visible (SongListItem sli)
	{
		return visibleItems.indexOf(sli);
	}
	//endregion

	//region FAST_SCROLL
	@Override public int getPositionForSection (final int sectionIndex)
	{
		// An empty table gives 0 and an in-range section gives its start position; with starts [0,
		// 5, 9], section 1 gives 5 and section 7 gives 2.
		return alphaIndexes.size() == 0 ? 0 : sectionIndex < alphaIndexes.size() ? alphaIndexes.get(sectionIndex) : alphaIndexes.size() - 1; // position, not sectionIndex
	}

	@Override public int getSectionForPosition (final int songListIndex)
	{
		// refreshFastScroll only ever clears or appends to both lists together, so their sizes
		// match here.
		Assert.assertEquals(alphaIndexes.size(), alphaTexts.size());
		int section = 0; // section, not position
		// Returns the last section whose start lies at or before the position. Example: starts
		// [0, 5, 9], position 7 gives section 1, and position 5, the first row of section 1, also
		// gives 1. Position 0 and an empty list both give 0.
		for (int i = 0; i < alphaIndexes.size(); ++i)
		{
			// Simply iterate until we find it.
			if (songListIndex < alphaIndexes.get(i))
			{
				break;
			}
			section = i;
		}
		return section;
	}

	@Override public Object[] getSections ()
	{
		// Labels appear in the order their first item occurs in the visible list, not sorted, and
		// index k matches alphaIndexes entry k.
		return alphaTexts.toArray();
	}
	//endregion

	//region VIEW
	@Override public View getView (final int songListItemIndex, final View convertView, final ViewGroup parent)
	{
		final SongListItem sli = getItem(songListItemIndex);
		View view = convertView;
		boolean bContentUpdateRequired;	// This view currently doesn't have the correct content (ie, it was recycled from a different item)

		// The tag set at the end of the previous bind tells whether a recycled view already shows
		// this same item.
		if ( (view != null) && (view.getTag() != null) && (view.getTag().equals(sli)) )
		{
			bContentUpdateRequired = false;
		}
		else
		{
			bContentUpdateRequired = true;
		}

		if ( (view == null) )
		{
			// Only inflates when the list gives no view to reuse; a reused view of either row kind
			// is rebound in place.
			view = inflater.inflate(R.layout.songlist_item, null);
		}

		final SettingsActivity.SongDisplayStyle style = filterInfo.getDisplayStyle();

		// Reset to fully opaque on every bind, whatever alpha the reused view carried.
		view.setAlpha(1.0f);

		final View viewFrame = view.findViewById(R.id.sli_frame);
		final TextView tvText1 = (TextView) view.findViewById(R.id.sli_text1);
		final TextView tvText2a = (TextView) view.findViewById(R.id.sli_text2);
		final View viewText2a_Layout = view.findViewById(R.id.sli_text2_layout);
		final TextView tvText2b = (TextView) view.findViewById(R.id.sli_text2b);
		final TextView tvText3 = (TextView) view.findViewById(R.id.sli_text3);
		final ImageView ivImage = (ImageView) view.findViewById(R.id.sli_image);
		final View viewDiv = view.findViewById(R.id.sli_albumdivider);
		final View viewDivExtra = view.findViewById(R.id.sli_firstalbumdivider);

		tvText2a.setText(sli.getDisplay_Title(filterInfo));
		tvText2b.setText(sli.getDisplay_Title2(filterInfo));
		tvText3.setText(sli.getDisplay_YearStr(filterInfo));
		// Year text is 80% of the base size, for example 30 px becomes 24 px.
		tvText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 0.8));

		ivImage.getLayoutParams().height = (int) (textSize * SLI_HEIGHTFACTOR);
		ivImage.getLayoutParams().width = (int) (textSize * SLI_HEIGHTFACTOR);

		final Song songPlaying = PlayerService.getSong();

		if (sli instanceof SongListHeader)
		{
			final SongListHeader slh = (SongListHeader) sli;

			ivImage.setVisibility(View.VISIBLE);
			// The image is cleared and hidden only when the view showed a different item, so
			// rebinding the same header keeps its current bitmap and alpha.
			if (bContentUpdateRequired)
			{
				ivImage.setImageBitmap(null);
				ivImage.setAlpha(0f);
			}
			tvText1.setVisibility(View.GONE);
			final CharSequence text2b = sli.getDisplay_Title2(filterInfo);
			if (text2b != null)
			{
				tvText2b.setVisibility(View.VISIBLE);
				tvText2b.setText(text2b);
			}
			else
			{
				tvText2b.setVisibility(View.GONE);
			}

			// Left padding makes room for the image beside the text: textSize times 4 plus the top
			// padding, for example 30 px and 10 px give 130 px.
			viewText2a_Layout.setPadding((int) (textSize * SLI_HEIGHTFACTOR + viewText2a_Layout.getPaddingTop()),
							viewText2a_Layout.getPaddingTop(), viewText2a_Layout.getPaddingRight(),
							viewText2a_Layout.getPaddingBottom());
			tvText2a.setGravity(slh.getDisplay_TitleGravity());
			tvText2a.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 1.2));
			tvText2b.setGravity(slh.getDisplay_TitleGravity());
			tvText2b.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 1.2));

			// Compares object identity, so the header counts as playing only when it is the very
			// album or folder object of the playing song.
			final boolean isPlaying = (songPlaying != null) && ( (slh == songPlaying.getAlbum()) || (slh == songPlaying.getFolder()) );
			// Three states feed ItemState: null when no playlist exists, true when at least one of
			// the header's songs is in it, false when none is. The loop stops at the first match.
			Boolean playlistItem = null;	// means no playlist
			if (playlist != null)
			{
				playlistItem = false;
				final List<Song> songsInHeader = (slh instanceof Album) ? PlayerService.getAlbumSongs((Album) slh, false)
								:
								PlayerService.getFolderSongs((Folder) slh, false);
				for (Song songInHeader : songsInHeader)
				{
					if (playlist.contains(songInHeader))
					{
						playlistItem = true;
						break;
					}
				}
			}

			final ColorPair colorPair_raw = slh.getColorPair(style);
			final MatColor matColor = ItemState.getColor(colorPair_raw, true, isPlaying, playlistItem); // true only if header

			final int textColor = matColor.getPreferredTextCode();
			final int backgroundColor = matColor.getCode();
			tvText2a.setTextColor(textColor);
			tvText2b.setTextColor(textColor);
			tvText3.setTextColor(textColor);
			viewFrame.setBackgroundColor(backgroundColor);

			viewDiv.setVisibility(View.VISIBLE);
			// The extra divider marks the top row of the list and any header flagged as first in
			// its group.
			if ( (songListItemIndex == 0) || (slh.isFirstInGroup()) )
			{
				viewDivExtra.setVisibility(View.VISIBLE);
			}
			else
			{
				viewDivExtra.setVisibility(View.GONE);
			}
		}
		else if (sli instanceof Song)
		{
			final Song song = (Song) sli;

			// Song rows always drop any image left by a recycled header view.
			ivImage.setImageBitmap(null);
			ivImage.setAlpha(0f);
			ivImage.setVisibility(View.GONE);
			tvText2b.setVisibility(View.GONE);

			// Folder style shows no track number; the other styles show it with a minimum width of
			// two text sizes.
			if (style == SettingsActivity.SongDisplayStyle.Folders)
			{
				tvText1.setVisibility(View.GONE);
			}
			else
			{
				tvText1.setVisibility(View.VISIBLE);
				tvText1.setText(song.getTrackNumberDisp());
				tvText1.setMinimumWidth((int) (textSize * 2));
				tvText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			tvText2a.setGravity(Gravity.LEFT);
			tvText2a.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			viewText2a_Layout.setPadding(tvText2a.getPaddingTop(), tvText2a.getPaddingTop(), tvText2a.getPaddingRight(),
							tvText2a.getPaddingBottom());
			tvText2b.setVisibility(View.GONE);

			// A null songPlaying makes this false, so no row is shown as playing.
			final boolean isPlaying = song.equals(songPlaying);
			Boolean playlistItem = null;	// means no playlist
			if (playlist != null)
			{
				playlistItem = playlist.contains(song);
			}

			// Songs take their colours from their folder in folder style and from their album
			// otherwise, matching the header they sit under.
			final ColorPair colorPair_raw = (style == SettingsActivity.SongDisplayStyle.Folders) ? song.getFolder().getColorPair(style) : song.getAlbum().getColorPair(style);
			final MatColor matColor = ItemState.getColor(colorPair_raw, false, isPlaying, playlistItem); // false, not a header.

			final int textColor = matColor.getPreferredTextCode();
			final int backgroundColor = matColor.getCode();
			tvText1.setTextColor(textColor);
			tvText2a.setTextColor(textColor);
			tvText3.setTextColor(textColor);
			viewFrame.setBackgroundColor(backgroundColor);

			viewDiv.setVisibility(View.GONE);
			viewDivExtra.setVisibility(View.GONE);
		}
		else
		{
			// Any item that is neither a header nor a Song fails here.
			Assert.assertTrue(false);
		}

		// Set a reference to our item on the view
		view.setTag(sli);

		view.setOnTouchListener(songListTouchListener);

		return view;
	}
	//endregion

	public void notifyDataSetChanged ()
	{
		// Blocked so every redraw goes through refresh or refreshColors, which call the superclass
		// directly.
		L.e("Cannot call notifyDataSetChanged directly, call refresh() instead");
		Assert.assertTrue(false);
	}

	public void refreshColors ()
	{
		// Redraws rows with the existing filter, playlist and item lists, without rereading any
		// setting.
		super.notifyDataSetChanged();
	}

	public void refresh (final SongListFragment.RefreshReasons refreshReason)
	{
		L.v("refresh", refreshReason);

		// Refresh our view of the settings that drive whether certain artists, albums, etc are visible:
		final SettingsActivity.SongDisplayStyle style = SettingsActivity.GetSongDisplayStyle(getContext());
		final SettingsActivity.FilterMode mode = SettingsActivity.GetSongFilterMode(getContext());
		final String filter = SettingsActivity.GetSongFilter(getContext(), true);
		filterInfo = new FilterInfo(style, mode, filter);
		textSize = SettingsActivity.GetSongListTextSize(getContext());

		// The playlist is fetched only here; a null value puts every row in the no-playlist colour
		// states.
		playlist = PlayerService.getCurrentPlaylist();
		L.v("refresh playlist", (playlist != null));

		// Must run before refreshFastScroll, which reads rows through getCount and getItem.
		refreshVisibleSongListItems();
		refreshFastScroll();

		super.notifyDataSetChanged();
	}

	public FilterInfo getFilterInfo ()
	{
		return filterInfo;
	}

	private void refreshFastScroll ()
	{
		L.v("refreshFastScroll");

		alphaTexts.clear();
		alphaIndexes.clear();

		// Read again from settings rather than from filterInfo, which refresh has just built from
		// the same setting.
		final SettingsActivity.SongDisplayStyle style = SettingsActivity.GetSongDisplayStyle(getContext());

		for (int i = 0; i < getCount(); ++i)
		{
			final SongListItem sli = getItem(i);
			String alpha = null;
			switch (style)
			{
				case AlbumsByName:
					// Items that do not match the style, such as folders in an album style, leave
					// alpha null and start no section. The name must be non-empty for substring(0,
					// 1).
					if ( (sli instanceof Album) || (sli instanceof Song) )
					{
						final Album album = sli.getAlbum();
						Assert.assertNotNull(album);
						alpha = album.getName().substring(0, 1);
					}
					break;
				case AlbumsByDate:
					if ( (sli instanceof Album) || (sli instanceof Song) )
					{
						final Album album = sli.getAlbum();
						Assert.assertNotNull(album);
						// Uses the last two characters of the year, for example 1997 gives 97;
						// years of two characters or fewer stay as they are.
						alpha = album.getYear();
						if (alpha.length() > 2)
						{
							alpha = alpha.substring(alpha.length() - 2, alpha.length()); // just the last 2 characters
						}
					}
					break;
				case ArtistsAlbumsByName:
				case ArtistsAlbumsByDate:
					if ( (sli instanceof Album) || (sli instanceof Song) )
					{
						final Album album = sli.getAlbum();
						Assert.assertNotNull(album);
						alpha = album.getArtist().getName().substring(0, 1);
					}
					break;
				case Folders:
					if ( (sli instanceof Folder) || (sli instanceof Song) )
					{
						final Folder folder = sli.getFolder();
						Assert.assertNotNull(folder);
						alpha = folder.getPath().substring(0, 1);
					}
					break;
				default:
					Assert.assertTrue(false);
					alpha = "";
			}
			// Only the first row with a given label starts a section. For labels A, A, B, A the
			// sections are A at 0 and B at 2, and the later A joins no new section.
			if ( (alpha != null) && (!alphaTexts.contains(alpha)) )
			{
				alphaTexts.add(alpha);
				// Positions are appended as i grows, so alphaIndexes is ascending, which
				// getSectionForPosition relies on.
				alphaIndexes.add(Integer.valueOf(i)); // append an element to the end, so the list stays sorted
			}
		}
	}

	private void refreshVisibleSongListItems ()
	{
		// Keeps the order of PlayerService's filtered items and drops those not visible in the
		// current display style.
		visibleItems.clear();
		final List<SongListItem> filteredItems = PlayerService.getFilteredItems();
		for (SongListItem sli : filteredItems)
		{
			if (sli.isVisible(filterInfo.getDisplayStyle()))
			{
				visibleItems.add(sli);
			}
		}
		L.v("refreshVisibleSongListItems " + visibleItems.size());
	}

	//region ITEM_STATES
	private enum ItemState
	{
		/**
		 * PlayOn and PlayOff tell whether a playlist exists, In and Out whether the item is in it,
		 * and the suffix whether it is playing.
		 */
		PlayOnInNotPlaying,
		PlayOnOutNotPlaying,
		PlayOffNotPlaying,
		PlayOnInPlaying,
		PlayOnOutPlaying,
		PlayOffPlaying;

		/**
		 * Playing headers always use the header playing colour whatever the playlist state; idle
		 * headers use the dark shade, or a greyed colour when a playlist exists but excludes them.
		 */
		MatColor getColorHeader (final ColorPair colorPair)
		{
			switch (this)
			{
				case PlayOnInNotPlaying:
					return colorPair.getDark();
				case PlayOnOutNotPlaying:
					return ColorSettings.getPlaylistAlbumedGreyed();
				case PlayOffNotPlaying:
					return colorPair.getDark();
				case PlayOnInPlaying:
					return ColorSettings.getHeaderPlaying();
				case PlayOnOutPlaying:
					return ColorSettings.getHeaderPlaying();
				case PlayOffPlaying:
					return ColorSettings.getHeaderPlaying();
				default:
					throw new AssertionError();
			}
		}

		/**
		 * Same pattern as headers, but idle songs use the light shade and songs outside the
		 * playlist use the song greyed colour.
		 */
		MatColor getColorSong (final ColorPair colorPair)
		{
			switch (this)
			{
				case PlayOnInNotPlaying:
					return colorPair.getLight();
				case PlayOnOutNotPlaying:
					return ColorSettings.getPlaylistSongGreyed();
				case PlayOffNotPlaying:
					return colorPair.getLight();
				case PlayOnInPlaying:
					return ColorSettings.getHeaderPlaying();
				case PlayOnOutPlaying:
					return ColorSettings.getHeaderPlaying();
				case PlayOffPlaying:
					return ColorSettings.getHeaderPlaying();
				default:
					throw new AssertionError();
			}
		}

		static MatColor getColor (final ColorPair colorPair, final boolean isHeader, final boolean isPlaying,
						final Boolean playlist)
		{
			// isHeader picks the header or song colour table; both share the same mapping to a
			// state.
			return isHeader ? getColorHeader(colorPair, isPlaying, playlist) : getColorSong(colorPair, isPlaying, playlist);
		}

		static MatColor getColorSong (final ColorPair colorPair, final boolean isPlaying,
						final Boolean playlist)
		{
			// Maps playlist null to the Off states, true to OnIn and false to OnOut, then splits
			// on isPlaying; for example not playing with false gives PlayOnOutNotPlaying, the
			// greyed song colour.
			return isPlaying
							// If no playlist, use off states:
							? (playlist == null) ? PlayOffPlaying.getColorSong(colorPair)
							: (playlist ? PlayOnInPlaying.getColorSong(colorPair) : PlayOnOutPlaying.getColorSong(colorPair))
							:
							(playlist == null) ? PlayOffNotPlaying.getColorSong(colorPair)
							: (playlist ? PlayOnInNotPlaying.getColorSong(colorPair) : PlayOnOutNotPlaying.getColorSong(colorPair));
		}

		static MatColor getColorHeader (final ColorPair itemColor, final boolean isPlaying,
						final Boolean playlist)
		{
			return isPlaying
							? (playlist == null) ? PlayOffPlaying.getColorHeader(itemColor)
							: (playlist ? PlayOnInPlaying.getColorHeader(itemColor) : PlayOnOutPlaying.getColorHeader(itemColor))
							: (playlist == null) ? PlayOffNotPlaying.getColorHeader(itemColor)
							: (playlist ? PlayOnInNotPlaying.getColorHeader(itemColor) : PlayOnOutNotPlaying.getColorHeader(itemColor));
		}
	}
	//endregion
}
