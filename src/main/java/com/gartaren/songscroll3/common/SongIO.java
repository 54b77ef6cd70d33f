package com.gartaren.songscroll3.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Static helpers for the lyrics files kept in one folder on external storage; each call reports
 * its outcome instead of throwing.
 */
public class SongIO {

    public static class Result {
        public boolean OK = false;
        public String Message;
        public Object Data;
    }
    
    /**
     * Resolved once when the class loads, so a storage root that changes later is not picked up;
     * the trailing slash plus the "/" added below gives a double slash, which the file system
     * accepts.
     */
    private final static String sDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SongScroll/";
    
	/**
	 * Returns success/failure.
	 * @param lyricsFilename Name of file WITHOUT PATH (but suffix is OK).
	 * @param lyrics Text to write to the file.
	 */
	public static Result SaveLyricsToFile(final String lyricsFilename, final String lyrics) {
		Result r = new Result();

		//Create directory if needed
		File fdir = new File(sDir);
		// The result of mkdirs is ignored; if the folder cannot be made, the open below fails and
		// is reported through the catch.
		fdir.mkdirs();
		String filename = sDir+"/"+lyricsFilename;
		
		//Open the file for writing
		Log.v("SongIO", "SaveLyricsToFile: "+ filename);
		String state = Environment.getExternalStorageState();
		// Writing needs the storage mounted read-write; a read-only mount falls through to the
		// error message.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file = new File(filename);
			// Any old file is removed first so the new text replaces it rather than mixing with
			// it.
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(filename);
				// PrintStream does not throw on write errors; they are read from its error state.
				PrintStream p = new PrintStream(out);
				p.print(lyrics);
				p.close();
				if (p.checkError())
					throw new IOException("write failed");
				r.Message = "Song lyrics saved";
				r.OK = true;
			} catch (Exception e) {
				r.Message = "Error writing to file: " + e.toString();
			}
			
			
		} else {
			r.Message = "Cannot access external storage right now";
		}
		
		return r;
	}

	/**
	 * Returns success/failure. Outcome is returned in r.Message and r.Data.
	 * @param lyricsFilename Name of file WITHOUT PATH (but suffix is OK).
	 */
	public static Result LoadLyricsFromFile(final String lyricsFilename) {
		String filename = sDir+"/"+lyricsFilename;
		//Open the file for reading
		Log.v("SongIO", "LoadLyricsFromFile: "+ filename);
		Result r = new Result();
		String state = Environment.getExternalStorageState();
		// Reading is allowed on a read-only mount too, unlike saving.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			File file = new File(filename);
			// A missing file returns OK false with a null Message and null Data; callers must tell
			// this apart from a real error by the null Message.
			if (!file.exists()) {
				//No error message - in this app, this is a valid situation
				return r;
			}
	        StringBuilder text = new StringBuilder();
	        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	            String line;
	 
	            // readLine drops the line endings, so every line, including the last, gets one
	            // '\n'; a file of "a" loads as "a\n".
	            while ((line = br.readLine()) != null) {
	                text.append(line);
	                text.append('\n');
	            }
				r.Data = text.toString();
	            r.Message = "Song loaded OK";
	            r.OK = true;
	        }
	        catch (IOException e) {
				r.Message = "Error reading file: " + e.getMessage();
	        }
			
		} else {
			r.Message = "Cannot access external storage right now";
		}
		
		return r;
	}
	
	/**
	 * Returns true on success, and false on failure.
	 * Failure already generates the necessary toasts :)
	 * @param lyricsFilename Name of file WITHOUT PATH (but suffix is OK).
	 * @param context Context for generating toast messages.
	 */
	public static boolean DeleteSongScrollFile(final String lyricsFilename, Context context) {
		String filename = sDir+"/"+lyricsFilename;
		return DeletePath(filename, context);
	}
	
	/**
	 * Returns true on success, and false on failure.
	 * Failure already generates the necessary toasts :)
	 * @param pathFile Full path of file to be deleted.
	 * @param context Context for generating toast messages.
	 */
	public static boolean DeletePath(String pathFile, Context context) {
		boolean ok = false;
		Log.v("SongIO", "DeleteFile: "+ pathFile);
		String str = "";

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file = new File(pathFile);
			if (file.exists()) {
				ok = file.delete();
				if (!ok) {
					str = "Wah?!? Cannot delete file";
				}
			}
			
		} else {
			str = "Cannot access storage right now";
		}		
				
		if (!str.isEmpty()) {
		    Toast t = Toast.makeText(context, str, Toast.LENGTH_LONG);
		    t.show();
		}
		
		return ok;
	}
	
	/**
	 * Does not check the storage state, so an unmounted volume simply reports false.
	 */
	public static boolean lyricsFileExists(final String lyricsFilename) {
		String filename = sDir+"/"+lyricsFilename;
		File file = new File(filename);
		return file.exists();
	}
}
