/*
 * Lets the user pick cover art from the web for an artist, album, folder or single song. onCreate
 * resolves the intent's type and id into the affected songs and the dialog header text, then loads
 * a Google image search for the first song's album in the WebView. A long press on an image
 * downloads it in the background, a dialog previews it with its resolution, and confirming writes
 * it to every listed song through ArtworkEditor before returning RESULT_OK. Back presses walk the
 * WebView history before leaving.
 */
package com.gartaren.songscroll3.hmi.art;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartaren.common.app.Screen;
import com.gartaren.common.hmi.wrappers.MActivity;
import com.gartaren.common.log.Logger;
import com.gartaren.common.net.ASyncHttpBitmapRequest;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Helper;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;
import com.gartaren.songscroll3.tools.id3.ArtworkEditor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;


public class ArtActivity extends MActivity {

    private static final Logger logger = new Logger(ArtActivity.class);

    private WebView webview;
    private ProgressBar progress;
    /**
     * Header icon and three text lines for the confirmation dialog, all set in onCreate from the
     * resolved item.
     */
    private int icon;
    private String line1;
    private String line2;
    private String line3;
    /**
     * Songs that receive the chosen artwork; stays null when the id matches nothing, which makes
     * onCreate finish.
     */
    private List<Song> mp3songs;

    @Override
    protected View getCustomActionBar() {
        return null;
    }

