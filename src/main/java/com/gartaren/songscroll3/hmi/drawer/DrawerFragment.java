/*
 * Builds the drawer's content: an expandable control list run by DrawerControlAdapter and a
 * DrawerPlaylistView, each under a tappable header. Header taps only send DO_OPENDRAWER intents
 * with index 0 or 1. The fragment follows other state through broadcasts it registers for in
 * onCreate and unregisters in onDestroy: these refresh the control adapter or the playlist view,
 * or recolor the headers from the selected drawer setting. drawerOpen is driven by the open and
 * closed broadcasts, so the drawer help check runs only when the drawer goes from closed to open.
 * handleBroadcast and onStart use the views and adapter that onCreateView sets up.
 */
package com.gartaren.songscroll3.hmi.drawer;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Helper;
import com.gartaren.songscroll3.hmi.settings.Settings;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import junit.framework.Assert;

/**
 * The drawer with the control list and the playlists
 */
public class DrawerFragment extends Fragment {
    private static final Logger L = new Logger(DrawerFragment.class);

    /**
     * Passed straight to View.setPadding, so the value is in pixels, not dp.
     */
    private static final int LIST_PADDING = 5; // padding around the lists

    private View view; // the view
    private ExpandableListView controlListView;
    private DrawerPlaylistView playlistView;

    private BroadcastReceiver broadcastReceiver; // for receiving broadcasts
    private DrawerControlAdapter controlAdapter; // adapter for the control list view
    /**
     * Set to true by the drawer-opened broadcast and to false by the drawer-closed one. Only used
     * to tell a first open from a repeated open broadcast.
     */
    boolean drawerOpen = false; // keeps track of whether the drawer is open

    /**
     * The control header matches drawer index 0 and the playlist header index 1, both in the
     * intents sent on tap and in refresh_header.
     */
    private Header controlHeader;
    private Header playlistHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.v("onCreateView");

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        view = inflater.inflate(R.layout.drawer_fragment, container, false); // get the view
        controlListView = (ExpandableListView) view.findViewById(R.id.df_controllist); // get the control list
        playlistView = (DrawerPlaylistView) view.findViewById(R.id.qp_list); // and the playlist list
        // Hands the up and down scroll views from this layout to the playlist view, which holds
        // them from now on.
        playlistView.setScrollViews(view.findViewById(R.id.qp_scrollup), view.findViewById(R.id.qp_scrolldown)); // set up scrollviews
        playlistView.setEmptyView(view.findViewById(R.id.qp_empty)); // set the empty view

        this.controlHeader = new Header(view, R.id.df_controls, R.id.df_controls_img, R.id.df_controls_txt);
        this.playlistHeader = new Header(view, R.id.df_playlists, R.id.df_playlists_img, R.id.df_playlists_txt);

        // The host activity is cast to DrawerControlAdapter.Observer, so any activity that hosts
        // this fragment must implement it or a ClassCastException is thrown here.
        controlAdapter = new DrawerControlAdapter(getActivity(), controlListView, (DrawerControlAdapter.Observer) getActivity());
        controlListView.setAdapter(controlAdapter); // assign adapter
        // expandGroup(0) needs the adapter to report at least one group.
        controlListView.expandGroup(0); // always open the first group

        // Slim screens get padding on the right side too
        if (Settings.isSlimScreen(inflater.getContext())) {
            controlListView.setPadding(LIST_PADDING, LIST_PADDING, LIST_PADDING, LIST_PADDING);
            playlistView.setPadding(LIST_PADDING, LIST_PADDING, LIST_PADDING, LIST_PADDING);
        } else {
            // On wider screens the right edge gets no padding; only slim screens get padding on
            // all four sides.
            controlListView.setPadding(LIST_PADDING, LIST_PADDING, 0, LIST_PADDING);
            playlistView.setPadding(LIST_PADDING, LIST_PADDING, 0, LIST_PADDING);
        }

