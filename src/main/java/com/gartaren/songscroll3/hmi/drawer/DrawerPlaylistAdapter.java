/*
 * Presents PlayerService's playlists as an expandable list, one group per playlist and one child
 * per song. refresh() rebuilds all groups from PlayerService.getPlaylists(). An empty playlist
 * gets a single Item with a null song, which is drawn as an explanatory, non-selectable row. Group
 * rows show a switch bound to the current playlist. Child rows get album art through a BitmapCache
 * and a background that marks the playing song or the drag song set through setDragSong. Every row
 * view carries its Group or Item as its tag, and populateView reads the row's data only from that
 * tag.
 */
package com.gartaren.songscroll3.hmi.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.BitmapCache;
import com.gartaren.songscroll3.data.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Adapter for the playlist drawer
 */
public class DrawerPlaylistAdapter extends BaseExpandableListAdapter {
    private static final Logger L = new Logger(DrawerPlaylistAdapter.class);

    /**
     * Supplies the context for the inflater and the cache, and the touch listener given to newly
     * inflated child rows.
     */
    private final DrawerPlaylistView listview;
    private final LayoutInflater inflater;
    private final List<Group> groups = new ArrayList<>(); // list of groups - one per playlist
    /**
     * populateView highlights a row only when both the playlist matches by equals and the song is
     * the same object as dragSong.
     */
    String dragPlaylist; // Playlist that has the drag song in it
    Song dragSong; // Song that is currently being dragged - can be null
    private final BitmapCache bitmapCache;

    public DrawerPlaylistAdapter(DrawerPlaylistView listView) {
        this.listview = listView;
        inflater = LayoutInflater.from(listView.getContext());
        bitmapCache = new BitmapCache(listView.getContext(), .2f);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // For example, group 2, child 5 gives id 2005. Ids stay distinct as long as each group has
        // fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The current drag state is passed in, so a drag highlight appears on any row that is
        // rebuilt here.
        return ((Item) getChild(groupPosition, childPosition)).getView(inflater, convertView, bitmapCache, this.dragPlaylist, this.dragSong, listview.getOnTouchListener());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the playlist names, so after refresh() adds or removes playlists the
        // same id still points to the same playlist.
        return groups.get(groupPosition).getPlaylist().hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return ((Group) getGroup(groupPosition)).getView(inflater, isExpanded, convertView);
    }

    @Override
    public boolean hasStableIds() {
        // Declares that getGroupId and getChildId stay with the same data across refreshes, so the
        // list can keep expansion state by id.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Item item = (Item) getChild(groupPosition, childPosition);
        return item.getSong() != null; // The empty playlist item is not selectable
    }

    /**
     * Rebuild the list of playlists and their songs
     */
    public void refresh() {
        // The old groups are discarded and rebuilt from scratch. Group order follows the iteration
        // order of the map PlayerService returns.
        groups.clear();
        Map<String, List<Song>> map = PlayerService.getPlaylists();
        for (String name : map.keySet()) {
            Group g = new Group(name);
            groups.add(g);
            List<Song> songs = map.get(name);
            // A playlist with no songs still gets exactly one child (the null-song item), so its
            // group is never shown without rows.
            if (songs.size() > 0) {
                for (Song s : songs) {
                    g.addItem(new Item(g.getPlaylist(), s));
                }
            } else {
                //noinspection ConstantConditions
                g.addItem(new Item(g.getPlaylist(), null)); // Empty playlist - add a dummy item
            }
        }
        L.v("refresh " + groups.size());
        // Without this call the list view would keep drawing the old groups.
        notifyDataSetChanged();
    }


    /**
     * A playlist name with its Items in playlist order. The name is what the switch and highlight
     * compare against PlayerService's current playlist.
     */
    static class Group {
        private final List<Item> items = new ArrayList<>();
        String name;

        public Group(String name) {
            this.name = name;
        }

        public Object getItem(int location) {
            return items.get(location);
        }

        public int size() {
            return items.size();
        }

