/*
 * Stores an artist's name and id, both fixed at construction, and a replaceable list colour. The
 * name is normalised once, and GenerateKey applies the same normalisation, so a key matches the
 * stored name.
 */
package com.gartaren.songscroll3.data;

import com.gartaren.common.log.Logger;
import com.gartaren.songscroll3.hmi.ColorPair;

public class Artist
{
    private static final Logger L = new Logger(Artist.class);
    
	public Artist(String artistName, int artistId, ColorPair artistColorPair)
	{
		this.artistId = artistId;
        mArtistName = Library.FixString(artistName, "<unknown>", "<unknown>");  
        // A null colour is rejected here and in setArtistIndexColorPair, so getColorPair never
        // returns null.
        if (artistColorPair==null) {
            throw new IllegalArgumentException();
        }
        this.artistIndexColorPair = artistColorPair; 
	}

	private final String mArtistName;
	private final int artistId;
	
	private ColorPair artistIndexColorPair;

	public String getName()
	{
		return mArtistName;
	}

	public static String GenerateKey(String artistName)
	{		
        artistName = Library.FixString(artistName, "<unknown>", "<unknown>");  
		return artistName;
	}

	public int getArtistId() {
		return artistId;
	}

    public void setArtistIndexColorPair(ColorPair colorPair) {
        if (colorPair==null) {
            throw new IllegalArgumentException();
        }
        // Each colour change is logged with the colour's enum name.
        L.i("setArtistIndexColorPair", colorPair.name());
        artistIndexColorPair = colorPair;        
    }
    
    public ColorPair getColorPair() {
        return artistIndexColorPair;
    }
	
}
