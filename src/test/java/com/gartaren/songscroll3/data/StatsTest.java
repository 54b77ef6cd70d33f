/*
 * Genre names are counted after trimming and upper-casing, so "Rock " and "rock" are one ROCK, and
 * a blank name becomes GENRE_UNDEFINED. Of four registrations, ROCK has 2 (50) and the other two
 * have 1 each (25). The result maps each percentage to its genres in the order shown.
 */
package com.gartaren.songscroll3.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void genresAreFoldedAndGroupedByTheirShare() {
        Stats stats = new Stats();
        stats.registerGenre("Rock ");
        stats.registerGenre("rock");
        stats.registerGenre(" ");
        stats.registerGenre("Jazz");
        stats.calculatePercentages();
        assertEquals(Arrays.asList("ROCK"), stats.getPercentages().get(50));
        assertEquals(Arrays.asList(Stats.GENRE_UNDEFINED, "JAZZ"), stats.getPercentages().get(25));
        assertEquals(2, stats.getPercentages().size());
    }
}
