/*
 * Runs the launcher screen. On creation it starts the player service and lays out the screen,
 * adding the song list and drawer fragments only the first time. It builds the title bar and
 * footer view binders and registers one broadcast receiver. That receiver sends toasts and the
 * settings request to this class, drawer commands to the drawer puller, and every other listed
 * action to the footer. The drawer puller is built in onPostCreate from views inside the drawer
 * fragment, with its open state restored from the settings. The observer callbacks keep the drawer
 * state and selection in the settings too.
 */
package com.gartaren.songscroll3.hmi.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.gartaren.common.app.Screen;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.DrawerPuller;
import com.gartaren.songscroll3.hmi.control.FooterVB;
import com.gartaren.songscroll3.hmi.drawer.DrawerControlAdapter;
import com.gartaren.songscroll3.hmi.drawer.DrawerFragment;
import com.gartaren.songscroll3.hmi.settings.Settings;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.hmi.songlist.SongListFragment;
import com.gartaren.songscroll3.hmi.titlebar.TitleBarVB;

/**
 * The launcher screen: the song list with the drawer beside it, the custom title bar and the
 * footer controls. It starts the player service, which loads the library.
 */
public class MainActivity extends FragmentActivity implements DrawerPuller.Observer, DrawerControlAdapter.Observer {
    private static final Logger L = new Logger(MainActivity.class);

    private TitleBarVB titleBarVB;
    private FooterVB footerVB;
    /**
     * Stays null until onPostCreate builds it, so drawer commands that arrive before then are
     * dropped in handleBroadcast.
     */
    private DrawerPuller drawerPuller;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("onCreate");
        super.onCreate(savedInstanceState);
        // Calling startService on a service that is already running does not start a second one;
        // it delivers another start command to the running one.
        startService(new Intent(this, PlayerService.class));

