/*
 * Speaks song announcements through one shared Android TextToSpeech engine kept in a static
 * instance. Init builds the engine and replaces any earlier one, and onInit sets US English once
 * the engine reports success; Close shuts it down. Speak(title, artist) turns the names into one
 * sentence and passes it to Speak(msg). Every static call checks the instance first, so before
 * Init or after Close they do nothing or return false.
 */
package com.gartaren.songscroll3.tools.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.gartaren.songscroll3.common.Str;

import java.util.Locale;

public class TTS implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * The one live wrapper; it is null before Init and after Close.
	 */
	private static TTS instance=null;

	// ////////////////////////////////////////////////////////////////////////////////////
	// Class functions
	public static void Init( Context context )
	{
		logVerbose("Init");
		// Calling Init again shuts down the previous engine before replacing the instance.
		Close();
		instance=new TTS( context );
	}

	public static void Close()
	{
		logVerbose("Close");
		// Close before Init does nothing. After Close the instance is cleared, so Speak reports
		// failure until the next Init.
		if( instance != null )
		{
			instance.mTts.shutdown();
			instance=null;
		}
	}


	// ////////////////////////////////////////////////////////////////////////////////////
	// Members

	Context mContext;

	TextToSpeech mTts;

	// ////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	private TTS( Context context )
	{
		logVerbose("Constructor");

		mContext=context;

		// Passing this makes onInit run when the engine finishes starting, which is when the
		// language gets set.
		mTts = new TextToSpeech( context, this );

		mTts.setOnUtteranceCompletedListener( this );
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Listener for TextToSpeech
	@Override
	public void onInit( int status )
	{
		logVerbose("onInit");
		// The language can only be set once the engine is ready.
		if( status == TextToSpeech.SUCCESS )
			mTts.setLanguage( Locale.US );
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Listener for utterance completion
	@Override
	public void onUtteranceCompleted( String uttId )
	{
	}

	private static void logVerbose(String msg) {
		Log.v("TTS", msg);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	public static boolean Speak(String title, String artist)
	{
		String titlefixed = Str.Lo(title);
		titlefixed = titlefixed.replace('.', ' ');

		String artistfixed = Str.Lo(artist);
		artistfixed = artistfixed.replace('.', ' ');

		// Dots inside the names were turned into spaces above, so the ". By " stop is the only
		// sentence break and gives a pause before the artist.
		String text = titlefixed + ". By " + artistfixed;

		// Brackets are blanked before the feat/ft step, so text such as "x (feat y)" becomes "x
		// feat y " and then "x , featuring y ". The surrounding spaces in " feat " and " ft " mean
		// they only match as whole words.
		text = text.replaceAll("\\(", " ");
		text = text.replaceAll("\\)", " ");
		text = text.replaceAll("\\[", " ");
		text = text.replaceAll("\\]", " ");
		text = text.replaceAll("<", " ");
		text = text.replaceAll(">", " ");
		text = text.replaceAll(" feat ", " , featuring ");
		text = text.replaceAll(" ft ", " , featuring ");
				
		return Speak(text);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	static boolean Speak(String msg)
	{
		boolean ok=false;
		if( instance != null )
		{
			try
			{
				logVerbose("Speak: Calling speak: " + msg);
				// QUEUE_FLUSH drops anything still being spoken or queued, so a new announcement
				// cuts off the previous one.
				instance.mTts.speak( msg,  TextToSpeech.QUEUE_FLUSH, null );
				ok = true;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
			logVerbose("Speak: Cannot speak mI is null");
		return ok;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	public static void Stop()
	{
		if( instance != null )
			instance.mTts.stop();
	}
}