    @Override
    protected int getActivityLayoutId() {
        return R.layout.art_activity;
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
        webview = (WebView) view.findViewById(R.id.aa_webview);
        progress = (ProgressBar) view.findViewById(R.id.aa_progress);
        // Stays hidden until a page starts loading or an image download begins.
        progress.setVisibility(View.GONE);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Downloads switch the bar to indeterminate, so page progress has to switch it
                // back before showing a percentage.
                progress.setIndeterminate(false);
                progress.setProgress(newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Show the progress bar
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hide the progress bar
                progress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link taps inside this WebView instead of handing them to
                // another app.
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Long presses on the page arrive in onCreateContextMenu; webview must already be assigned
        // by this point.
        registerForContextMenu(webview);

        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");

        // type must be one of "artist", "album", "folder" or "song"; any other value throws
        // AssertionError.
        if (type.equals("artist")) {
            Artist artist = PlayerService.getArtist(id);
            if (artist != null) {
                this.mp3songs = PlayerService.getArtistSongs(artist, true);
                this.icon = R.drawable.artist;
                this.line1 = getString(R.string.set_artwork_for_all_songs_by_artist);
                this.line2 = artist.getName();
                // line3 reports how many songs the change will touch, for example "...affects 12
                // songs".
                this.line3 = "...affects " + this.mp3songs.size() + " songs";
            }
        } else if (type.equals("album")) {
            Album album = PlayerService.getAlbum(id);
            if (album != null) {
                this.mp3songs = PlayerService.getAlbumSongs(album, true);
                this.icon = R.drawable.album;
                this.line1 = getString(R.string.set_artwork_for_all_songs_on_album);
                this.line2 = album.getName();
                this.line3 = "...affects " + this.mp3songs.size() + " songs";
            }
        } else if (type.equals("folder")) {
            Folder folder = PlayerService.getFolder(id);
            if (folder != null) {
                this.mp3songs = PlayerService.getFolderSongs(folder, true);
                this.icon = R.drawable.folder;
                this.line1 = getString(R.string.set_artwork_for_all_songs_in_folder);
                this.line2 = folder.getPath();
                this.line3 = "...affects " + this.mp3songs.size() + " songs";
            }
        } else if (type.equals("song")) {
            Song song = PlayerService.getSong(id);
            if (song != null) {
                this.mp3songs = new ArrayList<>();
                this.mp3songs.add(song);
                this.icon = R.drawable.title;
                this.line1 = getString(R.string.edit_metadata_for_song_);
                this.line2 = song.getTitle();
                // A single song names its artist here instead of a song count.
                this.line3 = "...by " + song.getArtist().getName();
            }
        } else {
            throw new AssertionError();
        }

        // When there is nothing to edit, because the id did not resolve or the list is empty, the
        // activity closes without loading a page.
        if (this.mp3songs != null && this.mp3songs.size() > 0) {

            // The search uses the first song's album, even for an artist or folder whose songs
            // span several albums.
            Album album = this.mp3songs.get(0).getAlbum();

            String s = album.getArtist().getName() + " " + album.getName() + " album";
            try {
                // For artist "A B" and album "C" the text "A B C album" encodes to "A+B+C+album".
                String query = URLEncoder.encode(s, "UTF-8");

                String url = "http://www.google.com/search?";
                // tbm=isch asks Google Search for image results instead of web results.
                url += "tbm=isch&";
                url += "q=" + query;

                webview.loadUrl(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                finish();
            }

        } else {
            finish();
        }

        if (!Helper.checkShow(Helper.HelpType.artworkDownloader, this)) {
            Toast.makeText(this, R.string.tap_to_follow_links_long_press_to_select_image, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The hit test describes the element under the long press; for the two image types,
        // getExtra holds the image's URL.
        WebView.HitTestResult hitTestResult = webview.getHitTestResult();
        logger.i("onCreateContextMenu", hitTestResult.getType());
        // If the context menu item is an image
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            logger.v("onCreateContextMenu: item is an image");
            try {
                URL url = new URL(hitTestResult.getExtra());
                logger.v("onCreateContextMenu: url", url);

                // No menu items are added, so the context menu only serves as the long-press
                // trigger for the download.
                downloadBitmap(url.toString());


            } catch (MalformedURLException e) {
                e.printStackTrace();
                Toast.makeText(this, "The selected image cannot be downloaded", Toast.LENGTH_SHORT).show();
            }
        } else {
            logger.v("onCreateContextMenu: Not an image");
            Toast.makeText(this, "The selected element is not an image", Toast.LENGTH_SHORT).show();
        }
    }

    protected void downloadBitmap(final String url) {
        // An indeterminate bar and a disabled WebView mark the download; both callbacks hide the
        // bar and enable the WebView again.
        this.progress.setIndeterminate(true);
        this.progress.setVisibility(View.VISIBLE);
        this.webview.setEnabled(false);

        new ASyncHttpBitmapRequest(url, new ASyncHttpBitmapRequest.Observer() {
            @Override
            public void handleBitmap(ASyncHttpBitmapRequest req, final Bitmap bitmap) {
                logger.v("ASyncHttpBitmapRequest: handleBitmap ", url);

                ArtActivity.this.progress.setVisibility(View.GONE);
                ArtActivity.this.webview.setEnabled(true);

                //displays a pop-up window
                DialogBuilder db = new DialogBuilder(ArtActivity.this, icon, line1, line2, line3);

                LinearLayout ll = new LinearLayout(ArtActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);

                ImageView img = new ImageView(ArtActivity.this);
                img.setImageBitmap(bitmap);
                img.setPadding(30, 30, 30, 15);
                // The preview is at least half the screen width in each direction.
                int previewSize = Screen.getWidthPixels(ArtActivity.this) / 2;
                img.setMinimumHeight(previewSize);
                img.setMinimumWidth(previewSize);
                ll.addView(img);

                TextView tv = new TextView(ArtActivity.this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                String resol = width + "x" + height;
                // 200x800 is very low because one side is under 256; 300x600 is low because 300 is
                // under 512; 512x512 and larger get no label.
                if (width < 256 || height < 256) {
                    resol += " (" + getString(R.string.very_low_resolution) + ")";
                } else if (width < 512 || height < 512) {
                    resol += " (" + getString(R.string.low_resolution) + ")";
                }
                tv.setText(resol);
                tv.setPadding(30, 15, 30, 30);
                ll.addView(tv);

                db.setView(ll);

                db.setCancel(getString(R.string.cancel));
                // Only OK writes the artwork; cancelling leaves the activity open so another image
                // can be chosen.
                db.setPositive(getString(R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        editArtwork(bitmap);
                    }
                });
                db.show();

            }

            @Override
            public void handleError(ASyncHttpBitmapRequest req, ASyncHttpBitmapRequest.Error error) {
                logger.v("ASyncHttpBitmapRequest: handleError ", url);

                ArtActivity.this.progress.setVisibility(View.GONE);
                ArtActivity.this.webview.setEnabled(true);

                // On failure the image URL itself is opened in the WebView.
                ArtActivity.this.webview.loadUrl(req.getUrl());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited in the WebView and only then leaves the
        // activity.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ArtworkEditor sets the image on the songs; the caller then gets RESULT_OK.
     */
    private void editArtwork(Bitmap bitmap) {
        ArtworkEditor.editArtwork(bitmap, this.mp3songs, this);

        // Notify caller
        setResult(RESULT_OK);
        // Finishing right after setResult delivers RESULT_OK to the caller's onActivityResult.
        finish();

    }

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes the bytes; the DEFAULT flag wraps the
     * output with line breaks.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * resultCode is used as the request code, so the caller matches it in onActivityResult; type
     * and id travel as extras that onCreate reads back.
     */
    public static void launch(Activity activity, int resultCode, String type, String id) {
        Intent intent = new Intent(activity, ArtActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, resultCode);
    }

}
