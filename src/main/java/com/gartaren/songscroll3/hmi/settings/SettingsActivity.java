/*
 * Provides a settings screen and a set of static getters and setters over the app's default shared
 * preferences, which the rest of the app reads and writes through. The screen loads its entries
 * from the preferences XML and hides two of them. A tap on an action entry usually closes the
 * screen and sends a named action through Actions.SendIntent. Every tap and every preference
 * change refreshes the summaries for network timeout and server URL. Each static accessor pairs
 * one key with a fallback default, and each setter commits synchronously. Enums are stored by name
 * or by ordinal, and two values live only in static fields: the filter-control visibility flag and
 * the cached default text size.
 */
package com.gartaren.songscroll3.hmi.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Button;
import android.widget.Toast;

import com.gartaren.common.app.APK;
import com.gartaren.common.iap.IabManager.ConsumeListener;
import com.gartaren.common.iap.IabRspCode;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Helper.HelpType;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollIabManager;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollProduct;
import com.gartaren.songscroll3.hmi.Icon;
import com.gartaren.songscroll3.tools.blacklist.Blacklist;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsActivity extends PreferenceActivity  implements  OnSharedPreferenceChangeListener
{
	private static final Logger L = new Logger(SettingsActivity.class);
	/**
	 * Held only in a static field, not in preferences, so it resets to false whenever the process
	 * restarts. ToggleSongFilterControlVisible flips it too.
	 */
	static boolean mIsSongFilterControlVisible=false;  

	/**
	 * Builds the screen from the preferences XML, then takes the developer-options entry and the
	 * lyric text-size entry off the main screen so neither is shown. Summaries are filled in last,
	 * once the entries exist.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The listener is registered here and unregistered in onDestroy.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		// Both removal loops look entries up on this main screen, so each key must be a direct
		// child of it for the removal to take effect.
		PreferenceScreen settings_mainscreen=(PreferenceScreen) findPreference("settings_mainscreen");
		String[] developerOptions=new String[]
		{
				"settings_developeroptions",
		};
		for (String key : developerOptions)
		{
			Preference pref=findPreference(key);
			settings_mainscreen.removePreference(pref);
		}
		
		String[] lyricsOptions= new String[]
		{
				"settings_changelyriclisttextsize",
		};
		for (String key : lyricsOptions)
		{
			Preference pref=findPreference(key);
			settings_mainscreen.removePreference(pref);
		}
		
		refreshSummaries();
	}

	@Override
	protected void onDestroy()
	{
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Dispatches on the tapped entry's key. Most branches call finish() before sending their
	 * action, so the settings screen is gone by the time the receiver reacts. The bug-report and
	 * hint-reset branches leave it open. Entries with no key, or with an unlisted key, go straight
	 * to the default handling.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) 
	{
		if (preference.getKey()!=null)
		{
			if (preference.getKey().equals("settings_changelyriclisttextsize"))
			{
				finish();
				Actions.SendIntent("DO_OPEN_LYRICS_TEXTSIZE_CONTROL", this);
			}
			else if (preference.getKey().equals("settings_refreshallsongs"))
			{
				finish();
				Actions.SendIntent("DO_RELOAD_FROM_ANDROID_DB", this); 
			}
			else if (preference.getKey().equals("settings_refreshgenres"))
			{
				finish();
				Actions.SendIntent("REFRESH_GENRES", this);
			}
			else if (preference.getKey().equals("settings_blacklistall"))
			{
				finish();
				Actions.SendIntent("BLACKLIST_ALL", this);
			}
			else if (preference.getKey().equals("settings_consume_iap"))
			{
				finish();
				// First clears the stored purchase flag of every product. Passing null removes the
				// key, so isInAppPurchased falls back to its caller's default. Then it asks the
				// billing manager to consume the fixed test purchase token built for this package.
				final Context context = this;
				for (SongScrollProduct songScrollProduct : SongScrollProduct.values())
				{
					setInAppPurchased(songScrollProduct, null, context);
				}
				final String token = "inapp:"+getPackageName()+":android.test.purchased";
				final SongScrollIabManager inApp = new SongScrollIabManager(this);
				inApp.consume(token, new ConsumeListener()
				{
					@Override 
					public void onConsumeFailed(String token, IabRspCode status)
					{
						L.e("settings_consume_iap onConsumeFailed", token, status);
					}
					@Override
					public void onConsumeComplete(String token)
					{
						L.v("settings_consume_iap onConsumeComplete", token);
					}
				});
			}
			else if (preference.getKey().equals("settings_sendbugemail"))
			{
				// If the package lookup fails, the subject carries an empty version instead of
				// aborting the report.
				String version="";
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
				final StringBuilder sb = new StringBuilder();
				final Calendar cal = Calendar.getInstance();
				sb.append(cal.get(Calendar.DAY_OF_MONTH)).append("/");
				// Calendar months are zero-based, so 1 is added to give the usual day/month/year
				// order in the subject.
				sb.append(cal.get(Calendar.MONTH)+1).append("/");
				sb.append(cal.get(Calendar.YEAR)).append(": ");
				sb.append("Bug report / suggestion").append(" for ");
				sb.append(version);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sb.toString());
				startActivity(Intent.createChooser(emailIntent, "Send email to Song Scroll..."));
			}
			else if (preference.getKey().equals("settings_gotohelp"))
			{
				finish();
				final String webAddress="https://help.example/android/song-scroll";		 
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(webAddress));
				startActivity(i);
			}
			else if (preference.getKey().equals("settings_resethints"))
			{
				// Turns every hint type back on through the same keys that GetShowHelp reads. The
				// screen stays open so the toast is visible.
				for (HelpType type : HelpType.values())
				{
					SetShowHelp(type, true, this);
				}
				Toast.makeText(this, "All hints have been enabled", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on every tap, including taps that have already called finish().
		refreshSummaries();
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@SuppressWarnings("unused")
	void clearBlacklist()
	{
		Blacklist.Clear(this);
	}

	/**
	 * Shows the current network timeout and server URL as their entries' summaries. The null
	 * checks cover entries that are absent from the loaded XML.
	 */
	@SuppressWarnings("deprecation")
	private void refreshSummaries() 
	{
		Preference pref=findPreference("settings_networktimeout");
		if (pref!=null)
		{
			int networktimeout=SettingsActivity.GetNetworkTimeout(this);
			pref.setSummary(""+networktimeout);
		}		

		pref=findPreference("settings_songscrollurl");
		if (pref!=null)
		{
			String url=SettingsActivity.GetServerUrl(this);
			pref.setSummary(url);
		}		
	} 

	/**
	 * Called for each committed change while the screen is alive. Two keys also notify the rest of
	 * the app before the summaries are refreshed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) 
	{
		if (key.equals("settings_showdups"))
		{
			Actions.SendIntent("REFRESH_ALL_SONGS", this);
		}
		else if (key.equals("settings_enableannouncesong"))
		{
			Actions.SendIntent("NOTFY_ENABLE_TTS_CHANGED", this);
		}
		refreshSummaries();
	}

	/**
	 * With readAgain false, the XML defaults are written only on the first call, so values the
	 * user has changed are not overwritten by later calls.
	 */
	@SuppressWarnings("deprecation")
	public static void SetDefaultIfNecessary(Context context)
	{
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
	}

	/**
	 * Defaults to enabled when unset, unlike the other boolean flags here, which default to false.
	 */
	public static boolean IsBluetoothSkipEnabled(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_enablebluetoothskip", true);
	}

	public static boolean ShowDups(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_showdups", false);
	}

	public static boolean IsSongFilterControlVisible(Context context)
	{
		return mIsSongFilterControlVisible;
	}

	public static void SetSongFilterControlVisible(boolean visible, Context context)
	{
		mIsSongFilterControlVisible = visible;
	}

	public static void ToggleSongFilterControlVisible(Context context)
	{
		mIsSongFilterControlVisible = !mIsSongFilterControlVisible;
	}

	/**
	 * A value of -1 means "not computed yet". The first call measures a fresh Button's text size,
	 * subtracts 5, and caches the result for the life of the process.
	 */
	private static float sDefaultTextSize=-1;
	public static float GetDefaultTextSize(Context context)
	{
		if (sDefaultTextSize == -1)
		{
			sDefaultTextSize=(new Button(context)).getTextSize()-5;
		}
		return sDefaultTextSize;
	}

	/**
	 * Until a size has been saved, the computed default is returned and nothing is stored.
	 */
	public static float GetSongListTextSize(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		float defaultTextSize=GetDefaultTextSize(context);
		return prefs.getFloat("settings_songlisttextsize", defaultTextSize);
	}

	public static void SetSongListTextSize(boolean bigger, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		float defaultTextSize=GetDefaultTextSize(context);
		// Shrinking stops before the stored size reaches zero; no upper bound is enforced.
		float size=prefs.getFloat("settings_songlisttextsize", defaultTextSize);
		// Worked example: with a stored size of 1.5, shrinking gives 0.5, and a further shrink is
		// refused because 0.5 is not above 1.0. Growing has no cap.
		if (bigger)
		{
			size += 1.0f;
		}
		else if (size > 1.0f)
		{
			size -= 1.0f;
		}
		Editor editor=prefs.edit();
		editor.putFloat("settings_songlisttextsize", size);
		// commit() writes to storage on the calling thread before returning. Every setter in this
		// class uses it.
		editor.commit();
	}

	public static float GetLyricListTextSize(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		float defaultTextSize=GetDefaultTextSize(context);
		return prefs.getFloat("settings_lyriclisttextsize", defaultTextSize);
	}

	/**
	 * Follows the same step-by-one rules as the song-list size, but under its own key, so the two
	 * sizes change independently.
	 */
	public static void SetLyricListTextSize(boolean bigger, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		float defaultTextSize=GetDefaultTextSize(context);
		float size=prefs.getFloat("settings_lyriclisttextsize", defaultTextSize);
		if (bigger)
		{
			size += 1.0f;
		}
		else if (size > 1.0f)
		{
			size -= 1.0f;
		}
		Editor editor=prefs.edit();
		editor.putFloat("settings_lyriclisttextsize", size);
		editor.commit();
	} 

	/**
	 * The stored filter is trimmed before any quote stripping, so surrounding spaces never stop
	 * the quote check from matching.
	 */
	public static String GetSongFilter(Context context, boolean stripQuotes)
	{
		String filter = PreferenceManager.getDefaultSharedPreferences(context).getString("settings_songfilter", "").trim();
		if (stripQuotes){filter = filterStrip(filter);}
		return filter;
	}
	
	public static boolean filterIsQuoted(String filter)
	{
		return filter.startsWith("\"") && filter.endsWith("\"");
	}
	
	/**
	 * Removes one leading and one trailing double quote only. For example, "abc" in quotes becomes
	 * abc, and a doubled pair of quotes on each side loses just the outer pair. The length check
	 * keeps a lone quote character unchanged, since it both starts and ends with a quote.
	 */
	public static String filterStrip(String filter)
	{
		if ((filter.length() >= 2) && filterIsQuoted(filter))
		{
			filter = filter.replaceAll("^\"", "").replaceAll("\"$", "");
		}
		return filter;
	}

	public enum FilterChangeType
	{
		MinorChange, MajorChange, NoChange
	}

	/**
	 * The new value is stored before the comparison, and a null filter is stored as an empty
	 * string. The result is NoChange for identical text and MinorChange when the new filter
	 * contains the old one: "ab" to "abc" is minor, while "abc" to "ab" is major. Because every
	 * string contains the empty string, any change away from an empty old filter counts as minor.
	 * The comparison uses the raw stored text, not the trimmed form GetSongFilter returns.
	 */
	public static FilterChangeType SetSongFilter(String filter, Context context)
	{
		if (filter == null){filter = "";}
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String oldFilter=prefs.getString("settings_songfilter", "");
		Editor editor=prefs.edit();
		editor.putString("settings_songfilter", filter);
		editor.commit();
		if (oldFilter.equals(filter))
		{
			return FilterChangeType.NoChange;
		}
		return filter.contains(oldFilter) ? FilterChangeType.MinorChange : FilterChangeType.MajorChange;
	}

	/**
	 * Modes are persisted by constant name, so renaming a constant makes the stored values
	 * unreadable. The readers below then fall back to all.
	 */
	public enum FilterMode
	{
		all(Icon.EARTH), artist(Icon.ARTIST), genre(Icon.GENRE), album(Icon.ALBUM), title(Icon.TITLE), year(Icon.YEAR), folder(Icon.FOLDER), filename(Icon.FILENAME);
		public final Icon icon;
		FilterMode(Icon icon)
		{
			this.icon=icon;
		}
	}

	/**
	 * An unknown stored name makes valueOf throw, and the catch returns all instead of failing.
	 */
	public static FilterMode GetSongFilterMode(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String filterModeName=prefs.getString("settings_songfiltermode", SettingsActivity.FilterMode.all.toString());
		try
		{
			return SettingsActivity.FilterMode.valueOf(filterModeName);
		}
		catch (Exception ex)
		{
			return SettingsActivity.FilterMode.all;
		}
	}

	/**
	 * Both an unknown name and a null name make valueOf throw, and either case stores all.
	 */
	public static void SetSongFilterMode(String filtermode, Context context)
	{
		try
		{
			SettingsActivity.FilterMode mode=SettingsActivity.FilterMode.valueOf(filtermode);
			SetSongFilterMode(mode,context);
		}
		catch (Exception ex)
		{
			SetSongFilterMode(FilterMode.all, context);
		}
	}

	public static void SetSongFilterMode(FilterMode filtermode, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_songfiltermode", filtermode.toString());
		editor.commit();
	}

	public static boolean IsAnnounceSongEnabled(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_enableannouncesong", false);
	}

	public static boolean IsLyricsInEditState(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_lyricsineditstate", false);
	}

	public static void SetLyricsInEditState(boolean ineditstate,Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putBoolean("settings_lyricsineditstate", ineditstate);
		editor.commit();
	}

	/**
	 * An unrecognised stored value falls back to down, the same value used as the default when
	 * nothing is stored.
	 */
	public static PlayerService.NextSongType GetPlayMode(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String nextSongType=prefs.getString("settings_playmode", PlayerService.NextSongType.down.toString());
		try
		{
			return PlayerService.NextSongType.valueOf(nextSongType);
		}
		catch (Exception ex)
		{
			return PlayerService.NextSongType.down;
		}
	}

	public static void SetPlayMode(PlayerService.NextSongType playmode,Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_playmode", playmode.toString());
		editor.commit();
	}

	/**
	 * Persisted by ordinal, so reordering or inserting constants changes which style an existing
	 * stored number selects.
	 */
	public enum SongDisplayStyle
	{
		AlbumsByName(R.string.SongDisplayStyle_AlbumsByName, R.drawable.album, R.drawable.album_orange),
		AlbumsByDate(R.string.SongDisplayStyle_AlbumsByDate, R.drawable.album, R.drawable.album_orange),
		ArtistsAlbumsByName(R.string.SongDisplayStyle_ArtistsAlbumsByName, R.drawable.artist, R.drawable.artist_orange),
		ArtistsAlbumsByDate(R.string.SongDisplayStyle_ArtistsAlbumsByDate, R.drawable.artist, R.drawable.artist_orange),
		Folders(R.string.SongDisplayStyle_Folders, R.drawable.folder, R.drawable.folder_orange);

		public final int strId;
		public final int icon;
		public final int iconSelected;

		SongDisplayStyle(int strId, int icon, int iconSelected)
		{
			this.strId = strId;
			this.icon = icon;
			this.iconSelected = iconSelected;
		}
	}

	/**
	 * Finds the position in the enum-values resource array whose text equals the current style's
	 * ordinal, and returns the display name at that same position. This relies on the two resource
	 * arrays being aligned index by index and on every ordinal appearing in the first array.
	 */
	public static String GetSongDisplayStyleString(Context context)
	{
		SongDisplayStyle enumvalue=GetSongDisplayStyle(context);
		String[] enumvalues=context.getResources().getStringArray(R.array.songdisplaystyles_enumvalues);
		int i;
		for (i=0; i < enumvalues.length; i++)
		{
			if (enumvalues[i].equals(enumvalue.ordinal() + ""))
			{
				break;
			}
		}
		String[] styles=context.getResources().getStringArray(R.array.songdisplaystyles_names);
		return styles[i];
	}

	/**
	 * Stored as text because the list preference writes strings. When unset, the default is the
	 * ordinal of ArtistsAlbumsByDate, which is 3.
	 */
	public static SongDisplayStyle GetSongDisplayStyle(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String enumvaluestr=prefs.getString("settings_songdisplaystyle", SongDisplayStyle.ArtistsAlbumsByDate.ordinal() + "");
		int enumvalue=Integer.parseInt(enumvaluestr);
		return SongDisplayStyle.values()[enumvalue];
	}

	public static boolean IsFolderView(Context context)
	{
		return GetSongDisplayStyle(context) == SongDisplayStyle.Folders;
	}

	public static void SetSongDisplayStyle(SongDisplayStyle songDisplayStyle, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_songdisplaystyle", songDisplayStyle.ordinal() + "");
		editor.commit();
	}

	/**
	 * Returns -1 when no position has been saved yet.
	 */
	public static int GetSongListScrollPos(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("settings_songlistscrollpos", -1);
	}

	public static void SetSongListScrollPos(int pos, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putInt("settings_songlistscrollpos", pos);
		editor.commit();
	}

	/**
	 * The timeout is stored as a string, so it is parsed here, with 10000 as the value when unset.
	 */
	public static int GetNetworkTimeout(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String networktimeout=prefs.getString("settings_networktimeout", "10000");
		return Integer.parseInt(networktimeout);
	}

	public static String GetServerUrl(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("settings_songscrollurl", "www.songserver.example");
	}

	public static String GetEqPreset(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString("settings_eqpreset", "");
	}

	public static void SetEqPreset(String preset, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_eqpreset", preset);
		editor.commit();
	}

	/**
	 * Wraps the first case-insensitive match of filter in source in a red font tag and
	 * HTML-encodes the match. Every literal occurrence of that exact matched text is replaced, not
	 * just the first one, and the unmatched parts of source are encoded too. When nothing matches,
	 * or the pattern is invalid, the whole source is returned encoded.
	 */
	public static String FindReplaceRed(String source, String filter)
	{
		String dest;
		// the filter is matched as literal text, so no character of it acts as a regex operator
		filter=Pattern.quote(filter);
		try
		{
			Pattern p=Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
			Matcher m=p.matcher(source);
			if (m.find())
			{
				// Splitting on the quoted matched text takes it literally. Without the quote, its
				// characters would be treated as regex again.
				String s=m.group(0);
				// The -1 limit keeps trailing empty pieces, so a match at the very end still gets
				// its tag. For example, "xAbc" splits into "x" and "", which join to x followed by
				// the tagged Abc. The split is case-sensitive: with source "Abc abc" and filter
				// "abc", only "Abc" (the first match) is highlighted, and the lowercase occurrence
				// is left as plain encoded text.
				String[] parts=source.split(Pattern.quote(s), -1);
				for (int i=0; i<parts.length; i++)
				{
					parts[i]=TextUtils.htmlEncode(parts[i]);
				}
				dest=TextUtils.join("<font color=\"red\">" + TextUtils.htmlEncode(s) + "</font>", parts);
			}
			else
			{
				dest=TextUtils.htmlEncode(source);
			}
		}
		catch (PatternSyntaxException e)
		{
			dest=TextUtils.htmlEncode(source);
		}
		return dest;
	}

	/**
	 * Stores whatever string is passed, as is. Nothing here parses or validates it.
	 */
	public static void SetTags(Context context, String tags_json)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_tags", tags_json);
		editor.commit();
	}

	public static String GetTags(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("settings_tags", "");
	}


	public static void SetBlackList(Context context, String blacklist)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_blacklist", blacklist);
		editor.commit();
	}

	public static String GetBlackList(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("settings_blacklist", "");
	}

	public static boolean IsPlayListMode(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("settings_playlistmode", false);
	}

	public static void SetPlayListMode(boolean playlistMode, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putBoolean("settings_playlistmode", playlistMode);
		editor.commit();
	}

	/**
	 * Reads the current flag, stores its opposite, and returns the new value. For example, when
	 * the flag is unset, the call stores and returns true.
	 */
	public static boolean TogglePlayListMode(Context context)
	{
		boolean playlistmode=!IsPlayListMode(context);
		SetPlayListMode(playlistmode, context);
		return playlistmode;
	}

	public static void SetSelectedDrawer(Context context, int selectedDrawer)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putInt("settings_selecteddrawer", selectedDrawer);
		editor.commit();
	}

	public static int GetSelectedDrawer(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("settings_selecteddrawer", 0);
	}

	public static void SetDrawerOpened(Context context, boolean opened)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putBoolean("settings_draweropened", opened);
		editor.commit();
	}

	public static boolean IsDrawerOpened(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("settings_draweropened", false);
	}

	/**
	 * Since the opened flag defaults to false, the drawer counts as closed until
	 * SetDrawerOpened(true) has been committed.
	 */
	public static boolean IsDrawerClosed(Context context)
	{
		return !IsDrawerOpened(context);
	}

	/**
	 * Path and progress go in one commit so they are always saved as a pair. When unset,
	 * GetCurrentSong returns an empty path and 0.
	 */
	public static void SetCurrentSong(String path, int progress, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_currentsong", path);
		editor.putInt("settings_currentsongprogress", progress);
		editor.commit();
	}

	public static Pair<String, Integer> GetCurrentSong(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String path=prefs.getString("settings_currentsong", "");
		int progress=prefs.getInt("settings_currentsongprogress", 0);
		return new Pair<String, Integer>(path, progress);
	}

	/**
	 * Keeps only the last 10 songs, stored as a JSON array of paths. For example, with 13 entries
	 * startIndex is 3, so indexes 3 through 12 are written and the three oldest are dropped.
	 */
	public static void SaveHistory(List<Song> history, Context context)
	{
		int startIndex=0;
		if (history.size() > 10)
		{
			startIndex=history.size() - 10;
		}
		JSONArray jarr=new JSONArray();
		for (int i=startIndex; i < history.size(); i++)
		{
			jarr.put(history.get(i).getPath());
		}
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_history", jarr.toString());
		editor.commit();
	}

	/**
	 * Returns paths, not Song objects. An empty stored string gives an empty list. If parsing
	 * fails partway, the list keeps whatever entries were added before the failure.
	 */
	public static List<String> LoadHistory(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String jarrstr=prefs.getString("settings_history", "");
		List<String> history=new ArrayList<String>();
		try
		{
			if (!jarrstr.isEmpty())
			{
				JSONArray jarr=new JSONArray(jarrstr);
				for (int i=0; i < jarr.length(); i++)
				{
					history.add(jarr.getString(i));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return history;
	}
 
	/**
	 * The key is "settings_help" followed by the type's name. Each hint defaults to shown until it
	 * is explicitly set to false.
	 */
	public static boolean GetShowHelp(HelpType type, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("settings_help" + type.toString(), true);
	}

	public static void SetShowHelp(HelpType type, boolean show, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putBoolean("settings_help" + type.toString(), show);
		editor.commit();
	}

	/**
	 * Any product other than the two handled throws AssertionError. The result is a Boolean and
	 * can be the caller's def unchanged, including null, when nothing is stored.
	 */
	public static Boolean isInAppPurchased(SongScrollProduct songScrollProduct, Context context, Boolean def)
	{
		switch (songScrollProduct)
		{
			case AdvancedId3:
				return isInAppAdvId3Purchased(context, def);
			case AlbumArt:
				return isInAppAlbumArtPurchased(context, def);
			default:
				throw new AssertionError();
		}
	}

	private static Boolean isInAppAdvId3Purchased(Context context, Boolean def)
	{
		// On a debug build where Settings.TEST_IAP_MODE is null, the stored value is ignored and
		// true is returned. Otherwise the stored flag wins only if the key exists, so an absent
		// key and a stored false give different results.
		if (APK.isDebug(context) && (Settings.TEST_IAP_MODE == null))
		{
			def = true;
		}
		else
		{
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.contains("settings_inapp_advid3_2"))
			{
				def = prefs.getBoolean("settings_inapp_advid3_2", false);
			}
		}
		return def;
	}

	private static Boolean isInAppAlbumArtPurchased(Context context, Boolean def)
	{
		if (APK.isDebug(context) && (Settings.TEST_IAP_MODE == null))
		{
			def = true;
		}
		else
		{
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.contains("settings_inapp_albumart_2"))
			{
				def = prefs.getBoolean("settings_inapp_albumart_2", false);
			}
		}
		return def;
	}

	/**
	 * Passing null removes the product's key instead of storing false, which puts isInAppPurchased
	 * back on its caller's default.
	 */
	public static void setInAppPurchased(SongScrollProduct songScrollProduct, Boolean purchased, Context context)
	{
		switch (songScrollProduct)
		{
			case AdvancedId3:
				setInAppAdvId3Purchased(purchased, context);
				break;
			case AlbumArt:
				setInAppAlbumArtPurchased(purchased, context);
				break;
			default:
				throw new AssertionError();
		}
	}

	private static void setInAppAdvId3Purchased(Boolean purchased, Context context)
	{
		L.v("setInAppAdvId3Purchased " + purchased);
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		if (purchased != null)
		{
			editor.putBoolean("settings_inapp_advid3_2", purchased);
		}
		else
		{
			editor.remove("settings_inapp_advid3_2");
		}
		editor.commit();
	}

	private static void setInAppAlbumArtPurchased(Boolean purchased, Context context)
	{
		L.v("setInAppAlbumArtPurchased " + purchased);
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		if (purchased != null)
		{
			editor.putBoolean("settings_inapp_albumart_2", purchased);
		}
		else
		{
			editor.remove("settings_inapp_albumart_2");
		}
		editor.commit();
	}

	public static String GetPlaylistsJson(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("settings_playlists_json", "");
	}

	public static void SetPlaylistsJson(String jstr_playlists, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_playlists_json", jstr_playlists);
		editor.commit();
	}

	/**
	 * An empty stored string stands for "no playlist", so an empty name cannot be told apart from
	 * null after a save and reload.
	 */
	public static String GetCurrentPlaylistName(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String pl=prefs.getString("settings_currentplaylistname", "");
		if (pl.isEmpty())
		{
			pl = null;
		}
		return pl;
	}

	/**
	 * Null is stored as an empty string, which GetCurrentPlaylistName turns back into null.
	 */
	public static void SetCurrentPlaylistName(String playlistName, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_currentplaylistname", playlistName==null ? "":playlistName);
		editor.commit();
	}
	public static void SetLastPlaylistName(String playlistName, Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor=prefs.edit();
		editor.putString("settings_lastplaylistname", playlistName==null ? "":playlistName);
		editor.commit();
	}

	/**
	 * Uses the same empty-string-to-null mapping as the current playlist name, applied to its own
	 * key.
	 */
	public static String GetLastPlaylistName(Context context)
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		String pl=prefs.getString("settings_lastplaylistname", "");
		if (pl.isEmpty())
		{
			pl = null;
		}
		return pl;
	}

}