        public View getView(LayoutInflater inflater, boolean isExpanded, View convertView) {
            View v = convertView;

            // A new row is inflated only when the list offers no recycled view. A recycled view is
            // reused as is and fully overwritten below.
            if (v == null) {
                //noinspection ConstantConditions
                v = inflater.inflate(R.layout.drawer_item_group, null);
            }

            TextView dti_text = (TextView) v.findViewById(R.id.drig_text);
            dti_text.setText(name);
            ImageView dti_image = (ImageView) v.findViewById(R.id.drig_icon);
            Switch sw = (Switch) v.findViewById(R.id.drig_onoff);
            // Without clearing the listener first, setChecked on a recycled row would fire the
            // previous row's listener and change the current playlist.
            sw.setOnCheckedChangeListener(null); // Remove the listener because we're just setting the check status
            sw.setChecked(name.equals(PlayerService.getCurrentPlaylistName()));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking makes this playlist current. Unchecking disables playback from a
                    // playlist only if this one is still current, so unchecking a stale row cannot
                    // turn off a different playlist.
                    if (isChecked) {
                        PlayerService.setCurrentPlaylist(name);
                    } else if (!isChecked && name.equals(PlayerService.getCurrentPlaylistName())) {
                        PlayerService.disablePlaylist();
                    }
                }
            });

            Resources r = inflater.getContext().getResources();


            // The orange highlight needs both conditions. A current playlist with no songs is
            // drawn like any other playlist.
            if (name.equals(PlayerService.getCurrentPlaylistName())) {
                if (PlayerService.getCurrentPlaylist().size() > 0) {
                    dti_text.setTextColor(r.getColor(R.color.group_fg_sel_drawer));
                    dti_image.setImageResource(R.drawable.playlist_orange);
                } else {
                    dti_text.setTextColor(r.getColor(R.color.group_fg_drawer));
                    dti_image.setImageResource(R.drawable.playlist_white);
                }
            } else {
                dti_text.setTextColor(r.getColor(R.color.group_fg_drawer));
                dti_image.setImageResource(R.drawable.playlist_white);
            }

            // Tags the row with its Group so code holding only the view can get back to the
            // playlist.
            v.setTag(this);

            return v;
        }

        public void addItem(Item item) {
            items.add(item);
        }

        public String getPlaylist() {
            return name;
        }
    }

    /**
     * Item represents a song in a playlist. A null song means that this is
     * the item of an empty playlist
     */
    public static class Item {
        /**
         * A null song marks the placeholder row of an empty playlist.
         */
        private final Song song;
        private final String playlist;

        public Item(String playlist, Song song) {
            this.song = song;
            this.playlist = playlist;
        }

        public Song getSong() {
            return song;
        }

        public View getView(LayoutInflater inflater, View convertView, BitmapCache bitmapCache, String dragPlaylist, Song dragSong, View.OnTouchListener onTouchListener) {
            View v = convertView;

            // The touch listener is attached only when a row is first inflated. Recycled rows keep
            // the listener they got at inflation.
            if (v == null) {
                //noinspection ConstantConditions
                v = inflater.inflate(R.layout.drawer_playlist_item, null);
                v.setOnTouchListener(onTouchListener);
            }
            // The tag must be set before populateView, which reads the Item back from the view's
            // tag.
            v.setTag(this);
            populateView(v, bitmapCache, dragPlaylist, dragSong);
            return v;
        }


        /**
         * Static and driven only by the view's tag, so refreshItemView can repaint an existing row
         * with the current drag state without going through the adapter.
         */
        public static void populateView(View v, BitmapCache bitmapCache, String dragPlaylist, Song dragSong) {

            Context context = v.getContext();
            Item item = ((DrawerPlaylistAdapter.Item) v.getTag());
            Song song = item.getSong();
            String playlist = item.getPlaylist();
            TextView qi_title = (TextView) v.findViewById(R.id.qi_title);
            TextView qi_artist = (TextView) v.findViewById(R.id.qi_artist);
            ImageView qi_img = (ImageView) v.findViewById(R.id.qi_img);
            TextView qi_by = (TextView) v.findViewById(R.id.qi_by);
            Resources r = v.getContext().getResources();
            Bitmap launcherBitmap;

            if (song != null) {
                qi_by.setVisibility(View.VISIBLE);
                // Populate basic fields before deciding what else to do
                qi_title.setText(song.getTitle());
                qi_title.setMaxLines(1);
                qi_title.setTextColor(r.getColor(R.color.item_fg_drawer));
                qi_artist.setText(song.getArtist().getName());
                qi_artist.setMaxLines(1);
                qi_artist.setTextColor(r.getColor(R.color.item_fg_drawer));

                // When showing a hidden image again, size it to the row height
                if (qi_img.getVisibility() == View.GONE) {
                    v.measure(0, 0);
                    int h = v.getMeasuredHeight() - v.getPaddingTop() - v.getPaddingBottom();
                    qi_img.getLayoutParams().width = h;
                    qi_img.getLayoutParams().height = h;
                    qi_img.setVisibility(View.VISIBLE);
                }

                // Set image
                int id = song.getAlbum().getAndroidId();
                // Art is cached by album id. On a miss, PlayerService's album art is used, or the
                // launcher icon if there is none. Either result is cached, so an album with no art
                // keeps the launcher icon until the cache is cleared.
                Bitmap bitmap = bitmapCache.getBitmap(id);
                if (bitmap != null) {
                    qi_img.setImageBitmap(bitmap);
                } else {
                    Bitmap abitmap = PlayerService.getAlbumArtBitmap(song.getAlbum(), true);
                    if (abitmap != null) {
                        qi_img.setImageBitmap(abitmap);
                        bitmapCache.addBitmap(id, abitmap);
                    } else {
                        launcherBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                        qi_img.setImageBitmap(launcherBitmap);
                        bitmapCache.addBitmap(id, launcherBitmap);
                    }
                }

                // Background and highlight
                if (song == PlayerService.getSong() && playlist.equals(PlayerService.getCurrentPlaylistName())) {
                    v.setBackgroundResource(R.color.item_bg_playing_drawer);
                } else if (song == dragSong && playlist.equals(dragPlaylist)) {
                    v.setBackgroundResource(R.color.click_highlight_drawer);
                } else {
                    v.setBackgroundResource(R.color.item_bg_drawer);
                }
            } else {
                // Empty playlist

                // Hide the 'by' label
                qi_by.setVisibility(View.GONE);

                // Make the title use explanatory text
                //noinspection deprecation
                qi_title.setText(Html.fromHtml("<i>" + context.getString(R.string.playlist_is_empty) + "</i>"));
                // The explanatory texts may wrap to any number of lines. The song branch resets
                // both fields to one line when the view is reused for a song.
                qi_title.setMaxLines(Integer.MAX_VALUE);
                qi_title.setTextColor(r.getColor(R.color.item_fgf_drawer));

                // Make the artist use instructions
                //noinspection deprecation
                qi_artist.setText(Html.fromHtml("<i>" + context.getString(R.string.swipe_songs_from_the_main_list_to_add_songs) + "</i>"));
                qi_artist.setMaxLines(Integer.MAX_VALUE);
                qi_artist.setTextColor(r.getColor(R.color.item_fgf_drawer));

                // Hide the image
                qi_img.setVisibility(View.GONE);

                // Use the normal (not playing) background
                v.setBackgroundResource(R.color.item_bg_drawer);
            }

            // Resets any horizontal offset left on the view, so a recycled or repainted row is
            // drawn in its normal position.
            v.setTranslationX(0);
        }

        String getPlaylist() {
            return playlist;
        }
    }


    /**
     * Get an item from the playlist that is currently playing
     */
    public DrawerPlaylistAdapter.Item getItem(int pos) {
        DrawerPlaylistAdapter.Item result = null;
        String playlistName = PlayerService.getCurrentPlaylistName();
        Assert.assertNotNull(playlistName);
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getPlaylist().equals(playlistName)) {
                //noinspection ConstantConditions
                result = (DrawerPlaylistAdapter.Item) groups.get(i).getItem(pos);
                break;
            }
        }
        Assert.assertNotNull(result);
        return result;
    }

    /**
     * Set the drag item - this song will be highlighted
     */
    public void setDragSong(String playlist, Song song) {
        // Only stores the values; rows show the new highlight when they are next populated, for
        // example through refreshItemView or a rebuild of the list.
        this.dragPlaylist = playlist;
        this.dragSong = song;
    }


    /**
     * Set the 'item' to reflect the songs current status (will set the background color)
     */
    public void refreshItemView(View view) {
        // The view must be a child row built by getChildView, because populateView casts its tag
        // to Item.
        Item.populateView(view, bitmapCache, dragPlaylist, dragSong);
    }

    public Song getDragSong() {
        return dragSong;
    }

    public String getDragPlaylist() {
        return dragPlaylist;
    }


    public void clearBitmapCache() {
        // Drops all cached album bitmaps, so the next rows populated load their art from
        // PlayerService again.
        bitmapCache.clear();
    }
}
