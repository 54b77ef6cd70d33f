/*
 * Builds the navigation drawer's expandable list as five groups of entries (playback controls,
 * sort style, equalizer presets, library statistics and advanced actions) and serves them to an
 * ExpandableListView. Each Group and Item inflates its own view and tags that view with itself.
 * The constructor's listeners route a child click to the Item at that position, so each entry runs
 * its own action, mostly by sending an intent. On slim screens several actions hand their intent
 * to the Observer instead of sending it. refresh() rebuilds every group from current settings, and
 * the Stats group starts empty until it is expanded.
 */
package com.gartaren.songscroll3.hmi.drawer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaren.common.hmi.ViewHelperOld;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.Stats;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.settings.Settings;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.FilterMode;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity.SongDisplayStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Group and child positions passed in by the list view index directly into groups and each group's
 * items list.
 */
public class DrawerControlAdapter extends BaseExpandableListAdapter {

	private final static Logger L = new Logger(DrawerControlAdapter.class);
	/**
	 * Filled only by refresh(); the order in which groups are added sets their positions in the
	 * drawer.
	 */
	final List<Group> groups = new ArrayList<>();
	final LayoutInflater inflater;
	/**
	 * Receives the intent of actions that, on slim screens, are handed over rather than sent from
	 * here.
	 */
	final Observer observer;
	
