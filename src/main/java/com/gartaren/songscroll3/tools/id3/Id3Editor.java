/*
 * Edits the tags of audio files for one song, an album, an artist or a folder. The ReqUser_ entry
 * points collect the affected songs and fill a dialog with one starting value per field, or a
 * marker when the songs disagree. After a second confirmation they pass the chosen field values to
 * StartId3Thread. The single static editor runs an AsyncTask that rewrites each file with
 * jaudiotagger, removes the song from the Android media database, rescans it and waits for the
 * scan before moving on. Progress and completion go out as NOTIFY_ID3_PROGRESS_CHANGED and
 * NOTIFY_ID3_PROGRESS_COMPLETE broadcasts on the PlayerService context. The static sId3Editor
 * field blocks a second edit from starting and is cleared only when completion is broadcast.
 */
package com.gartaren.songscroll3.tools.id3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.ClearableEditText;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Folder;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.dialog.DialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v11Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.reference.PictureTypes;

/**
 * Instances are created by StartId3Thread, which keeps the running one in sId3Editor; each
 * instance owns at most one background task.
 */
public class Id3Editor {
    private static final Logger L = new Logger(Id3Editor.class);

    /**
     * The running editor, or null when idle. It is set in StartId3Thread and cleared in
     * sendProgressComplete, and EditInProgress, Cancel and SendUpdate all read it to reach the
     * active task.
     */
    static Id3Editor sId3Editor = null;

    /**
     * Passed through the ReqUser_ methods. done() is called right after StartId3Thread returns,
     * which is once the background task has been started or skipped, not after the files are
     * written.
     */
    public interface Observer {
        //called when the edit operation is finished
        void done();
    }

    /**
     * startId3Thread asserts this is still null before creating the task, so one editor never
     * starts two tasks; Cancel reaches the task through this field.
     */
    AsyncTask<TaskData, String, TaskResult> mTask = null;
    Context context;
    /**
     * Last progress values that onProgressUpdate applied on the UI thread, kept so SendUpdate can
     * broadcast them again. All three stay null until the first non-final update.
     */
    protected String percent;
    protected String artist;
    protected String title;

    /**
     * Input for the background task: the songs to rewrite and the values to write, keyed by
     * jaudiotagger field. A key missing from Values means that field keeps each song's current
     * value.
     */
    class TaskData {
        public List<Song> Songs;
        public Map<FieldKey, String> Values;

        public TaskData(List<Song> _songs, Map<FieldKey, String> _values)
        {
            Songs = _songs;
            Values = _values;
        }
    }

    /**
     * Filled in by doInBackground and sent in the completion broadcast; their sum is the number of
     * songs handled so far.
     */
    class TaskResult {
        public int SuccessCount = 0;
        public int FailureCount = 0;
    }

    //note - DISABLE_FIELD is merely a marker, it is not used for editing
    static final String DISABLE_FIELD_MULTIVALUE = "kljLK:Jlkjsd*&^(*&^LJHJH*(&^|||";

    //context is needed for sendBroadcast
    Id3Editor(Context context) {
        // StartId3Thread passes the PlayerService context here, not a window context; it is used
        // for sendBroadcast and for the media scan.
        this.context = context;
        Assert.assertNotNull(context);
    }


    /**
     * Binds one field row of the edit dialog: a checkbox that enables editing, the text box, and a
     * label shown while the box is unchecked. The initial value picks one of three states. Null
     * hides the whole row. DISABLE_FIELD_MULTIVALUE shows the row unchecked, with the "different
     * values" message and an empty start value. Any other string is put into the text box.
     */
    static class VB implements CompoundButton.OnCheckedChangeListener {
        public VB(View layout, String initialValue, String type, int icon) {
            this.layout = layout;

            this.checkBox = (CheckBox) layout.findViewById(R.id.dili_check);
            this.editText = (ClearableEditText) layout.findViewById(R.id.dili_text);
            this.label = (TextView) layout.findViewById(R.id.dili_uncheckedlabel);

            // Both messages are built here. The label switches to unselMessage the first time the
            // box is checked, so the multi-value message is only seen before the first check.
            multiMessage = "Different values for " + type + " found. Check to modify all";
            unselMessage = "The " + type + " field will not be modified";

            editText.setHint("Enter the " + type);

            TextView title = (TextView) layout.findViewById(R.id.dili_title);
            ImageView img = (ImageView) layout.findViewById(R.id.dili_icon);

            img.setImageResource(icon);

            title.setText(type);

            // The listener is attached before the initial state is applied, so uncheck() and
            // hide() below go through onCheckedChanged whenever they actually change the checkbox.
            checkBox.setOnCheckedChangeListener(this);

            // The label starts hidden; onCheckedChanged shows it again whenever the box is
            // unchecked.
            label.setVisibility(View.GONE);

            if (initialValue != null) {
                if (initialValue.equals(DISABLE_FIELD_MULTIVALUE)) {
                    // An empty start value means checking the box begins from a blank text box
                    // instead of showing one song's value.
                    this.intitalValue = "";
                    label.setText(multiMessage);
                    uncheck();
                } else {
                    this.intitalValue = initialValue;
                    label.setText(unselMessage);
                    setValue(initialValue);
                }
            } else {
                // A null start value marks the field as not editable for this selection.
                this.intitalValue = null;
                hide();
            }
        }

