/*
 * Holds library counters and a genre histogram. registerGenre normalises each name (trims it,
 * upper-cases it, and maps an empty name to GENRE_UNDEFINED) and tallies it. calculatePercentages
 * then groups genre names by their whole-number share of all registrations. clearGenres resets the
 * tally before a new count; percentages keeps the last result until recalculated.
 */
package com.gartaren.songscroll3.data;

import com.gartaren.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Stats
{

    private static final Logger L = new Logger(Stats.class);
    public int totalsongs;
    public int blacklist;
    public int artistsTotal;
    public int albumsTotal;
    public int duplicateSongsTotal;
    public int filteredSongs;
    public int duplicateSongsHidden;

    /**
     * Sorted by genre name, so each list in percentages comes out in alphabetical order.
     */
    private Map<String, Integer> genres = new TreeMap<>();
    /**
     * genre percentages
     */
    public final Map<Integer, List<String>> percentages = new TreeMap<>();

    int totalGenres;

    public static final String GENRE_UNDEFINED = "<undefined>";

    public void clearGenres()
    {
        genres.clear();
        totalGenres = 0;
    }

    public void registerGenre(String genreName)
    {
        // Locale.US keeps the upper-casing independent of the device locale.
        String genrefixed = genreName.trim().toUpperCase(Locale.US);
        if (genrefixed.isEmpty())
        {
            genrefixed = GENRE_UNDEFINED;
        }
        if (genres.containsKey(genrefixed))
        {
            genres.put(genrefixed, genres.get(genrefixed) + 1);
        }
        else
        {
            genres.put(genrefixed, 1);
        }
        totalGenres++;
    }

    public Map<Integer, List<String>> getPercentages()
    {
        return percentages;
    }

    public void calculatePercentages()
    {
        final long t0 = System.currentTimeMillis();
        percentages.clear();
        for (Map.Entry<String, Integer> entry : genres.entrySet())
        {
            String genre = entry.getKey();
            int count = entry.getValue();
            // Integer division truncates, e.g. 1 of 3 registrations gives 33, and rare genres can
            // land at 0. With nothing registered the map is empty, so no division by zero happens.
            int percent = (count * 100) / totalGenres;
            if (percentages.containsKey(percent))
            {
                percentages.get(percent).add(genre);
            }
            else
            {
                List<String> genres = new ArrayList<>();
                genres.add(genre);
                percentages.put(percent, genres);
            }
        }
        final long t = System.currentTimeMillis();
        L.v("calculatePercentages " + (t - t0) + "ms");
    }
}