        // Set the layout listeners
        controlHeader.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Actions.SendIntent("DO_OPENDRAWER", "drawerIndex", 0, view.getContext());
            }
        });

        playlistHeader.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Actions.SendIntent("DO_OPENDRAWER", "drawerIndex", 1, view.getContext());
                // Scrolls the playlist view right after asking for the playlist drawer (index 1)
                // to open.
                playlistView.autoScroll();
            }
        });

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each action string here must match the string tested in handleBroadcast exactly,
        // including NOTIFIY_DRAWER_OPENED as it is spelled. A broadcast whose action is not listed
        // never reaches the receiver.
        IntentFilter filter = new IntentFilter(); // configure which broadcasts we want to receive
        filter.addAction("NOTIFY_SONGDISPLAYSTYLE_CHANGED");
        filter.addAction("NOTIFY_EQCHANGED");
        filter.addAction("NOTIFY_FILTERED_SONGS_CHANGED");
        filter.addAction("NOTIFY_NEW_SONG_PREPARED");
        filter.addAction("NOTIFIY_DRAWER_OPENED");
        filter.addAction("NOTIFY_DRAWER_CLOSED");
        filter.addAction("NOTIFY_PLAYLISTS_CHANGED");
        filter.addAction("NOTIFY_SELECTED_DRAWER_CHANGED");
        filter.addAction("NOTIFY_ARTWORK_CHANGED");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };

        // Registered on the activity, not on the fragment, so it must be paired with the
        // unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Routes each action to a refresh. Display style, EQ and filtered-song changes refresh the
     * control list. A newly prepared song refreshes the playlist view with true, while playlist
     * and artwork changes use false. Drawer open and close only update drawerOpen and the headers.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        L.v("handleBroadcast", action);
        if (action.equals("NOTIFY_SONGDISPLAYSTYLE_CHANGED")) {
            controlAdapter.refresh();
        } else if (action.equals("NOTIFY_EQCHANGED")) {
            controlAdapter.refresh();
        } else if (action.equals("NOTIFY_FILTERED_SONGS_CHANGED")) {
            controlAdapter.refresh();
        } else if (action.equals("NOTIFY_NEW_SONG_PREPARED")) {
            playlistView.refresh(true);
        } else if (action.equals("NOTIFIY_DRAWER_OPENED")) {
            // The help check runs only on the transition from closed to open. Repeated open
            // broadcasts without a close in between skip it.
            if (!drawerOpen) {
                Helper.checkShow(Helper.HelpType.drawer, getActivity());
            }
            drawerOpen = true;
            refresh_header();
        } else if (action.equals("NOTIFY_DRAWER_CLOSED")) {
            drawerOpen = false;
        } else if (action.equals("NOTIFY_PLAYLISTS_CHANGED")) {
            playlistView.refresh(false);
        } else if (action.equals("NOTIFY_SELECTED_DRAWER_CHANGED")) {
            refresh_header();
        } else if (action.equals("NOTIFY_ARTWORK_CHANGED")) {
            // The cache is cleared before the refresh so rows reload their album art instead of
            // showing the bitmaps stored earlier.
            playlistView.clearBitmapCache();
            playlistView.refresh(false);
        }
    }

    /**
     * Colors the two headers from the stored selected drawer. With 0, the control header gets the
     * selected color and the orange play icon, and the playlist header the normal color and icon.
     * With 1, the roles swap. Any other value throws junit's AssertionFailedError.
     */
    private void refresh_header() {
        int selectedDrawer = SettingsActivity.GetSelectedDrawer(getActivity());
        int selected = getActivity().getResources().getColor(R.color.header_fg_sel_drawer);
        int notSelected = getActivity().getResources().getColor(R.color.header_fg_drawer);

        if (selectedDrawer == 0) {
            controlHeader.tv.setTextColor(selected);
            controlHeader.img.setImageResource(R.drawable.play_orange);
            playlistHeader.tv.setTextColor(notSelected);
            playlistHeader.img.setImageResource(R.drawable.playlist);
        } else if (selectedDrawer == 1) {
            controlHeader.tv.setTextColor(notSelected);
            controlHeader.img.setImageResource(R.drawable.play);
            playlistHeader.tv.setTextColor(selected);
            playlistHeader.img.setImageResource(R.drawable.playlist_orange);
        } else {
            Assert.assertTrue(false);
        }
    }

    @Override
    public void onDestroy() {
        L.v("onDestroy");
        super.onDestroy();
        // Clear receivers
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStart() {
        L.v("onStart");
        super.onStart();
        // Always force refresh the playlist view
        playlistView.refresh(true);
        // Headers are recolored on every start so they match the stored selection even if a
        // broadcast was missed while the fragment was stopped.
        refresh_header();
    }

    /**
     * Holds a header's container, icon and label, looked up by id in the fragment's inflated view
     * when the header is constructed.
     */
    private class Header {
        View layout;
        ImageView img;
        TextView tv;

        Header(View v, int lres, int ires, int tvres) {
            layout = v.findViewById(lres);
            img = (ImageView) v.findViewById(ires);
            tv = (TextView) v.findViewById(tvres);
        }
    }
}