        setContentView(R.layout.main_activity1);
        // The fragments are framework ones, so they are added from code; a restored activity
        // gets them back by itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.ma1_songlist, new SongListFragment())
                    .add(R.id.ma1_drawer, new DrawerFragment())
                    .commit();
        }

        titleBarVB = new TitleBarVB(this);
        // The footer is built before the receiver is registered, so the first routed broadcast
        // already has a footer to update.
        footerVB = new FooterVB(findViewById(R.id.ma1_control));

        // Every action listed here that handleBroadcast does not name itself falls through to the
        // footer. That includes the drawer opened and closed notifications, so a new action added
        // here reaches the footer unless it is matched earlier.
        IntentFilter filter = new IntentFilter();
        // Footer: play control, job progress and song progress
        filter.addAction("PLAYER_TRANSITIONED_TO_PLAYING");
        filter.addAction("PLAYER_TRANSITIONED_TO_PAUSED");
        filter.addAction("PLAYER_TRANSITIONED_TO_STOPPED");
        filter.addAction("NOTIFY_PLAYLISTS_CHANGED");
        filter.addAction(DrawerPuller.NOTIFY_DRAWER_OPENED);
        filter.addAction(DrawerPuller.NOTIFY_DRAWER_CLOSED);
        filter.addAction("NOTIFY_ID3_PROGRESS_CHANGED");
        filter.addAction("NOTIFY_ID3_PROGRESS_COMPLETE");
        filter.addAction("NOTIFY_SONGLOAD_PROGRESS_CHANGED");
        filter.addAction("NOTIFY_NEW_SONG_PREPARED");
        filter.addAction("NOTIFY_SONG_PROGRESS_CHANGED");
        // This screen's own actions
        filter.addAction(Actions.SHOW_TOAST);
        filter.addAction(Actions.DO_OPENSETTINGS);
        filter.addAction(DrawerPuller.DO_TOGGLEDRAWER);
        filter.addAction(DrawerPuller.DO_OPENDRAWER);
        filter.addAction(DrawerPuller.DO_CLOSEDRAWER);
        // A receiver registered without a handler runs onReceive on the main thread, so the footer
        // and drawer are touched from the UI thread.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The drawer's views belong to the drawer fragment, whose view exists once the activity's
     * creation has finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Builds the puller only once for this activity instance; a later call keeps the existing
        // puller and its state.
        if (drawerPuller != null) {
            return;
        }
        // The full screen width is the puller's base. On a wide screen the content width becomes
        // that width times the wide factor, and the int cast drops the fraction, so a product of
        // 500.5 becomes 500.
        int width = Screen.getWidthPixels(this);
        drawerPuller = new DrawerPuller(width,
                findViewById(R.id.ma1_draweranchor),
                findViewById(R.id.df_slideparent),
                findViewById(R.id.df_slidecontent),
                findViewById(R.id.df_slideshadow),
                findViewById(R.id.df_background),
                new View[] { findViewById(R.id.df_controllist), findViewById(R.id.df_playlistparent) },
                this);
        if (Settings.isWideScreen(this)) {
            drawerPuller.setWideScreen();
            drawerPuller.setContentWidth((int) (width * Settings.DRAWER_WIDTH_FACTOR_WIDE));
        }
        // Restores the drawer state saved by setDrawerOpened, so the drawer reopens as the user
        // left it. A closed drawer is placed without animation.
        if (SettingsActivity.IsDrawerOpened(this)) {
            drawerPuller.openDrawer(false);
        } else {
            drawerPuller.closeDrawer_NoAnim();
        }
    }

    @Override
    protected void onDestroy() {
        L.v("onDestroy");
        // Unregistering first means no broadcast reaches the footer or drawer while the activity
        // is being torn down.
        unregisterReceiver(broadcastReceiver);
        titleBarVB.close();
        super.onDestroy();
    }

    /**
     * Checks the screen's own actions first, then the three drawer commands, and hands anything
     * else to the footer. Drawer commands received while drawerPuller is still null are ignored.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Actions.SHOW_TOAST)) {
            // The toast text is read from the "msg" extra of the SHOW_TOAST intent.
            Toast.makeText(this, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
        } else if (action.equals(Actions.DO_OPENSETTINGS)) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (action.equals(DrawerPuller.DO_TOGGLEDRAWER) || action.equals(DrawerPuller.DO_OPENDRAWER)
                || action.equals(DrawerPuller.DO_CLOSEDRAWER)) {
            if (drawerPuller != null) {
                drawerPuller.handleBroadcast(intent);
            }
        } else {
            footerVB.handleBroadcast(intent);
        }
    }

    /**
     * Lyrics are off (Settings.ENABLE_LYRICS), so the song list is the only page; a request for
     * another page only refreshes the visible one.
     */
    public void setFragment(int fragment, int unused) {
        // Both arguments are ignored; the broadcast only asks listeners to refresh the visible
        // page.
        Actions.SendIntent(Actions.NOTIFY_VISIBLE_FRAGMENT_CHANGED, this);
    }

    // ------------------------------ Drawer ----------------------

    @Override
    public boolean isDrawerOpened() {
        // The drawer state lives in the settings rather than a field, so it survives a restart and
        // is read again in onPostCreate.
        return SettingsActivity.IsDrawerOpened(this);
    }

    @Override
    public void setDrawerOpened(boolean drawerOpened) {
        SettingsActivity.SetDrawerOpened(this, drawerOpened);
    }

    @Override
    public int getSelectedDrawer() {
        return SettingsActivity.GetSelectedDrawer(this);
    }

    @Override
    public void setSelectedDrawer(int selectedDrawer) {
        // Writes and notifies only on a real change, so selecting the drawer already selected
        // sends no NOTIFY_SELECTED_DRAWER_CHANGED.
        if (selectedDrawer != SettingsActivity.GetSelectedDrawer(this)) {
            SettingsActivity.SetSelectedDrawer(this, selectedDrawer);
            Actions.SendIntent(Actions.NOTIFY_SELECTED_DRAWER_CHANGED, this);
        }
    }

    @Override
    public void closeDrawer(Intent intent) {
        // Relies on onPostCreate having built the puller before the drawer asks to close.
        drawerPuller.closeDrawer(intent);
    }
}
