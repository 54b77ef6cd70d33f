/*
 * Opens the details screen by long-pressing a song or album row of the running app. The list on
 * that screen is then worked by group title and by each child's first line. Depending on the row,
 * a click acts on the main screen and finishes the screen, or opens a dialog that press confirms.
 * Other rows start another activity, or, when locked, start a purchase. Tag edits are checked by
 * reading the audio file itself with jaudiotagger, while the main list, playlists and purchase
 * state come from PlayerService.
 */
package com.gartaren.songscroll3.hmi.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollProduct;
import com.gartaren.songscroll3.hmi.art.ArtActivity;
import com.gartaren.songscroll3.hmi.art.GalleryActivity;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.host.AppHost;
import com.gartaren.songscroll3.tools.id3.Id3Editor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class DetailsActivityTest extends AppTest {

    /**
     * Finds a loaded song by its title, failing with the title.
     */
    private Song song(String title) {
        for (Song s : PlayerService.getSortedSongs(true))
            if (s.getTitle().equals(title)) return s;
        throw new AssertionError(title);
    }

    /**
     * Sends one touch event at (10, 10), with the current uptime as both down time and event time.
     */
    private static void touch(View row, int action) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** The song list's row of the item; for a song its album is tapped open first. */
    private View row(Object item) throws Exception {
        if (item instanceof Song) {
            // Recursion finds the album row first, and tapping it lists the album's songs.
            View albumRow = row(((Song) item).getAlbum());
            touch(albumRow, MotionEvent.ACTION_DOWN);
            touch(albumRow, MotionEvent.ACTION_UP);
            // Idling lets the list lay out the new rows before they are searched.
            idle();
        }
        ListView list = (ListView) activity.findViewById(R.id.slf_songlist);
        // Rows are matched by their tag with ==, so the tag must be the very Song or Album object
        // the library holds.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() == item) return list.getChildAt(i);
        throw new AssertionError("no row for " + item);
    }

    /** Holds the item's row down for 600 ms and opens the screen that this starts. */
    private DetailsActivity longPress(Object item) throws Exception {
        View row = row(item);
        touch(row, MotionEvent.ACTION_DOWN);
        // Holding the press for 600 ms of looper time lets the long press fire before the finger
        // is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(row, MotionEvent.ACTION_UP);
        // Robolectric records the started activity instead of launching it, so the details screen
        // is built here from that intent and taken through setup.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** Expands the group and returns the flat list position of its child whose first line is text. */
    private static int position(Activity details, String group, String text) {
        ExpandableListView lv = (ExpandableListView) details.findViewById(R.id.det_list);
        DetailsAdapter ad = (DetailsAdapter) lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // Groups are picked by title, so a wrong group name ends in the AssertionError below.
            if (!((DetailsItems.Group) ad.getGroup(g)).getTitle().equals(group)) continue;
            // The group must be expanded for its children to have flat list positions.
            lv.expandGroup(g);
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // Builds a fresh child view, with none to reuse, only to read its first line.
                View v = ad.getChildView(g, c, false, null, lv);
                if (((TextView) v.findViewById(R.id.detiis_line1)).getText().toString().equals(text))
                    return lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
            }
        }
        throw new AssertionError(group + "/" + text);
    }

    /** The view of the child row, as the list builds it. */
    private static View child(Activity details, String group, String text) {
        ExpandableListView lv = (ExpandableListView) details.findViewById(R.id.det_list);
        // Built through the list's flat adapter at that position, so it is the view the list
        // itself would show.
        return lv.getAdapter().getView(position(details, group, text), null, lv);
    }

    private static void click(Activity details, String group, String text) throws Exception {
        ExpandableListView lv = (ExpandableListView) details.findViewById(R.id.det_list);
        int position = position(details, group, text);
        // Clicks as the list would, passing a freshly built view, the flat position and an id of
        // 0.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        idle();
    }

    private static boolean locked(Activity details, String group, String text) {
        ImageView img = (ImageView) child(details, group, text).findViewById(R.id.detiis_icon);
        // The shadow tells which drawable resource the icon was created from; any of the three
        // locked icons counts as locked.
        int res = shadowOf(img.getDrawable()).getCreatedFromResId();
        return res == R.drawable.album_locked || res == R.drawable.artist_locked || res == R.drawable.albumart_locked;
    }

    private static AlertDialog dialog() {
        // The latest dialog shown anywhere in the app, cast because every dialog used here is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) throws Exception {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        idle();
    }

    private static Tag tag(Song song) throws Exception {
        // Reads the tag straight from the file, so a check sees what was written to disk and not
        // what the app holds in memory.
        return AudioFileIO.read(new File(song.getPath())).getTag();
    }

    /** The rows of the song's info group, a "line1=line2" line each. */
    private String info(String title) throws Exception {
        DetailsActivity details = longPress(song(title));
        ExpandableListView lv = (ExpandableListView) details.findViewById(R.id.det_list);
        DetailsAdapter ad = (DetailsAdapter) lv.getExpandableListAdapter();
        // The song's info group is taken to be the last group.
        int g = ad.getGroupCount() - 1;
        lv.expandGroup(g);
        StringBuilder rows = new StringBuilder();
        for (int c = 0; c < ad.getChildrenCount(g); c++) {
            View v = ad.getChildView(g, c, false, null, lv);
            // Each row becomes "line1=line2" and a newline, so a test can look for one whole row.
            rows.append(((TextView) v.findViewById(R.id.detitp_line1)).getText()).append('=')
                    .append(((TextView) v.findViewById(R.id.detitp_line2)).getText()).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void infoGroupListsTheSongsTags() throws Exception {
        String rows = info("Low Tide");
        assertTrue(rows, rows.contains("...title=Low Tide\n"));
        // The META row is present with an empty second line.
        assertTrue(rows, rows.contains("META=\n"));
    }

    @Test
    public void infoOfAnM4aSongListsTheTagsAfterOnesItCantHold() throws Exception {
        String rows = info("Night Bus"); // the sample m4a has no year
        // For the m4a, each key shows the field name with its atom code; here they are the title
        // and the track number 4.
        assertTrue(rows, rows.contains("...TITLE (\u00a9nam)=Night Bus\n"));
        assertTrue(rows, rows.contains("...TRACK (trkn)=4\n"));
    }

    @Test
    public void filterRowFiltersTheSongListByTheValue() throws Exception {
        DetailsActivity details = longPress(song("Low Tide"));
        // The album row of the Filter group filters on the album and closes the details screen.
        click(details, "Filter", "Harbour Songs");
        assertTrue(details.isFinishing());
        // The main screen shows the filter text in quotes.
        assertEquals("\"Harbour Songs\"", ((TextView) activity.findViewById(R.id.txt_filtertext)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.slf_songlist);
        int songs = 0;
        // getCount covers every adapter item, not only the laid-out rows. Only Song items are
        // counted, so album rows are skipped, and the sample album has one song.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Song) songs++;
        assertEquals(1, songs);
    }

    @Test
    public void playlistRowAddsTheAlbumToANewPlaylist() throws Exception {
        Song song = song("Low Tide");
        DetailsActivity details = longPress(song.getAlbum());
        // The child's first line is the album's display name.
        click(details, "Add to playlist", song.getAlbum().getDispName());
        // Confirming the new-playlist dialog as offered names the playlist "Playlist 1" and fills
        // it with the album's one song.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(song), PlayerService.getPlaylists().get("Playlist 1"));
    }

    @Test
    public void songTagEditWritesTheFileOfASongWithoutYear() throws Exception {
        Song song = song("Untitled Sketch");
        DetailsActivity details = longPress(song);
        // Opens the tag dialog, whose title field is set next.
        click(details, "Edit tags", "Untitled Sketch");
        ((TextView) dialog().findViewById(R.id.dlg_id3_title).findViewById(R.id.dili_text)).setText("Sketch One");
        // The first press confirms the edited tags.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE); // the batch warning
        // The tags are written in the background, so the file is read only once the editor reports
        // that it is done.
        waitFor(() -> !Id3Editor.EditInProgress());
        assertEquals("Sketch One", tag(song).getFirst(FieldKey.TITLE));
        // The details screen closes once the edit is confirmed.
        assertTrue(details.isFinishing());
    }

    @Test
    public void albumArtistAndFolderRowsStayLockedWhenBuyingFails() throws Exception {
        Song song = song("Low Tide");
        DetailsActivity details = longPress(song);
        // On a fresh start neither product is owned, so the album artist and artwork rows show a
        // locked icon.
        assertTrue(locked(details, "Edit tags", "Anna Berg"));
        assertTrue(locked(details, "Edit artwork", song.getAlbum().getDispName()));
        // The dialog shown before the click is kept, to prove the click opens no new one.
        AlertDialog before = dialog();
        // A click on a locked row starts a purchase, which fails here because the store owns
        // nothing.
        click(details, "Edit tags", song.getAlbum().getDispName());
        assertSame(before, dialog()); // no tag dialog
        assertFalse(details.isFinishing());
        // After the failed purchase the row is still locked.
        assertTrue(locked(details, "Edit tags", song.getAlbum().getDispName()));
    }

    @Test
    public void buyingFromALockedRowUnlocksTheAlbumEdit() throws Exception {
        Song song = song("Low Tide");
        DetailsActivity details = longPress(song.getAlbum());
        // The store is given an owned advanced tag purchase before the click, so the purchase the
        // click starts completes.
        AppHost.store.own("{\"productId\":\"advancedid3\",\"purchaseToken\":\"t1\"}", "");
        click(details, "Edit tags", song.getAlbum().getDispName());
        // Waits until the row's icon is no longer a locked one.
        waitFor(() -> !locked(details, "Edit tags", song.getAlbum().getDispName()));
        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast());
        // The same click on the now unlocked row opens the tag dialog.
        click(details, "Edit tags", song.getAlbum().getDispName());
        ((TextView) dialog().findViewById(R.id.dlg_id3_album).findViewById(R.id.dili_text)).setText("Harbour");
        // Confirms the new album name; the press after it answers the batch warning.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !Id3Editor.EditInProgress());
        assertEquals("Harbour", tag(song).getFirst(FieldKey.ALBUM));
    }

    @Test
    public void blacklistedFolderLeavesTheSongList() throws Exception {
        Song song = song("First Snow");
        DetailsActivity details = longPress(song);
        // The Blacklist row is labelled with the song's folder path.
        click(details, "Blacklist", song.getFolder().getPath());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        // Five of the seven sample songs remain, so two shared the blacklisted folder; the loop
        // checks that none of those left is in it.
        assertEquals(5, PlayerService.getSortedSongs(false).size());
        for (Song s : PlayerService.getSortedSongs(false))
            assertFalse(s.getTitle(), s.getFolder() == song.getFolder());
    }

    @Test
    public void webSearchOpensTheBrowser() throws Exception {
        DetailsActivity details = longPress(song("Low Tide"));
        click(details, "Search the web", "Anna Berg");
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The artist's name is the query, with its space encoded as +.
        assertEquals("http://www.google.com/search?q=Anna+Berg", intent.getDataString());
    }

    /**
     * Writes a transparent 300 by 300 PNG to cover.png in the temporary folder.
     * TemporaryFolder.newFile fails if the name already exists, so this is called at most once per
     * test.
     */
    private File png() throws Exception {
        File f = tmp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Buys album art by the test's own call, taps the album's artwork row and picks a source. */
    private Intent artworkFrom(Song song, int source) throws Exception {
        SettingsActivity.setInAppPurchased(SongScrollProduct.AlbumArt, true, activity);
        DetailsActivity details = longPress(song);
        click(details, "Edit artwork", song.getAlbum().getDispName());
        // The artwork row opens a list dialog of sources; as the two tests use them, position 0
        // leads to the web search and 1 to the gallery.
        ListView options = dialog().getListView();
        // Position and id are both the source index.
        options.performItemClick(options.getAdapter().getView(source, null, options), source, source);
        idle();
        // Returns the intent for the chosen source's screen, which the caller builds itself.
        return shadowOf(details).getNextStartedActivity();
    }

    private void assertArtworkSet(Song song) throws Exception {
        // Waits for the background edit. Then it checks that the file got artwork and that the
        // album's art URI points into an /albumthumbs/ folder.
        waitFor(() -> !Id3Editor.EditInProgress());
        assertNotNull(tag(song).getFirstArtwork());
        assertTrue(PlayerService.getAlbumArtUri_(song.getAlbum()).getPath().contains("/albumthumbs/"));
    }

    /**
     * Native graphics mode makes bitmaps decode and draw with real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webArtworkSearchesImagesAndSetsTheLongPressedOne() throws Exception {
        Song song = song("Low Tide");
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class, artworkFrom(song, 0)).setup().get();
        WebView web = (WebView) art.findViewById(R.id.aa_webview);
        // The image search query joins the artist, the album and the word album.
        assertEquals("http://www.google.com/search?tbm=isch&q=Anna+Berg+Harbour+Songs+album", shadowOf(web).getLastLoadedUrl());

        // The image is served here, labelled as an image server does.
        byte[] image = Files.readAllBytes(png().toPath());
        // A second server on loopback serves the PNG at /cover.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover", exchange -> {
            // The Content-Type header marks the body as a PNG.
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover";
            // The web view is made to report an image at the server's URL under the finger.
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            // The dialog shown before is remembered, so the wait ends only when a different dialog
            // appears.
            AlertDialog help = dialog();
            web.showContextMenu(); // what a long press on the page leads to
            // The image server stays up until that dialog appears.
            waitFor(() -> dialog() != help);
        } finally {
            server.stop(0);
        }
        // Confirming sets the image and closes the art screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(art.isFinishing());
        assertArtworkSet(song);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryArtworkSetsThePickedImage() throws Exception {
        Song song = song("Low Tide");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, artworkFrom(song, 1)).setup().get();
        // The gallery screen asks for a picture with ACTION_PICK.
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The PNG's file URI is delivered as the picked result.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        idle();
        // Confirms the picked image.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(gallery.isFinishing());
        assertArtworkSet(song);
    }
}
