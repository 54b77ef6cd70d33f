/*
 * Shows a help dialog for a feature only if the settings still say to show help for it. The
 * dialog's "show again" checkbox writes its state straight back to that setting.
 */
package com.gartaren.songscroll3.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import junit.framework.Assert;

public class Helper {
	public static enum HelpType {
		drawer,
		minmax,
		playlists,
		filter,
		autoscroll,
		playlistButton,
		artworkDownloader
	}
	
	/**
	 * Returns true only when the dialog was shown, and false when help for that type is turned
	 * off.
	 */
	public static boolean checkShow(final HelpType type, final Context context) {
		
		boolean result;
		
		// The setting is assigned to result and tested in the same step.
		if (result = SettingsActivity.GetShowHelp(type, context)) {

			String title = null;
			int icon = 0;
			LayoutInflater li = LayoutInflater.from(context);
			View v = null;
			// Each help type chooses its own layout, title and icon.
			switch (type) {
			case drawer:
				v = li.inflate(R.layout.help_drawer, null);
				title = "App Drawers";
				icon = R.drawable.drawer;
				break;
			case minmax:
				v = li.inflate(R.layout.help_minmax, null);
				title = "Minimize & Maximize";
				icon = R.drawable.minimize;
				break;
			case playlists:
				v = li.inflate(R.layout.help_playlists, null);
				title = "Playlists";
				icon = R.drawable.playlist;
				break;
			case filter:
				v = li.inflate(R.layout.help_filter, null);
				title = "Filter";
				icon = R.drawable.filter;
				break;
			case autoscroll:
				v = li.inflate(R.layout.help_autoscroll, null);
				title = "Auto-Scroll";
				icon = R.drawable.autoscroll;
				break;
			case playlistButton:
				v = li.inflate(R.layout.help_playlistbutton, null);
				title = "Playlist Mode";
				icon = R.drawable.playlist_orange;
				break;
			case artworkDownloader:
				v = li.inflate(R.layout.help_art_download, null);
				title = "Artwork Downloader";
				icon = R.drawable.albumart;
				break;
			default:
				// Reached only by a help type with no case above, which fails the assertion.
				Assert.assertTrue(false);
			}

			// Each help layout must contain the help_showagain checkbox.
			final CheckBox cb = (CheckBox) v.findViewById(R.id.help_showagain);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// A checked box stores true, so help for this type is shown again next time.
					SettingsActivity.SetShowHelp(type, isChecked, context);
				}
			});
			DialogBuilder db = new DialogBuilder(context, icon, null, title, null);
			db.setView(v);
			db.setCancel("OK");
			
			db.show();
			
			result = true;

		}

		return result;
	}
	
}
