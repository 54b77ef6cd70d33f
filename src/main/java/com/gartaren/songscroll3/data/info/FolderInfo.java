package com.gartaren.songscroll3.data.info;

import android.content.Context;

import com.gartaren.songscroll3.data.Folder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the folder on disk holds, for the details screen.
 */
public class FolderInfo {
    /**
     * A linked map keeps insertion order: path, files, subfolders, size.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Reads the folder's full path (with the storage prefix) once; the values stay empty when it
     * is not a directory.
     */
    public static FolderInfo create(Context context, Folder folder) {
        return new FolderInfo(new File(folder.getPathFull()));
    }

    private FolderInfo(File dir) {
        // listFiles gives null for a missing path or a non-directory, and the values then stay
        // empty.
        File[] children = dir.listFiles();
        if (children != null) {
            int files = 0;
            int folders = 0;
            long size = 0;
            // Counts direct children only; nothing is read inside subfolders.
            for (File child : children) {
                if (child.isDirectory()) {
                    folders++;
                } else {
                    files++;
                    // The size adds up direct files only. Files of 3 and 5 bytes give "8 bytes".
                    size += child.length();
                }
            }
            values.put("PATH", dir.getPath());
            values.put("FILES", Integer.toString(files));
            values.put("SUBFOLDERS", Integer.toString(folders));
            values.put("SIZE", size + " bytes");
        }
    }

    public Map<String, String> getValues() {
        return values;
    }
}
