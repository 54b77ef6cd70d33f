package com.gartaren.songscroll3.data.info;

import android.content.Context;
import android.provider.MediaStore.Audio;

import com.gartaren.songscroll3.tools.id3.Id3Editor;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is known of one song file: its MediaStore row, its tags and the file itself. Each map is
 * read when asked for and is empty when nothing is found.
 */
public class SongInfo {
    private final Context context;
    private final String path;

    public SongInfo(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public Map<String, String> getMediaValues() {
        // Matched on the DATA column, so path must be spelled exactly as the MediaStore stores it.
        return MediaQuery.queryValues(context, Audio.Media.EXTERNAL_CONTENT_URI,
                Audio.Media.DATA + "=?", new String[]{path});
    }

    public Map<String, String> getMetaValues() {
        return Id3Editor.GetAllId3Tags(path);
    }

    public Map<String, String> getFileValues() {
        Map<String, String> values = new LinkedHashMap<>();
        File file = new File(path);
        // isFile is false for a missing file or a directory, and the map then stays empty.
        if (file.isFile()) {
            values.put("NAME", file.getName());
            values.put("FOLDER", file.getParent());
            values.put("SIZE", file.length() + " bytes");
            // Date.toString uses the default time zone and a fixed English layout.
            values.put("MODIFIED", new Date(file.lastModified()).toString());
        }
        return values;
    }
}
