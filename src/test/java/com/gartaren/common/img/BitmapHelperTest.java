/*
 * Saves bitmaps to temporary files and reads them back through BitmapHelper. Both the subsampled
 * load and resizeBitmap are checked, and resizeBitmap must return a bitmap separate from its
 * source.
 */
package com.gartaren.common.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedArtIsReadBackSubsampledButNotBelowTheAskedSize() throws Exception {
        String path = new File(tmp.getRoot(), "art").getPath();
        assertTrue(BitmapHelper.saveAsFile(Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888), path));
        Bitmap bitmap = BitmapHelper.fromUri(Uri.fromFile(new File(path)), 256, 256);
        // For a 1024 by 600 image asked at 256 by 256, halving once gives 512 by 300. Halving
        // again would give 256 by 150, below the asked height, so one halving is expected.
        assertEquals(512, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        // A file that does not exist yields null rather than an exception.
        assertNull(BitmapHelper.fromUri(Uri.fromFile(new File(tmp.getRoot(), "none")), 256, 256));
    }

    @Test
    public void resizingGivesANewBitmapEvenAtTheSameSize() {
        Bitmap source = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Bitmap resized = BitmapHelper.resizeBitmap(source, 256, 256);
        // Recycling the source must leave the resized bitmap usable, which proves that a same-size
        // resize still returns a separate bitmap.
        source.recycle();
        assertFalse(resized.isRecycled());
        assertEquals(256, resized.getWidth());
    }
}
