package com.gartaren.songscroll3.tools.id3;

import org.jaudiotagger.tag.reference.GenreTypes;

/**
 * The ID3v1 genre list, which jaudiotagger's GenreTypes holds.
 */
public class Genres {

    /**
     * The genre's number in the ID3v1 list, matched without regard to case, or -1 when the name
     * is not in the list.
     */
    public static int GetGenreID(String genreName) {
        Integer id = GenreTypes.getInstanceOf().getIdForName(genreName);
        // The null check comes before unboxing, so an unknown name gives -1 instead of throwing.
        return id != null ? id : -1;
    }
}