        final View layout;
        final CheckBox checkBox;
        final ClearableEditText editText;
        final TextView label;
        final String multiMessage;
        final String unselMessage;
        final String intitalValue;

        /**
         * The box is unchecked before the listener is removed, so getValue returns null for a
         * hidden row and the OK handler never puts that field into the map. Removing the listener
         * last means later state changes no longer touch the views.
         */
        void hide() {
            layout.setVisibility(View.GONE);
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(null);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editText.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            label.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);

            if (isChecked && intitalValue != null) setValue(intitalValue);

            if (isChecked) label.setText(unselMessage);
        }

        public void setValue(String value) {
            editText.setText(value);
        }

        /**
         * Null tells the OK handler to leave the field alone. An empty string, from a checked box
         * with cleared text, is a real value and gets written.
         */
        public String getValue() {
            return checkBox.isChecked() ? editText.getText().toString() : null;
        }

        /**
         * This only changes the keyboard type; the OK handler still checks year and track with
         * AsInteger.
         */
        public void setNumber() {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        public void uncheck() {
            checkBox.setChecked(false);
        }
    }

    /**
     * Builds and shows the edit dialog with six VB rows, marked not cancelable. Each row follows
     * the VB value convention: null hides the row, DISABLE_FIELD_MULTIVALUE means the songs
     * disagree. icon and line1 to line3 only form the header. Pressing OK collects the checked
     * fields and opens a confirmation. The edit starts, and the observer is told, only after
     * Continue is pressed there.
     */
    static void CreateEditActivity(
            final List<Song> mp3songs,
            final Context windowContext,
            final String genre,            //pass 'DISABLE_FIELD_MULTIVALUE' if you dont want to edit this item, or null to hide it
            final String artist,
            final String album,
            final String year,
            final String tracknum,
            final String title,

            int icon,
            String line1,
            String line2,
            String line3,
            final Observer observer) {
        LayoutInflater inflater = LayoutInflater.from(windowContext);
        View view = inflater.inflate(R.layout.dialog_body_id3, null);

        final VB genreVB = new VB(view.findViewById(R.id.dlg_id3_genre), genre, "genre", R.drawable.genre);
        final VB artistVB = new VB(view.findViewById(R.id.dlg_id3_artist), artist, "artist", R.drawable.artist);
        final VB albumVB = new VB(view.findViewById(R.id.dlg_id3_album), album, "album", R.drawable.album);
        final VB yearVB = new VB(view.findViewById(R.id.dlg_id3_year), year, "year", R.drawable.year);
        final VB tracknumVB = new VB(view.findViewById(R.id.dlg_id3_tracknum), tracknum, " track number", R.drawable.track);
        final VB titleVB = new VB(view.findViewById(R.id.dlg_id3_title), title, "title", R.drawable.title);

        // Year and track number get a numeric keyboard; their text is still parsed when OK is
        // pressed.
        yearVB.setNumber();
        tracknumVB.setNumber();

        DialogBuilder builder = new DialogBuilder(windowContext, icon, line1, line2, line3);
        builder.setView(view);
        builder.builder().setCancelable(false);

        // The OK handler only validates and collects values; the file edit waits for the second
        // dialog shown by runWithConfirm.
        builder.builder().setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @SuppressWarnings("unchecked")
            public void onClick(DialogInterface dialog, int id) {
                // Only checked rows with accepted values end up in this map, so its size is the
                // number of fields to change.
                Map<FieldKey, String> values = new HashMap<>();

                String newGenre = genreVB.getValue();
                if (newGenre != null) values.put(FieldKey.GENRE, newGenre);

                String newArtist = artistVB.getValue();
                if (newArtist != null) values.put(FieldKey.ARTIST, newArtist);

                String newAlbum = albumVB.getValue();
                if (newAlbum != null) values.put(FieldKey.ALBUM, newAlbum);

                String newYear = yearVB.getValue();
                if (newYear != null) {
                    if (newYear.equals("?")) newYear = "";  //how somebody would normally clear a number.
                    // Example: "1999" parses and is stored. "" is stored and later clears the
                    // year, which MP3 files delete. "19x9" fails AsInteger, shows a toast and
                    // leaves YEAR out of the map, while the other fields are still edited.
                    if (Id3Editor.AsInteger(newYear) == null && !newYear.equals(""))
                        Actions.SendToast("Invalid year '" + newYear + "'", windowContext);
                    else
                        values.put(FieldKey.YEAR, newYear);
                }

                String newTrackNum = tracknumVB.getValue();
                if (newTrackNum != null) {
                    if (newTrackNum.equals("?")) newTrackNum = "";  //how somebody would normally clear a number.
                    // Same rule as the year: a rejected track number is skipped with a toast and
                    // does not stop the rest of the edit.
                    if (Id3Editor.AsInteger(newTrackNum) == null && !newTrackNum.equals(""))
                        Actions.SendToast("Invalid tracknum '" + newTrackNum + "'", windowContext);
                    else
                        values.put(FieldKey.TRACK, newTrackNum);
                }

                String newTitle = titleVB.getValue();
                if (newTitle != null) values.put(FieldKey.TITLE, newTitle);

                // Runs only when Continue is pressed in runWithConfirm; otherwise the collected
                // values are dropped and the observer is never called.
                Runnable runnable = new Runnable()
                {
                    public void run() {
                        Id3Editor.StartId3Thread(mp3songs, values); //is a no-op if values.size==0||files.size==0
                        observer.done();
                    }
                };
                // mp3songs.size() chooses between the single and batch warning texts and is shown
                // in the header.
                runWithConfirm(windowContext, mp3songs.size(), runnable);
            }
        });

        builder.setCancel();
        builder.show();
    }

    /**
     * Every ReqUser_ method shows this when it has nothing to edit: an empty song list or a song
     * that is not editable.
     */
    public static void showFormatError(Context context) {
        DialogBuilder.AlertBox(context, R.drawable.filename, R.string.oops, R.string.EDIT_TITLE, 0, R.string.EDIT_ERROR_FORMAT);
    }

    /**
     * Offers only the genre and artist rows; album, year, track and title are hidden by passing
     * null. The artist row starts with the artist's name, and the genre becomes the marker when
     * the artist's songs have more than one genre.
     */
    public static void ReqUser_EditArtist(
            final Context windowContext,
            final Artist artist,
            final Observer observer) {
        //resolve list of songs
        final List<Song> mp3songs = PlayerService.getArtistSongs(artist, true);
        if (mp3songs.size() == 0) {
            showFormatError(windowContext);
            return;
        }

        String genre = resolveMultiGenre(mp3songs);
        int icon = R.drawable.artist;
        String line1 = "Edit metadata for all songs by artist...";
        String line2 = artist.getName();
        String line3 = "...affects " + mp3songs.size() + " songs";

        CreateEditActivity(mp3songs, windowContext, genre, artist.getName(), null, null, null, null, icon, line1, line2, line3, observer);
    }

    /**
     * Returns the first song's genre when every song has the same one, otherwise the
     * DISABLE_FIELD_MULTIVALUE marker. Example: Rock, Rock, Jazz gives the marker; Rock, Rock
     * gives "Rock". The list must not be empty (the callers here check this), and each genre name
     * must be non-null because equals is called on it. The loop also compares the first song with
     * itself, which always matches.
     */
    static String resolveMultiGenre(List<Song> songs) {
        String genre = songs.get(0).getGenreName();

        //what to do if no single value
        for (Song s : songs) {
            if (!s.getGenreName().equals(genre)) {
                genre = DISABLE_FIELD_MULTIVALUE;
                break;
            }
        }

        return genre;
    }

    /**
     * Same rule as resolveMultiGenre, applied to artist names.
     */
    static String resolveMultiArtist(List<Song> songs) {
        String artist = songs.get(0).getArtist().getName();

        //what to do if no single value
        for (Song s : songs) {
            if (!s.getArtist().getName().equals(artist)) {
                artist = DISABLE_FIELD_MULTIVALUE;
                break;
            }
        }

        return artist;
    }

    /**
     * Same rule as resolveMultiGenre, applied to album names.
     */
    static String resolveMultiAlbum(List<Song> songs) {
        String album = songs.get(0).getAlbum().getName();

        //what to do if no single value
        for (Song s : songs) {
            if (!s.getAlbum().getName().equals(album)) {
                album = DISABLE_FIELD_MULTIVALUE;
                break;
            }
        }

        return album;
    }

    /**
     * Album years are compared as exact strings, so "1999" and " 1999" count as different and give
     * the marker.
     */
    static String resolveMultiYear(List<Song> songs) {
        String year = songs.get(0).getAlbum().getYear();

        //what to do if no single value
        for (Song s : songs) {
            if (!s.getAlbum().getYear().equals(year)) {
                year = DISABLE_FIELD_MULTIVALUE;
                break;
            }
        }

        return year;
    }

    /**
     * A folder's songs are resolved field by field, so each of genre, artist, album and year can
     * start as "different values" on its own. The track and title rows are hidden.
     */
    public static void ReqUser_EditFolder(final Context windowContext,
                                          final Folder folder,
                                          final Observer observer) {
        List<Song> mp3songs = PlayerService.getFolderSongs(folder, true);
        if (mp3songs.size() == 0) {
            showFormatError(windowContext);
            return;
        }

        //can't simply use one value for all files. Must resolve differences, and enable/disable each field
        String genreStr = resolveMultiGenre(mp3songs);
        String artistStr = resolveMultiArtist(mp3songs);
        String albumStr = resolveMultiAlbum(mp3songs);
        String yearStr = resolveMultiYear(mp3songs);

        int icon = R.drawable.folder;
        String line1 = "Edit metadata for all songs in folder...";
        String line2 = folder.getPath();
        String line3 = "...affects " + mp3songs.size() + " songs";
        CreateEditActivity(mp3songs, windowContext, genreStr, artistStr, albumStr, yearStr, null, null, icon, line1, line2, line3, observer);
    }

    /**
     * Album name and year come straight from the Album object. Genre and artist go through the
     * resolve helpers and can become the marker. The track and title rows are hidden.
     */
    public static void ReqUser_EditAlbum(final Context windowContext,
                                         final Album album,
                                         final Observer observer) {
        final List<Song> mp3songs = PlayerService.getAlbumSongs(album, true);
        if (mp3songs.size() == 0) {
            showFormatError(windowContext);
            return;
        }

        //don't set tracknum or title
        String genreStr = resolveMultiGenre(mp3songs);
        String artistStr = resolveMultiArtist(mp3songs);
        int icon = R.drawable.album;
        String line1 = "Edit metadata for all songs on album...";
        String line2 = album.getName();
        String line3 = "...affects " + mp3songs.size() + " songs";

        CreateEditActivity(mp3songs, windowContext, genreStr, artistStr, album.getName(), album.getYear(), null, null, icon, line1, line2, line3, observer);
    }

    /**
     * The only entry point that fills all six rows, including track number and title, because it
     * works on one song. It checks isEditable itself, while the group methods test for an empty
     * list instead.
     */
    public static void ReqUser_EditSong(final Context windowContext,
                                        final Song song,
                                        final Observer observer) {
        if (!song.isEditable()) {
            showFormatError(windowContext);
            return;
        }

        final ArrayList<Song> mp3songs = new ArrayList<>();
        mp3songs.add(song);

        int icon = R.drawable.title;
        String line1 = "Edit metadata for song...";
        String line2 = song.getTitle();
        String line3 = "...by " + song.getArtist().getName();
        CreateEditActivity(mp3songs, windowContext, song.getGenreName(), song.getArtist().getName(), song.getAlbum().getName(), song.getAlbum().getYear(), song.getTrackNumber(), song.getTitle(), icon, line1, line2, line3, observer);
    }

    /**
     * True from StartId3Thread until the completion broadcast. This includes the time a cancelled
     * task needs to finish its current song.
     */
    public static boolean EditInProgress() {
        return sId3Editor != null;
    }

    /**
     * The guards run in order. Without a PlayerService instance there is no context to broadcast
     * on. An empty map or song list does nothing. A running editor triggers a toast instead of a
     * second task. The method returns void, so callers cannot tell which case happened.
     */
    public static void StartId3Thread(final List<Song> songs, Map<FieldKey, String> values) {
        if (!PlayerService.instantiated()) return;
        Context serviceContext = PlayerService.getContext();

        if (values.size() == 0 || songs.size() == 0) return;//no changes requested

        if (sId3Editor != null) {
            //two editors cannot run at the same time
            Actions.SendToast("Edit already in progress", serviceContext);
            return;
        }

        // The static field is set before the task starts and stays set until sendProgressComplete,
        // which runs on the UI thread.
        sId3Editor = new Id3Editor(serviceContext);
        sId3Editor.startId3Thread(songs, values);
    }

    private static final CharSequence BATCH_WARNING =
            "You are about to update the metadata in several song files.";

    private static final CharSequence BATCH_WARNING_SINGLE =
            "You are about to update the metadata in a song file.";

    /**
     * Shows a warning with a Continue button. The runnable runs on the UI thread from the Continue
     * click. size only picks the message text and fills the header.
     */
    static void runWithConfirm(Context windowContext, int size, Runnable runnable) {
        DialogBuilder builder = new DialogBuilder(windowContext, R.drawable.albumart,
                "Warning...",
                "Edit metadata",
                "...affects " + size + " songs");

        if (size > 1)
            builder.setMessage(BATCH_WARNING);
        else
            builder.setMessage(BATCH_WARNING_SINGLE);

        builder.builder().setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                runnable.run();
            }
        });
        builder.setCancel();
        builder.show();
    }

    /**
     * Wraps songs and values in a TaskData and starts one AsyncTask for this editor. execute uses
     * AsyncTask's default executor, so this task queues behind other AsyncTasks started the same
     * way.
     */
    void startId3Thread(final List<Song> songs, Map<FieldKey, String> values) {
        if (values.size() == 0 || songs.size() == 0) {
            L.v("startId3Thread values.size()=" + values.size() + ", songs.size()=" + songs.size() + ". Exit");
            return;
        }

        TaskData taskdata = new TaskData(songs, values);


        // A second call on the same editor trips this assertion instead of starting a parallel
        // task.
        Assert.assertNull(mTask);

        mTask = new AsyncTask<TaskData, String, TaskResult>() {
            // Processes songs one at a time. It edits the file; on success it drops the song from
            // the Android media database, rescans it and blocks up to 60 seconds for the scan
            // callback before taking the next song. Cancellation is checked only after a song is
            // fully handled, so a cancelled run still finishes the file it is on.
            protected TaskResult doInBackground(TaskData... taskdata) { //possibly cancelled
                L.v("ID3Thread: doInBackground start");
                TaskResult result = new TaskResult();

                for (int i = 0; i < taskdata[0].Songs.size(); ++i) {
                    final Song song = taskdata[0].Songs.get(i);
                    // The percent after this song, by integer division. With 3 songs it is 33, 66
                    // and 100. It reaches 100 only for the last song, because (n-1)*100/n is below
                    // 100, and onProgressUpdate treats 100 as the end of the run.
                    int percent = ((i + 1) * 100) / taskdata[0].Songs.size();

                    // This 0% update gives listeners the first artist and title before any file is
                    // touched.
                    if (i == 0) pubProg(0, song, result.SuccessCount, result.FailureCount); //nothing done yet

                    boolean supported = false;

                    // MP3 files get both ID3v1 and ID3v2 tags written. Other files are edited only
                    // if the Song reports them editable; the rest count as failures.
                    if (song.isMp3()) {
                        supported = EditMp3Id3(song, taskdata[0].Values);
                    } else if (song.isEditable()) {
                        supported = EditM4aId3(song, taskdata[0].Values);
                    }

                    if (supported) {
                        L.v("ID3Thread: edit file success");
                        result.SuccessCount++;

                        // The old media database entry is removed before the rescan; the scan
                        // callback then calls refreshSongFromAndroidDb with the scanned path.
                        PlayerService.deleteSongFromAndroidDb(song.getPath());

                        // Blocks this background thread until onScanCompleted counts down. Files
                        // are therefore scanned one at a time, and a successful song's progress is
                        // published from the scan callback.
                        final CountDownLatch cdl = new CountDownLatch(1);

                        // A null MIME type lets the scanner work out the type from the file.
                        final String mimeType = null;

                        //how long does this take?
                        final long scanFileStartTime = System.currentTimeMillis();

                        L.v("ID3Thread: scanFile", song.getPath());

                        MediaScannerConnection.scanFile(context,
                                new String[]{song.getPath()},
                                new String[]{mimeType},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        L.v("ID3Thread: onScanCompleted: " + path);

                                        PlayerService.refreshSongFromAndroidDb(path);

                                        pubProg(percent, song, result.SuccessCount, result.FailureCount);
                                        cdl.countDown();
                                    }
                                });

                        try {
                            // await returns true only when the scan callback counted down within
                            // 60 seconds; the elapsed time is logged in that case.
                            if (cdl.await(60, TimeUnit.SECONDS)) {
                                L.e("ID3Thread: scanFile wait is over " + (System.currentTimeMillis() - scanFileStartTime) + "ms");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        L.e("ID3Thread: Edit file FAILED");
                        result.FailureCount++;
                        // A failed song reports progress at once, because there is no scan to wait
                        // for.
                        pubProg(percent, song, result.SuccessCount, result.FailureCount);
                    }

                    if (isCancelled()) {
                        L.v("Cancel detected");
                        break;
                    }
                }
                L.v("ID3Thread: doInBackground end");
                return result;
            }

            // Packs progress into five strings for publishProgress, in this order: percent,
            // artist, title, success count, failure count. onProgressUpdate reads them back by
            // index.
            void pubProg(int percent, Song song, int successCount, int failureCount) {
                L.v("ID3Thread: pubProg: " + percent + "% " + song.getTitle());
                publishProgress("" + percent, song.getArtist().getName(), song.getTitle(), "" + successCount, "" + failureCount);
            }

            // Runs on the UI thread. A percent of exactly "100" ends the run: the counts are
            // parsed back from strings and the completion broadcast is sent instead of a 100%
            // progress broadcast. Any other percent is stored in the editor fields for SendUpdate
            // and broadcast with artist and title.
            @Override
            protected void onProgressUpdate(String... args) {
                super.onProgressUpdate(args);

                final String percent = args[0];

                if (percent.equals("100"))
                    sendProgressComplete(AsInteger(args[3]), AsInteger(args[4]));
                else {
                    Id3Editor.this.percent = percent;
                    Id3Editor.this.artist = args[1];
                    Id3Editor.this.title = args[2];

                    L.v("ID3Thread: Sending NOTIFY_ID3_PROGRESS_CHANGED: " + percent);
                    Intent intent = new Intent("NOTIFY_ID3_PROGRESS_CHANGED");
                    intent.putExtra("percent", percent);
                    intent.putExtra("artist", args[1]);
                    intent.putExtra("title", args[2]);
                    context.sendBroadcast(intent);
                }
            }

            // AsyncTask calls this instead of onPostExecute once a cancelled doInBackground
            // returns. It sends the completion broadcast with the counts reached so far, which
            // also clears sId3Editor.
            @Override
            protected void onCancelled(TaskResult result) {
                L.v("ID3Thread: onCancelled");
                super.onCancelled(result);
                sendProgressComplete(result.SuccessCount, result.FailureCount);
            }

            // Broadcasts the final counts as int extras and clears sId3Editor, which lets the next
            // StartId3Thread call start a new editor.
            void sendProgressComplete(int successCount, int failureCount) {
                L.v("ID3Thread: sendProgressComplete: sending NOTIFY_ID3_PROGRESS_COMPLETE");
                Intent intent = new Intent("NOTIFY_ID3_PROGRESS_COMPLETE");
                intent.putExtra("successcount", successCount);
                intent.putExtra("failurecount", failureCount);
                context.sendBroadcast(intent);
                sId3Editor = null;
            }
        };

        mTask.execute(taskdata);
    }

    /**
     * Returns null instead of throwing for text that is not a plain base-10 int. Null, "", "12a"
     * and an out-of-range value such as "3000000000" all give null. A leading "+" or "-" is
     * accepted.
     */
    public static Integer AsInteger(String s) {
        Integer i = null;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
        }
        return i;
    }

    /**
     * Returns the first GENRE value of whatever tag jaudiotagger reads from the file. It returns
     * null when the file is missing, has no tag, or reading throws. Errors are logged and never
     * raised to the caller.
     */
    public static String GetGenre(String path) {
        String s = null;
        try {
            File srcFile = new File(path);

            if (!srcFile.exists()) {
                L.e("GetGenre: File does not exist: " + path);
                return s;
            }

            // Android mode is set on the shared jaudiotagger option singleton before each read;
            // every read path in this class does this.
            TagOptionSingleton.getInstance().setAndroid(true);

            AudioFile audioFile = AudioFileIO.read(srcFile);

            if (audioFile == null) {
                L.e("GetGenre: AudioFileIO.read() returned NULL");
                return s;
            }

            Tag id3 = audioFile.getTag();

            if (id3 == null) {
                L.e("GetGenre: audioFile.getTag() returned NULL");
                return s;
            }

            s = id3.getFirst(FieldKey.GENRE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Walks every FieldKey and lists each value the tag holds, sorted by name because the map is a
     * TreeMap. A name is the key, an index suffix for the second and later values, and the field's
     * id. For example, an ID3v2 artist gives "ARTIST (TPE1)" and then "ARTIST:1 (TPE1)". Any
     * failure returns what was collected so far.
     */
    public static Map<String, String> GetAllId3Tags(String path) {
        Map<String, String> tags = new TreeMap();
        try {
            File srcFile = new File(path);

            if (!srcFile.exists()) {
                L.e("GetGenre: File does not exist: " + path);
                return tags;
            }

            TagOptionSingleton.getInstance().setAndroid(true);

            AudioFile audioFile = AudioFileIO.read(srcFile);

            if (audioFile == null) {
                L.e("GetGenre: AudioFileIO.read() returned NULL");
                return tags;
            }

            Tag id3 = audioFile.getTag();

            if (id3 == null) {
                L.e("GetGenre: audioFile.getTag() returned NULL");
                return tags;
            }

            // A tag format that lacks a key throws KeyNotFoundException for it; the exception is
            // caught per key, so the remaining keys are still read.
            for (FieldKey key : FieldKey.values()) {
                try {
                    if (id3.hasField(key)) {
                        List<TagField> tagFields = id3.getFields(key);

                        for (int i = 0; i < tagFields.size(); ++i) {
                            TagField tagField = tagFields.get(i);
                            if (tagField != null) {
                                StringBuilder title = new StringBuilder(key.toString());

                                if (i > 0) {
                                    title.append(":").append(i);
                                }

                                title.append(" (").append(tagField.getId()).append(")");
                                // getValue is read by the same index as tagFields, so the suffix
                                // and the value refer to the same entry.
                                tags.put(title.toString(), id3.getValue(key, i));
                            }
                        }
                    }
                } catch (KeyNotFoundException e) {
                    // the tag type has no field for this key
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Rewrites all six text fields of the file's tag, creating the default tag if there is none. A
     * field present in values is written trimmed; every other field is written back from the
     * Song's current data. Returns true only after commit succeeds; any exception is caught and
     * reported as false.
     */
    static boolean EditM4aId3(Song song, Map<FieldKey, String> values) {
        L.v("EditM4aId3: Editing " + song.getPath());

        boolean ok = false;

        try {
            File srcFile = new File(song.getPath());

            if (!srcFile.exists()) {
                L.e("EditM4aId3: File does not exist: " + song.getPath());
                return ok;
            }

            TagOptionSingleton.getInstance().setAndroid(true);

            AudioFile audioFile = AudioFileIO.read(srcFile);

            if (audioFile == null) {
                L.e("EditM4aId3: AudioFileIO.read() returned NULL");
                return ok;
            }

            Tag tag = audioFile.getTag();
            if (tag == null) {
                L.v("EditM4aId3: no tag found, creating (getTagOrCreateAndSetDefault)");
                // getTagOrCreateAndSetDefault attaches a new tag of the file's default type, so
                // the writes below have a target.
                tag = audioFile.getTagOrCreateAndSetDefault();
            }
            Assert.assertNotNull(tag);

            //operate without genre specifier
            PlayerService.deleteSongEntriesFromAllAndroidGenres(song.getId());

            // Unchanged fields are written back from the Song as well. For example, a map holding
            // only ARTIST="X" still rewrites genre, album, year, title and track from the song's
            // current data.
            if (values.containsKey(FieldKey.GENRE)) {
                String genreName = values.get(FieldKey.GENRE).trim();

                tag.setField(FieldKey.GENRE, genreName);
            } else tag.setField(FieldKey.GENRE, song.getGenreName());


            if (values.containsKey(FieldKey.ARTIST)) {
                String value = values.get(FieldKey.ARTIST).trim();
                tag.setField(FieldKey.ARTIST, value);
            } else tag.setField(FieldKey.ARTIST, song.getArtist().getName());


            if (values.containsKey(FieldKey.ALBUM)) {
                String value = values.get(FieldKey.ALBUM).trim();
                tag.setField(FieldKey.ALBUM, value);
            } else tag.setField(FieldKey.ALBUM, song.getAlbum().getName());


            if (values.containsKey(FieldKey.YEAR)) {
                String value = values.get(FieldKey.YEAR).trim();
                tag.setField(FieldKey.YEAR, value);
                L.v("EditM4aId3: year=", value);
            } else tag.setField(FieldKey.YEAR, song.getAlbum().getYear());

            if (values.containsKey(FieldKey.TITLE)) {
                String value = values.get(FieldKey.TITLE).trim();
                tag.setField(FieldKey.TITLE, value);
            } else tag.setField(FieldKey.TITLE, song.getTitle());

            // Track is the only field here that an empty value deletes; an empty year or title is
            // written as an empty string.
            if (values.containsKey(FieldKey.TRACK)) {
                String value = values.get(FieldKey.TRACK).trim();
                if (value.isEmpty()) tag.deleteField(FieldKey.TRACK);
                else tag.setField(FieldKey.TRACK, value);
            } else    //must write old value back
            {
                tag.setField(FieldKey.TRACK, song.getTrackNumber());
                L.v("Setting old tracknum: " + song.getTrackNumber());
            }

            // If commit throws, ok stays false and the song counts as a failure, though its genre
            // entries in the Android database have already been removed above.
            audioFile.commit();
            ok = true;

        } catch (Exception e) {
            L.e("Exception in EditMp3Id3");
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Works like EditM4aId3, but keeps an ID3v1 and an ID3v2 tag in step, creating either one if
     * absent. It can also replace the cover art from a Base64-encoded image under COVER_ART. Year
     * and track are deleted when empty, written when they parse as int, and otherwise left at the
     * song's current value. Returns true only after save succeeds.
     */
    static boolean EditMp3Id3(Song song, Map<FieldKey, String> values) {
        L.v("EditMp3Id3: Editing " + song.getPath());

        final long startTime = System.currentTimeMillis();

        boolean ok = false;

        try {
            File srcFile = new File(song.getPath());

            if (!srcFile.exists()) {
                L.e("EditMp3Id3: File does not exist: " + song.getPath());
                return false;
            }

            TagOptionSingleton.getInstance().setAndroid(true);

            // A file that jaudiotagger does not read as MP3 makes this cast throw; the catch block
            // turns that into false.
            MP3File mp3File = (MP3File) AudioFileIO.read(srcFile);

            if (mp3File == null) {
                L.e("EditMp3Id3: AudioFileIO.read() returned NULL");
                return false;
            }

            ID3v1Tag id3v1 = mp3File.getID3v1Tag();
            if (id3v1 == null) {
                // ID3v11Tag is the ID3v1 variant with a track field, which the track writes below
                // use.
                id3v1 = new ID3v11Tag();
                mp3File.setID3v1Tag(id3v1);
            }

            AbstractID3v2Tag id3v23 = mp3File.getID3v2Tag();
            if (id3v23 == null) {
                id3v23 = new ID3v23Tag();
                mp3File.setID3v2Tag(id3v23);
            }

            mp3File.setID3v2TagOnly(id3v23);

            Assert.assertNotNull(id3v1);
            Assert.assertNotNull(id3v23);

            //operate without genre specifier
            PlayerService.deleteSongEntriesFromAllAndroidGenres(song.getId());

            // The genre is always written to both tags: from values when the user changed it,
            // otherwise from the song.
            if (values.containsKey(FieldKey.GENRE)) {
                String genreName = values.get(FieldKey.GENRE).trim();
                // ID3v1 stores the genre as a numeric id, but jaudiotagger's v1 tag takes the
                // list's name and looks the id up itself (a name not in the list is left
                // undefined), so it gets the name as ID3v2 does.
                String genreID = "" + Genres.GetGenreID(genreName);

                id3v1.setField(FieldKey.GENRE, genreName);
                id3v23.setField(FieldKey.GENRE, genreName);
            } else {
                id3v1.setField(FieldKey.GENRE, song.getGenreName());
                id3v23.setField(FieldKey.GENRE, song.getGenreName());
            }

            if (values.containsKey(FieldKey.ARTIST)) {
                String value = values.get(FieldKey.ARTIST).trim();
                id3v1.setField(FieldKey.ARTIST, value);
                id3v23.setField(FieldKey.ARTIST, value);
            } else {
                id3v1.setField(FieldKey.ARTIST, song.getArtist().getName());
                id3v23.setField(FieldKey.ARTIST, song.getArtist().getName());
            }

            if (values.containsKey(FieldKey.ALBUM)) {
                String value = values.get(FieldKey.ALBUM).trim();
                id3v1.setField(FieldKey.ALBUM, value);
                id3v23.setField(FieldKey.ALBUM, value);
            } else {
                id3v1.setField(FieldKey.ALBUM, song.getAlbum().getName());
                id3v23.setField(FieldKey.ALBUM, song.getAlbum().getName());
            }


            // Example: "" deletes the year from both tags, "2004" writes it, and "abc" writes the
            // song's current year back.
            if (values.containsKey(FieldKey.YEAR)) {
                String value = values.get(FieldKey.YEAR).trim();
                if (value.isEmpty()) {
                    id3v1.deleteField(FieldKey.YEAR);
                    id3v23.deleteField(FieldKey.YEAR);
                } else if (isInt(value)) {
                    id3v1.setField(FieldKey.YEAR, value);
                    id3v23.setField(FieldKey.YEAR, value);
                } else {
                    id3v1.setField(FieldKey.YEAR, song.getAlbum().getYear());
                    id3v23.setField(FieldKey.YEAR, song.getAlbum().getYear());
                }
            } else if (!song.getAlbum().getYear().isEmpty()) {    //ID3v2 takes no empty year
                id3v1.setField(FieldKey.YEAR, song.getAlbum().getYear());
                id3v23.setField(FieldKey.YEAR, song.getAlbum().getYear());
            }

            if (values.containsKey(FieldKey.TITLE)) {
                String value = values.get(FieldKey.TITLE).trim();
                id3v1.setField(FieldKey.TITLE, value);
                id3v23.setField(FieldKey.TITLE, value);
            } else {
                id3v1.setField(FieldKey.TITLE, song.getTitle());
                id3v23.setField(FieldKey.TITLE, song.getTitle());
            }

            // Example: " 7 " is trimmed to "7" and written to both tags; "" deletes the track from
            // both.
            if (values.containsKey(FieldKey.TRACK)) {
                String value = values.get(FieldKey.TRACK).trim();
                if (value.isEmpty()) {
                    id3v1.deleteField(FieldKey.TRACK);
                    id3v23.deleteField(FieldKey.TRACK);
                } else if (isInt(value)) {
                    id3v1.setField(FieldKey.TRACK, value);
                    id3v23.setField(FieldKey.TRACK, value);
                } else {
                    id3v1.setField(FieldKey.TRACK, song.getTrackNumber());
                    id3v23.setField(FieldKey.TRACK, song.getTrackNumber());
                }
            } else //must write old value back
            {
                id3v1.setField(FieldKey.TRACK, song.getTrackNumber());
                id3v23.setField(FieldKey.TRACK, song.getTrackNumber());
            }


            // Cover art goes only into the ID3v2 tag. The Base64 text is decoded into a Bitmap,
            // re-encoded as JPEG by setFromBitmap, and replaces any existing artwork. If the bytes
            // are not an image, decodeByteArray returns null, and the exception that follows fails
            // the whole file.
            if (values.containsKey(FieldKey.COVER_ART)) {
                byte[] data = Base64.decode(values.get(FieldKey.COVER_ART), Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

                MetadataBlockDataPicture artwork = setFromBitmap(bm);
                id3v23.deleteArtworkField();
                id3v23.setField(ArtworkFactory.createArtworkFromMetadataBlockDataPicture(artwork));
            }

            mp3File.save();     //no need to reread
            ok = true;

        } catch (Exception e) {
            L.e("Exception in EditMp3Id3");
            e.printStackTrace();
        }

        // Logged on both the success and exception paths; a missing or unreadable file returns
        // earlier and is not timed.
        L.v("EditMp3Id3: " + (System.currentTimeMillis() - startTime) + "ms");

        return ok;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and wraps the bytes in a default-type picture
     * block. The MIME type is detected from the encoded bytes, the description is empty, and the
     * width and height come from the bitmap.
     */
    public static MetadataBlockDataPicture setFromBitmap(
            Bitmap bitmap) throws IOException {
        final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);

        byte[] imagedata = byteArray.toByteArray();

        return new MetadataBlockDataPicture(
                imagedata,
                PictureTypes.DEFAULT_ID,
                ImageFormats.getMimeTypeForBinarySignature(imagedata),
                "",
                bitmap.getWidth(),
                bitmap.getHeight(),
                1,
                1);
    }


    /**
     * Works like setFromBitmap, but encodes in the format named by mimeType. ImageFormats maps the
     * MIME type to a format name, which must be a CompressFormat constant name, otherwise valueOf
     * throws IllegalArgumentException.
     */
    public static TagField createArtworkField(
            Bitmap bi,
            int pictureType,
            String mimeType,
            String description,
            int colourDepth,
            int indexedColouredCount) throws FieldDataInvalidException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        final String type = ImageFormats.getFormatForMimeType(mimeType);
        bi.compress(Bitmap.CompressFormat.valueOf(type), 100, output);
        return new MetadataBlockDataPicture(
                output.toByteArray(),
                pictureType,
                mimeType,
                description,
                bi.getWidth(),
                bi.getHeight(),
                colourDepth,
                indexedColouredCount);
    }

    /**
     * Uses the same parse rule as AsInteger but returns a boolean; catching Exception also turns
     * null into false.
     */
    static boolean isInt(String s) {
        boolean ret = false;
        try {
            Integer i = Integer.parseInt(s);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Asks the task to stop without interrupting its thread, so the current file and its scan wait
     * finish first. onCancelled then sends the completion broadcast. When no edit is running it
     * only logs.
     */
    public static void Cancel() {
        if (sId3Editor != null) {
            L.v("Cancel");
            sId3Editor.mTask.cancel(false); //wont stop immediately. will exit loop
        } else {
            L.v("Cancel Nothing to Cancel");
        }
    }

    /**
     * Broadcasts again the last progress stored by onProgressUpdate, on the editor's context. The
     * extras are null before the first update, and nothing is sent when no edit is running.
     */
    public static void SendUpdate() {
        if (sId3Editor != null) {
            L.v("SendUpdate");
            Intent intent = new Intent("NOTIFY_ID3_PROGRESS_CHANGED");
            intent.putExtra("percent", sId3Editor.percent);
            intent.putExtra("artist", sId3Editor.artist);
            intent.putExtra("title", sId3Editor.title);
            sId3Editor.context.sendBroadcast(intent);
        }
    }
}
