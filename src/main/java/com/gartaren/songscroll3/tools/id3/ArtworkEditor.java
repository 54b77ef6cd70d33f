/*
 * Applies a bitmap as the album art of a list of songs in two ways. It writes a copy scaled to at
 * most 512 by 512 into an albumthumbs folder on external storage, points each song's album art URI
 * at that file and broadcasts NOTIFY_ARTWORK_CHANGED. It then starts a background ID3 edit that
 * writes the same image, base64-encoded, as the cover art field. editArtworkWithConfim puts a
 * preview dialog in front of editArtwork.
 */
package com.gartaren.songscroll3.tools.id3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.gartaren.common.img.BitmapHelper;
import com.gartaren.common.log.Logger;
import com.gartaren.common.msg.Sender;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.art.ArtActivity;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * Sets an image as the artwork of a list of songs, for the web (ArtActivity) and the gallery
 * (GalleryActivity).
 */
public class ArtworkEditor {
    private static final Logger logger = new Logger(ArtworkEditor.class);

    /**
     * Shows the image and asks before setting it. The runnable runs after either answer, and
     * after the edit has started when the user agrees.
     */
    public static void editArtworkWithConfim(final Bitmap bitmap, final List<Song> mp3songs, final Activity activity, final Runnable runnable) {
        // The dialog title uses the album of the first song, so the list must hold at least one
        // song.
        DialogBuilder db = new DialogBuilder(activity, R.drawable.albumart, "Set artwork...",
                mp3songs.get(0).getAlbum().getName(), "...affects " + mp3songs.size() + " songs");
        ImageView img = new ImageView(activity);
        img.setImageBitmap(bitmap);
        img.setPadding(30, 30, 30, 30);
        db.setView(img);
        db.setPositive(activity.getString(R.string.ok), new Runnable() {
            @Override
            public void run() {
                editArtwork(bitmap, mp3songs, activity);
                // Runs after editArtwork returns, which has only started the ID3 thread, so the
                // tags may still be changing.
                runnable.run();
            }
        });
        db.setCancel(activity.getString(R.string.cancel));
        // Cancel and Back both cancel the dialog
        db.builder().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                runnable.run();
            }
        });
        db.show();
    }

    public static void editArtwork(Bitmap bitmap, List<Song> mp3songs, Context context) {
        //albumart
        Bitmap resizedBitmap = BitmapHelper.resizeBitmap(bitmap, 512, 512);

        // The result of mkdirs is not checked. If the folder cannot be made, saveAsFile fails
        // below and only the ID3 step runs.
        File dir = new File(Environment.getExternalStorageDirectory() + "/albumthumbs/");
        dir.mkdirs();
        // The file is named after the current time in milliseconds, so each edit writes a new file
        // instead of overwriting an earlier one.
        String path = Environment.getExternalStorageDirectory() + "/albumthumbs/" + String.valueOf(System.currentTimeMillis());
        boolean saveOk = BitmapHelper.saveAsFile(resizedBitmap, path);
        if (saveOk) {
            logger.v("editArtwork: saveAsFile OK " + path);
            // update DB
            for (Song song : mp3songs) {
                Uri uri = Uri.fromFile(new File(path));
                // The URI is set per song through its album id, so songs that share an album set
                // the same album once for each song.
                PlayerService.setAlbumArtUri(song.getAlbum().getAndroidId(), uri);
            }
            Sender.sendIntent("NOTIFY_ARTWORK_CHANGED", context);

        } else {
            logger.e("editArtwork saveAsFile FAILED " + path);
        }

        // ID3 tags
        Map<FieldKey, String> values = new HashMap<>();
        // The ID3 edit runs whether or not the thumbnail file was saved.
        values.put(FieldKey.COVER_ART, ArtActivity.encodeToBase64(resizedBitmap));
        Id3Editor.StartId3Thread(mp3songs, values);
    }
}
