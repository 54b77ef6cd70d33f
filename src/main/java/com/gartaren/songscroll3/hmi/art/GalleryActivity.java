/*
 * Sets artwork from the device gallery instead of the web. onCreate stores the item id in the
 * field for its type and at once starts the system image picker with a request code naming that
 * type. onActivityResult then resolves the id into songs, decodes the chosen image and hands both
 * to ArtworkEditor for confirmation. The activity finishes when the picker is cancelled, when
 * nothing resolves, or when the editor runs its callback.
 */
package com.gartaren.songscroll3.hmi.art;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.gartaren.common.hmi.wrappers.MActivity;
import com.gartaren.common.img.GallerySelector;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.tools.id3.ArtworkEditor;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends MActivity {

    /**
     * Request codes for the picker; each one tells onActivityResult which pending field holds the
     * id.
     */
    private static final int EDIT_ARTIST_GALLERY_RESULT = 100;
    private static final int EDIT_ALBUM_GALLERY_RESULT = 101;
    private static final int EDIT_FOLDER_GALLERY_RESULT = 102;
    private static final int EDIT_SONG_GALLERY_RESULT = 103;

    /**
     * Only the field matching the launch type is set; the others stay null.
     */
    private String pendingArtistKey;
    private String pendingAlbumSongScrollId;
    private String pendingFolderPath;
    private String pendingSongPath;


    @Override
    protected View getCustomActionBar() {
        return null;
    }

    @Override
    protected int getActivityLayoutId() {
        return R.layout.gallery_activity;
    }

    @Override
    protected int getOptionsMenuId() {
        return 0;
    }

    @Override
    protected void registerIntents(IntentFilter intentFilter) {
    }

    @Override
    protected void handleBroadcast(Intent intent) {
    }

    @Override
    protected void handleActivityViewCreated(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");

        // The four branches differ only in request code and in which field stores the id; an
        // unknown type throws AssertionError.
        if (type.equals("artist")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, EDIT_ARTIST_GALLERY_RESULT);
            this.pendingArtistKey = id;
        } else if (type.equals("album")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, EDIT_ALBUM_GALLERY_RESULT);
            this.pendingAlbumSongScrollId = id;
        } else if (type.equals("folder")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, EDIT_FOLDER_GALLERY_RESULT);
            this.pendingFolderPath = id;
        } else if (type.equals("song")) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, EDIT_SONG_GALLERY_RESULT);
            this.pendingSongPath = id;
        } else {
            throw new AssertionError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not started here go to the superclass.
        if (requestCode == EDIT_ARTIST_GALLERY_RESULT || requestCode == EDIT_ALBUM_GALLERY_RESULT || requestCode == EDIT_FOLDER_GALLERY_RESULT || requestCode == EDIT_SONG_GALLERY_RESULT) {
            if (resultCode == Activity.RESULT_OK) {

                // Stays null when the stored id no longer resolves to an item.
                List<Song> mp3songs = null;
                switch (requestCode) {
                    case EDIT_ARTIST_GALLERY_RESULT:
                        Artist artist = PlayerService.getArtist(this.pendingArtistKey);
                        if (artist != null) {
                            mp3songs = PlayerService.getArtistSongs(artist, true);

                        }
                        break;
                    case EDIT_ALBUM_GALLERY_RESULT:
                        Album album = PlayerService.getAlbum(this.pendingAlbumSongScrollId);
                        if (album != null) {
                            mp3songs = PlayerService.getAlbumSongs(album, true);
                        }
                        break;
                    case EDIT_FOLDER_GALLERY_RESULT:
                        Folder folder = PlayerService.getFolder(this.pendingFolderPath);
                        if (folder != null) {
                            mp3songs = PlayerService.getFolderSongs(folder, true);
                        }
                        break;
                    case EDIT_SONG_GALLERY_RESULT:
                        Song song = PlayerService.getSong(this.pendingSongPath);
                        if (song != null) {
                            mp3songs = new ArrayList<>();
                            mp3songs.add(song);
                        }
                        break;
                }

                // When nothing resolves, no editor is shown and the activity finishes straight away.
                if (mp3songs != null) {


                    // Decodes the image chosen in the picker from the returned intent data.
                    Bitmap bitmap = GallerySelector.bitmapFromGalleryResultData(this, data);

                    // The callback closes this activity once ArtworkEditor runs it.
                    ArtworkEditor.editArtworkWithConfim(bitmap, mp3songs, this, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            return;
                        }
                    });


                } else {
                    finish();
                }

            } else {
                // A cancelled picker closes the activity without changing any song.
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Works like ArtActivity.launch: resultCode becomes the request code, and type and id are read
     * back in onCreate.
     */
    public static void launch(Activity activity, int resultCode, String type, String id) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, resultCode);
    }
}
