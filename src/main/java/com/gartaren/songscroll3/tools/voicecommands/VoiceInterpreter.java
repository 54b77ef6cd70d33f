/*
 * Turns a spoken command into playback actions. startVoiceRecognitionActivity launches the
 * platform speech recognizer. Its result Intent comes back to the calling activity under
 * VOICE_RECOGNITION_REQUEST_CODE, and HandleCommand(Intent) takes the top match and hands it to
 * HandleCommand(String). That method rewrites the text, tests it against a chain of patterns in a
 * fixed order, and for the first match usually shows a toast and broadcasts an action string, with
 * optional "filtermode" and "filter" extras for the player. Text that matches nothing only
 * produces a toast.
 */
package com.gartaren.songscroll3.tools.voicecommands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.common.Str;
import com.gartaren.songscroll3.data.Song;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;
import com.gartaren.songscroll3.tools.id3.Id3Editor;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class VoiceInterpreter
{
	/**
	 * The calling activity's result handler needs this code to tell that a result came from this
	 * recognizer.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    public static void startVoiceRecognitionActivity(Activity activity)
    {
    	v("startVoiceRecognitionActivity");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,VoiceInterpreter.class.getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to five candidate transcriptions are requested, but only the first is used.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,5);
        activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }


    public static void HandleCommand(Intent data, Context context )
    {
		// Use the first of the strings the recognition engine thought it heard
	    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

		// Index 0 is the recognizer's best guess.
		String command = matches.get(0);
		HandleCommand(command, context);
    }


	public static void HandleCommand(String rawCommand, Context context)
	{
	v("HandleCommand: " + rawCommand);

		String command = Str.Lo( rawCommand ).trim();
		// Each rewrite is anchored at the start and maps a few alternate leading phrases onto the
		// forms the patterns below expect. For example, "play band abc" becomes "play artist abc"
		// and is handled by the artist branch.
		command = command.replaceAll("^place ", "play ");
		command = command.replaceAll("^play some ", "play ");
		command = command.replaceAll("^play band ", "play artist ");
		command = command.replaceAll("^play sims ", "play ");

		// Order matters: the random and filter patterns are checked before any "play" pattern, so
		// "play random artist x" picks a random artist. Text after the keyword is optional, so a
		// bare "random artist" matches too.
		if( command.matches(".*(red|random|render) (artist|harvest)( .*)?") )
		{
			Actions.SendToast("Random artist", context);
			Actions.SendIntent("DO_PLAYRANDOMARTIST", context);
		}
		else if( command.matches(".*(red|random|render) (album)( .*)?") )
		{
			Actions.SendToast("Random album", context);
			Actions.SendIntent("DO_PLAYRANDOMALBUM", context);
		}
		else if( command.matches(".*(red|random|shuffle|render) (call|all).*") )
		{
			Actions.SendToast("Shuffle all", context);
	        // Unlike the other random modes, this broadcast sets the filter extras explicitly,
	        // with mode all and an empty filter.
	        Intent intent = new Intent("DO_PLAYRANDOMALL");
	        intent.putExtra("filtermode", SettingsActivity.FilterMode.all.toString());
	        intent.putExtra("filter", "");
			context.sendBroadcast(intent);
		}
		else if( command.matches(".*(clear) (filter).*") )
		{
			Actions.SendToast("Clear filter", context);
			Actions.SendIntent("DO_CLEARFILTER", context);
		}
		else if( command.matches("^play artist .*") )
		{
			// For "play artist abc" the filter becomes "abc".
			command = command.replaceAll("^play artist", "").trim();

	        Intent intent = new Intent("DO_PLAYRANDOM");
	        intent.putExtra("filtermode", "artist");
	        intent.putExtra("filter", command);

			Actions.SendToast("Play artist '" + command + "'", context);
			context.sendBroadcast(intent);
		}
		else if( command.matches("^play album .*") )
		{
			command = command.replaceAll("^play album", "").trim();

	        Intent intent = new Intent("DO_PLAYRANDOM");
	        intent.putExtra("filtermode", "album");
	        intent.putExtra("filter", command);

			Actions.SendToast("Play album '" + command + "'", context);
			context.sendBroadcast(intent);
		}
		else if( command.matches("^play songs (from|in) .*") )
		{
			command = command.replaceAll("^play songs (from|in)", "").trim();


			// A number is sent as a year filter. Any other text, such as "play songs from abc", is
			// sent as an album filter instead.
			Integer year = Id3Editor.AsInteger( command );

			if(year!=null)
			{
		        Intent intent = new Intent("DO_PLAYRANDOM");
		        intent.putExtra("filtermode", "year");
		        intent.putExtra("filter", year.toString());

				Actions.SendToast("Play songs from year '" + command + "'", context);
				context.sendBroadcast(intent);
			}
			else
			{
		        Intent intent = new Intent("DO_PLAYRANDOM");
		        intent.putExtra("filtermode", "album");
		        intent.putExtra("filter", command);

				Actions.SendToast("Play songs from album '" + command + "'", context);
				context.sendBroadcast(intent);
			}
				
				
			
		}
		else if( command.matches("^play .* by .*") )
		{
			// Splitting on single spaces, "play x y by z" gives title "x y" and artist "z". Every
			// token equal to "by" is dropped, and all tokens after the first one go to the artist.
			String[] els = command.split(" ");
			Assert.assertTrue( els[0].equals("play"));

			String title = "";
			String artist = "";

			boolean byfound = false;

			for( int i=1 ; i<els.length ; i++ )
			{
				if( els[i].equals("by") )
				{
					byfound = true;
				}
				else if( byfound )
					artist += els[i] + " ";
				else
					title += els[i] + " ";
			}

			title = title.trim();
			artist = artist.trim();

			// The first search result is played directly by its path, and no toast is shown in
			// that case.
			List<Song> songs = PlayerService.searchSongs(title, artist);

			if( songs.size() > 0 )
			{
		        Intent intent = new Intent("DO_PLAYNEWSONG");
		        intent.putExtra("path", songs.get(0).getPath());
		        context.sendBroadcast(intent);
			}
			else
			{
				// With no match, the whole text after "play", including "by" and the artist,
				// becomes a filter over all songs.
				command = command.replaceAll("^play", "").trim();

				Intent i = new Intent("DO_PLAYRANDOM");
		        i.putExtra("filtermode", SettingsActivity.FilterMode.all.toString());
		        i.putExtra("filter", command);
				Actions.SendToast("Play '" + command + "'", context);
				context.sendBroadcast(i);
			}
		}
		else if( command.matches("^play .*") )
		{
			command = command.replaceAll("^play", "").trim();

	        Intent intent = new Intent("DO_PLAYRANDOM");
	        intent.putExtra("filtermode", SettingsActivity.FilterMode.all.toString());
	        intent.putExtra("filter", command);
			Actions.SendToast("Play '" + command + "'", context);
			context.sendBroadcast(intent);
		}
		else
		{
			Actions.SendToast("'" + command + "'...???", context);
		}

	}

	// --------------------------------------------------------------------
	// Logging

	protected static void v(String msg) {
		Log.v("VoiceInterpreter", msg);
	}
}
