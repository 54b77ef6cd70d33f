/*
 * Opens a Google web or image search for an artist, album or song in whatever app handles a VIEW
 * intent for the URL. Each public method builds a query from the item's names and passes it to
 * query, which collapses repeated spaces, URL-encodes the text and starts the activity.
 */
package com.gartaren.songscroll3.tools.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.data.Album;
import com.gartaren.songscroll3.data.Artist;
import com.gartaren.songscroll3.data.Song;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebSearch
{
	private final static Logger L = new Logger(WebSearch.class);

	static public void SearchArtist(Context context, Artist artist)
	{
		String query = artist.getName();
		query(context, query);
	}

	static private void query( Context context, String query )
	{
		query(context, query, false);
	}
	
	static private void query( Context context, String query, boolean imageSearch )
	{
		// Repeats until no double space remains; for example, three spaces become two, then one.
		while( query.contains("  "))
			query = query.replace("  ", " ");
		
		try
		{
			// Spaces become "+" here, so "abc def album" is sent as q=abc+def+album.
			query = URLEncoder.encode(query,"utf-8");

			String url = "http://www.google.com/search?";
			if( imageSearch )
				url += "tbm=isch&";
			url += "q=" + query;
			
			Intent i = new Intent(Intent.ACTION_VIEW);

			// for web search
			L.v("web search url:" + url);
			i.setData(Uri.parse(url));

			context.startActivity(i);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	

	
	
	static public void SearchAlbumArt(Context context, Album album)
	{
		String query = album.getArtist().getName() + " " + album.getName() + " album";
		query(context, query, true);
	}	

	
	
	
	
	static public void SearchAlbum(Context context, Album album)
	{
		String query = album.getArtist().getName() + " " + album.getName() + " album";
		query(context, query );
	}

	static public void SearchSong(Context context, Song song)
	{
		String query = song.getArtist().getName() + " " + song.getTitle();
		query(context, query);
	}
	
	static public void SearchLyrics(Context context, Song song)
	{
		String query = song.getArtist().getName() + " " + song.getTitle() + " lyrics";
		query(context, query);
	}
	
}