	/**
	 * All listeners are attached before refresh() runs, so the adapter holds its five groups by
	 * the time the constructor returns.
	 */
	public DrawerControlAdapter(Context context, final ExpandableListView listView, Observer observer) {
		this.observer = observer;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		listView.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View lview, int groupPosition, int childPosition, long id) {
				// Forward event to item's own handler
				OnChildClickListener item = groups.get(groupPosition).items.get(childPosition);
				// The Item's result is returned unchanged, so a plain Item, whose onChildClick
				// returns false, leaves the click unhandled.
				return item.onChildClick( parent, lview, groupPosition, childPosition, id);
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Forward event to item's own handler (which we cached in tag)
				OnItemClickListener item = (OnItemClickListener) v.getTag();
				item.onItemClick(parent, v, position, id);
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Forward event to item's own handler (which we cached in tag)
				OnItemLongClickListener item = (OnItemLongClickListener) v.getTag();
				// Group and Item views both carry themselves as tag, and both return false for
				// long clicks, so a long press is never consumed here.
				return item.onItemLongClick(parent, v, position, id);
			}
		});
		
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int index) {
				// Force only one group to be shown at any one time
				for (int i=0; i<getGroupCount(); ++i) {
					if (i != index)
						listView.collapseGroup(i);
				}
			}
		});
		
		// Populate initial list
		refresh();
	}
	
	/**
	 * Clears and re-adds all groups in fixed order: Controls 0, Sort 1, Equalizer 2, Stats 3,
	 * Advanced 4. The Stats group comes back empty, dropping any earlier figures until it is next
	 * expanded.
	 */
	public void refresh() {
		groups.clear();
		addGroup_controls();
		addGroup_display();
		addGroup_eq();
		addGroup_stats();
		addGroup_settings();
		super.notifyDataSetChanged();
	}
	
	/**
	 * onGroupExpanded finds the stats group by comparing titles against this constant, so both
	 * must use it.
	 */
	private static final String GROUP_STATS_TITLE = "Stats";
	/**
	 * Adds no items; populateStats creates them the first time the group is expanded.
	 */
	private void addGroup_stats() {
		Group group = new Group(GROUP_STATS_TITLE, R.drawable.stats_white);
		groups.add(group);
	}
	
	private void addGroup_controls() {
		Group group = new Group("Controls", R.drawable.play_white);
		
		group.items.add(new Item("Random artist", R.drawable.artist) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Random artist and Random album always send their intent directly, even on slim
				// screens.
				Actions.SendIntent("DO_PLAYRANDOMARTIST", v.getContext());
				return true;
			}
		});
		
		group.items.add(new Item("Random album", R.drawable.album) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Actions.SendIntent("DO_PLAYRANDOMALBUM", v.getContext());
				return true;
			}
		});
		
		group.items.add(new Item("Random all", R.drawable.title) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// On slim screens the intent goes to the observer instead of through Actions;
				// Clear filter, Change text size and Clear blacklist make the same choice.
				if (Settings.isSlimScreen(v.getContext()))
					observer.closeDrawer(new Intent("DO_PLAYRANDOMALL"));
				else
					Actions.SendIntent("DO_PLAYRANDOMALL", v.getContext());
				
				return true;
			}
		});
		
		group.items.add(new Item("Clear filter", R.drawable.cross) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (Settings.isSlimScreen(v.getContext()))
					observer.closeDrawer(new Intent("DO_CLEARFILTER"));
				else 
					Actions.SendIntent("DO_CLEARFILTER", v.getContext());
				
				return true;
			}
		});
		
		groups.add(group);
	}
	
	private void addGroup_display() {
		Group group = new Group("Sort", R.drawable.display_white);
		
		// Select correct display format item
		final SongDisplayStyle selStyle = SettingsActivity.GetSongDisplayStyle(inflater.getContext());
		
		// One item per enum value in declaration order; only the stored style gets its
		// iconSelected and the highlighted colors.
		for (final SongDisplayStyle style : SettingsActivity.SongDisplayStyle.values()) {
			boolean sel = selStyle.equals(style);
			Item item = new Item(inflater.getContext().getResources().getString(style.strId), sel ? style.iconSelected : style.icon) {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// The style is read back from the tagged Item's objects map, where setObject
					// stores it just after creation.
					SongDisplayStyle style = (SongDisplayStyle) ((Item) v.getTag()).getObject("style");
					SettingsActivity.SetSongDisplayStyle(style, v.getContext());
					// Saving the style comes first so that anything reacting to the notification
					// reads the new value.
					Actions.SendIntent("NOTIFY_SONGDISPLAYSTYLE_CHANGED", "flashrefresh", true, v.getContext());
	
					return true;
				}
			};
			item.setObject("style", style);
			item.highlighted = sel;
			group.items.add(item);
		}
		groups.add(group);
	}
	
	private void addGroup_eq() {
		
		// Create group and fill it with preset items
		Group group = new Group("Equalizer", R.drawable.equalizer_white);
		// A null list falls through to the single Standard entry in the else branch.
		ArrayList<String> eqPresets = PlayerService.GetEqPresets();
		String currentEqPreset = SettingsActivity.GetEqPreset(inflater.getContext());
		if (eqPresets != null) {
			for (String eqPreset : eqPresets) {
				boolean sel = eqPreset.equals(currentEqPreset);
				// -1 makes getView show the empty drawable, so only the current preset has an
				// icon.
				int iconRes = sel ? R.drawable.equalizer_orange : -1;
				
				Item item = new Item(eqPreset, iconRes) {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						Item item = (Item) v.getTag();
						// The preset name comes from the item's own text, which is the preset
						// string it was created with.
						SettingsActivity.SetEqPreset(item.text1.toString(), v.getContext());
						Actions.SendIntent("NOTIFY_EQCHANGED", v.getContext());
						
						return true;
					}
				};
				item.highlighted = sel;
				group.items.add(item);
			}
		} else {
			// No presets found
			L.e("EQ error - none found");
			// A plain Item: selectable, but its onChildClick returns false, so tapping it starts
			// no action.
			group.items.add(new Item("Standard", -1));
		}
		
		groups.add(group);
	}
		
	protected static final String RESCAN_MSG = "This will rescan your SD card and update Android's media database. This may take a few minutes";
	private void addGroup_settings() {
		Group group = new Group("Advanced", R.drawable.settings_white);
		
		group.items.add(new Item("Change text size", R.drawable.textsize) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (Settings.isSlimScreen(v.getContext()))
					observer.closeDrawer(new Intent("DO_OPEN_SONGS_TEXTSIZE_CONTROL"));
				else
					Actions.SendIntent("DO_OPEN_SONGS_TEXTSIZE_CONTROL", v.getContext());
				
				return true;
			}
		});
		
		group.items.add(new Item("Clear blacklist", R.drawable.blacklist) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (Settings.isSlimScreen(v.getContext()))
					observer.closeDrawer(new Intent("DO_CLEARBLACKLIST"));
				else
					Actions.SendIntent("DO_CLEARBLACKLIST", v.getContext());
				
				return true;
			}
		});
		
		group.items.add(new Item("Rescan SD", R.drawable.sd) {	
			@Override
			public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, int childPosition, long id) {
				// Nothing is rescanned until the user picks Continue in this dialog.
				DialogBuilder builder = new DialogBuilder(v.getContext(), R.drawable.sd, null, "Rescan SD", null);
				builder.setMessage(RESCAN_MSG);
				builder.builder().setPositiveButton("Continue", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rescan SD card
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							Actions.SendToast("Requesting SD rescan...", v.getContext());
							Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
							if (Settings.isSlimScreen(v.getContext()))
								observer.closeDrawer(intent);
							else
								v.getContext().sendBroadcast(intent);
						} else {
							// Otherwise reload all music files through the Android database
							Actions.SendIntent("DO_RELOAD_FROM_ANDROID_DB", v.getContext());
						}
					}
				});
				builder.setCancel();
				builder.show();
						
				return true;
			}
		});
		
		group.items.add(new Item("Settings", R.drawable.settings) {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Broadcast directly on every screen width, unlike the other Advanced entries.
				v.getContext().sendBroadcast(new Intent("DO_OPENSETTINGS"));
				return true;
			}
		});
		
		groups.add(group);
	}
	
	@Override public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).items.get(childPosition);
	}
	@Override public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id: group 2, child 3 gives 2003. Ids stay distinct while
		// each group holds fewer than 1000 children.
		return (groupPosition * 1000) + childPosition;
	}
	/**
	 * convertView is ignored and a fresh view is inflated on each call, so changed text or
	 * highlighting shows on the next bind.
	 */
	@Override public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
		Item item = groups.get(groupPosition).items.get(childPosition);
		return item.getView(inflater);
	}
	@Override public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).items.size();
	}
	@Override public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	@Override public int getGroupCount() {
		return groups.size();
	}
	@Override public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return groups.get(groupPosition).getView(inflater);
	}
	/**
	 * Ids come only from positions, which stay fixed between refresh() calls.
	 */
	@Override public boolean hasStableIds() {
		return true;
	}
	@Override public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Headings and totals in the Stats group are marked unSel, so only its genre rows respond
		// to clicks there.
		Item item = (Item) getChild(groupPosition, childPosition);
		return item.isSelectable();
	}
	
	/**
	 * Called when a group expands; after filling the Stats group it notifies the list view so
	 * visible rows are rebuilt with the new figures.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		Group group = (Group) getGroup(groupPosition);
		if (group.title.equals(GROUP_STATS_TITLE)) {
			// Update stats in items that have already been created
			populateStats(group);
			
			// Force view refresh
			notifyDataSetChanged();
		}
	}

	private void populateStats(Group group) {
		Stats stats = PlayerService.getStats();
		
		// An empty group means the first expansion since the last refresh(); otherwise only the
		// totals are rewritten in place.
		if (group.items.size() > 0) {
			// Update existing items (rather than wiping and recreating them)
			group.items.get(1).setText2( "" + stats.totalsongs );
			group.items.get(2).setText2( "" + stats.blacklist );
			group.items.get(3).setText2( "" + stats.duplicateSongsTotal );
			group.items.get(4).setText2( "" + stats.duplicateSongsHidden );
			group.items.get(5).setText2( "" + stats.filteredSongs );
			group.items.get(7).setText2( "" + stats.albumsTotal );
			group.items.get(9).setText2( "" + stats.artistsTotal );
			
		} else {
			// Create new items
			group.items.add( new Item("songs", "").bold().unSel()); 
			group.items.add( new Item("  ...Total", "" + stats.totalsongs).padLeft().unSel()); 
			group.items.add( new Item("  ...Blacklisted (hidden)", "" + stats.blacklist).padLeft().unSel());
			group.items.add( new Item("  ...Duplicates", "" + stats.duplicateSongsTotal).padLeft().unSel());
			group.items.add( new Item("  ...Duplicates (hidden)", "" + stats.duplicateSongsHidden).padLeft().unSel());
			group.items.add( new Item("  ...Currently displayed", "" + stats.filteredSongs).padLeft().unSel());
			group.items.add( new Item("Albums", "").bold().unSel()); 
			group.items.add( new Item("  ...total", "" + stats.albumsTotal).padLeft().unSel());
			group.items.add( new Item("Artists", "").bold().unSel()); 
			group.items.add( new Item("  ...total", "" + stats.artistsTotal).padLeft().unSel());
			group.items.add( new Item("Genres", "").bold().unSel());
			// pos is 11, the index right after the Genres heading.
			final int pos = group.items.size();
			
			// Genres
			Map<Integer, List<String>> percentages = stats.getPercentages();
			for (Map.Entry<Integer, List<String>> entry : percentages.entrySet()) {
			    Integer percent = entry.getKey();
			    List<String> genres = entry.getValue();
			    
			    for (String genre : genres) {
			    	String percentStr;
			    	// A key of 0 stands for a share that rounds below one percent, so it shows as
			    	// "<1%" rather than "0%".
			    	if (percent == 0)
			    		percentStr = "<1%";
			    	else
			    		percentStr = percent + "%";
			    	 
			    	// Each genre is inserted at pos rather than appended, so a new row lands above
			    	// those already added; map entries A then B show as B, A.
			    	group.items.add(pos, new Item("  ..." + genre, percentStr) {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
							// Set filter mode then filter text
							Item item = (Item) v.getTag();
							// '  ...Rock' trims to '...Rock', and the regex ^... drops any first
							// three characters, giving 'Rock'.
							String genre = item.text1.toString().trim().replaceAll("^...", "").trim();
							// The <undefined> genre becomes empty filter text before quoting.
							if (genre.equals("<undefined>"))
								genre = "";
							genre = Str.quotes(genre);
							// The filter mode is saved before the filter text intent goes out.
							SettingsActivity.SetSongFilterMode(FilterMode.genre, v.getContext());
							Intent intent = new Intent("DO_SET_FILTER_TEXT");
							intent.putExtra("text", genre);
							
							if (Settings.isSlimScreen(v.getContext()))
								observer.closeDrawer(intent);
							else
								v.getContext().sendBroadcast(intent);
							
							return true;
						}
					});
			    }
			}
		}
	}

	// ======================================================================================================================
	// ====== Groups ========================================================================================================
	static class Group implements OnChildClickListener, OnItemLongClickListener {
		/**
		 * Compared by onGroupExpanded to find the Stats group.
		 */
		String title;
		/**
		 * A drawable resource id, or -1 for the empty drawable.
		 */
		int icon;
		/**
		 * Children in display order; getChild, getChildView and the click forwarding all index
		 * into this list.
		 */
		List<Item> items = new ArrayList<>();
		
		public Group(String title, int icon) {
			this.title = title;
			this.icon = icon;
		}

		/**
		 * Inflates a new view on each call with the on/off indicator hidden, and tags it with this
		 * Group.
		 */
		public View getView(LayoutInflater inflater) {
			View view = inflater.inflate(R.layout.drawer_item_group, null);
			TextView dti_text = (TextView) view.findViewById(R.id.drig_text);
			dti_text.setText(title);
			View dti_onoff = view.findViewById(R.id.drig_onoff);
			dti_onoff.setVisibility(View.GONE);
			ImageView dti_image = (ImageView) view.findViewById(R.id.drig_icon);
			if (icon != -1)
				dti_image.setImageResource(icon);
			else
				dti_image.setImageResource(R.drawable.empty);
			
			// Set tag
			view.setTag(this);
			
			return view;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Never called by the adapter's forwarding, which passes child clicks only to Items.
			return false; // Not implemented 
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false; // Not implemented
		}
	}
	
	// ======================================================================================================================
	// ====== Item ==========================================================================================================
	static class Item implements OnChildClickListener, OnItemLongClickListener {
		/**
		 * Read only by imgsel views, which switch to the selected background and text colors.
		 */
		boolean highlighted = false;
		/**
		 * Returned by isChildSelectable; cleared by unSel.
		 */
		boolean isSelectable = true;
		/**
		 * Per-item extras by key; the Sort items keep their style under "style".
		 */
		Map<String, Object> objects = new HashMap<>();
		
		/**
		 * The icon constructors make imgsel items and the two-string constructor makes textpair
		 * items; getView picks a layout from it.
		 */
		public enum Type {imgsel, textpair };
		final CharSequence text1;
		/**
		 * Left non-final so populateStats can update figures on items it already created.
		 */
		CharSequence text2;
		final int icon; // -1 for none
		final Type type;
		private boolean bold;
		private boolean padLeft;
		
		/**
		 * Same as the String form, but keeps styled text as given for the label.
		 */
		Item(Spanned text, int icon) {
			this.text1 = text;
			this.text2 = null;
			this.icon = icon;
			this.type = Type.imgsel;
		}
		
		Item(String text, int icon) {
			this.text1 = text;
			this.text2 = null;
			this.icon = icon;
			this.type = Type.imgsel;
		}
		
		Item(String text1, String text2) {
			this.text1 = text1;
			this.text2 = text2;
			this.icon = -1;
			this.type = Type.textpair;
		}
		
		public void setObject(String key, Object value) {
			objects.put(key, value);
		}
		
		/**
		 * The tag set at the end lets the adapter's click listeners and the anonymous handlers
		 * recover this Item from the clicked View.
		 */
		public View getView(LayoutInflater inflater) {
			View view;
			if (type == Type.imgsel) {
				view = inflater.inflate(R.layout.drawer_item_imgsel, null);
				ImageView image = (ImageView) view.findViewById(R.id.driis_image);
				if (icon != -1)
					image.setImageResource(icon);
				else
					image.setImageResource(R.drawable.empty);
				TextView text = (TextView) view.findViewById(R.id.driis_text);
				text.setText(text1);
				
				Resources r = view.getContext().getResources();
				// Colors are applied only when highlighted; other rows keep the layout's defaults.
				if (highlighted) {
					view.setBackgroundColor(r.getColor(R.color.item_bg_sel_drawer));
					text.setTextColor(r.getColor(R.color.item_fg_sel_drawer));
				}
				
			} else if (type == Type.textpair) {
				view = inflater.inflate(R.layout.drawer_item_textpair, null);
				TextView text1 = (TextView) view.findViewById(R.id.dritp_line1);
				TextView text2 = (TextView) view.findViewById(R.id.dritp_line2);
				text1.setText(this.text1);
				text2.setText(this.text2);
				// bold shows the first line in bold italic, as used for the stats headings;
				// padLeft passes 10 to ViewHelperOld.setPadLeft for the indented rows.
				if (bold)
					text1.setTypeface(null, Typeface.BOLD_ITALIC);
				if (padLeft) 
					ViewHelperOld.setPadLeft(text1, 10);
				
			} else {
				Assert.assertTrue(false); // Not implemented
				view = null;
			}
			
			// Set tag
			view.setTag(this);
			
			return view;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Entries with no action keep this false, so the click is reported as unhandled.
			return false; // Not implemented
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false; // Not implemented
		}

		public Object getObject(String key) {
			return objects.get(key);
		}

		/**
		 * These setters return this so they can be chained, as in new Item("Albums",
		 * "").bold().unSel().
		 */
		public Item bold() {
			bold = true;
			return this;
		}

		public Item padLeft() {
			padLeft = true;
			return this;
		}

		public Item unSel() {
			this.isSelectable = false;
			return this;
		}

		public boolean isSelectable() {
			return isSelectable;
		}

		/**
		 * Takes effect only when the view is next built, since getView reads text2 at inflation.
		 */
		public void setText2(String text2) {
			this.text2 = text2;
		}
	}
	
	/**
	 * Implemented by the drawer's owner; the adapter hands it the intent that a slim-screen action
	 * would otherwise send itself.
	 */
	public interface Observer {
		void closeDrawer(Intent intent);
	}
}
