package com.gartaren.songscroll3.hmi.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.gartaren.common.hmi.wrappers.MActivity;
import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.art.ArtActivity;
import com.gartaren.songscroll3.hmi.art.GalleryActivity;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.hmi.dialog.DialogOption;
import com.gartaren.songscroll3.hmi.dialog.DialogOptionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one song, album or folder, opened by a long press in the song list with the extras
 * objectType (the class's toString) and path (song, folder) or songScrollId (album). The list
 * itself is DetailsFragment, added into the layout's fragment1.
 */
public class DetailsActivity extends MActivity {
    private static final Logger L = new Logger(DetailsActivity.class);

    /**
     * Request code of ArtActivity and GalleryActivity; every other result belongs to a purchase.
     */
    private static final int EDIT_ARTWORK_RESULT = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a restored activity gets its fragment back by itself
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.fragment1, new DetailsFragment()).commit();
    }

    @Override
    protected int getActivityLayoutId() {
        return R.layout.details_activity;
    }

    @Override
    protected int getOptionsMenuId() {
        return 0;
    }

    @Override
    protected View getCustomActionBar() {
        return null;
    }

    @Override
    protected void handleActivityViewCreated(View view) {
    }

    @Override
    protected void registerIntents(IntentFilter intentFilter) {
        // Only the actions added here reach handleBroadcast, so a new action needs both a line
        // here and a branch there.
        intentFilter.addAction(Actions.EDIT_ARTWORK_ARTIST);
        intentFilter.addAction(Actions.EDIT_ARTWORK_ALBUM);
        intentFilter.addAction(Actions.EDIT_ARTWORK_FOLDER);
        intentFilter.addAction(Actions.EDIT_ARTWORK_SONG);
        intentFilter.addAction(Actions.NOTIFY_INAPP_PURCHASED);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The action is compared without a null check; only the registered actions arrive.
        String action = intent.getAction();
        L.v("handleBroadcast", action);
        // Each artwork action carries its key under its own extra. The album one uses
        // albumSongScrollId, not the songScrollId that getObject reads.
        if (action.equals(Actions.EDIT_ARTWORK_ARTIST)) {
            reqUser_artworkSource("artist", intent.getStringExtra("artistKey"));
        } else if (action.equals(Actions.EDIT_ARTWORK_ALBUM)) {
            reqUser_artworkSource("album", intent.getStringExtra("albumSongScrollId"));
        } else if (action.equals(Actions.EDIT_ARTWORK_FOLDER)) {
            reqUser_artworkSource("folder", intent.getStringExtra("path"));
        } else if (action.equals(Actions.EDIT_ARTWORK_SONG)) {
            reqUser_artworkSource("song", intent.getStringExtra("path"));
        } else if (action.equals(Actions.NOTIFY_INAPP_PURCHASED)) {
            // the rows read the purchases when built, so rebuild them to unlock what was bought
            ((DetailsFragment) getFragmentManager().findFragmentById(R.id.fragment1)).refresh();
        }
    }

    /**
     * The song, album or folder the extras name, or null if the library does not hold it.
     */
    Object getObject() {
        Intent intent = getIntent();
        // The extra must be present. A missing objectType fails on the equals call below.
        String objectType = intent.getStringExtra("objectType");
        // Compared with Class.toString, e.g. "class com.gartaren.songscroll3.data.Song", so the
        // sender must put exactly that form.
        if (objectType.equals(Song.class.toString()))
            return PlayerService.getSong(intent.getStringExtra("path"));
        else if (objectType.equals(Album.class.toString()))
            return PlayerService.getAlbum(intent.getStringExtra("songScrollId"));
        else if (objectType.equals(Folder.class.toString()))
            return PlayerService.getFolder(intent.getStringExtra("path"));
        else
            throw new AssertionError();
    }

    /**
     * Asks where the new artwork comes from: an image search on the web or the gallery. Type is
     * artist, album, folder or song, and id the key ArtActivity and GalleryActivity resolve.
     */
    private void reqUser_artworkSource(final String type, final String id) {
        final List<DialogOption> items = new ArrayList<>();
        // The order matters: onClick sends position 0 to the web search and every other position
        // to the gallery.
        items.add(new DialogOption("Search the web", R.drawable.earth));
        items.add(new DialogOption("Choose from the gallery", R.drawable.albumart));

        // The options are listed by the adapter, so the builder gets no message or buttons of its
        // own.
        DialogBuilder db = new DialogBuilder(this, R.drawable.albumart, "Edit artwork...", null, null);
        db.builder().setAdapter(new DialogOptionAdapter(this, items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both screens get the same request code, so onActivityResult can tell their
                // results from purchase results.
                if (which == 0)
                    ArtActivity.launch(DetailsActivity.this, EDIT_ARTWORK_RESULT, type, id);
                else
                    GalleryActivity.launch(DetailsActivity.this, EDIT_ARTWORK_RESULT, type, id);
            }
        });
        // Lets the user close the dialog without choosing a source.
        db.setCancel();
        db.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, whatever its code.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the artwork code is dropped here. Every other code, including
        // SongScrollIabManager.REQUEST_CODE, goes on to PlayerService.
        if (requestCode != EDIT_ARTWORK_RESULT)
            PlayerService.onIapActivityResult(requestCode, resultCode, data);
    }
}
