/*
 * Checks purchase state after a fresh start: once the startup query has answered, both products
 * read false. A purchase of album art is then started and answered with a bare OK result that
 * carries no purchase data. Afterwards the album art flag must be unknown (null) and the other
 * product still false. No purchase notification may have been broadcast.
 */
package com.gartaren.songscroll3.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartaren.songscroll3.AppTest;
import com.gartaren.songscroll3.common.Actions;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollIabManager;
import com.gartaren.songscroll3.google.inapppurchase.SongScrollProduct;
import com.gartaren.songscroll3.hmi.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlayerServicePurchaseTest extends AppTest {

    @Test
    public void startLeavesBothProductsUnboughtAndAPurchaseFailsStoringNothing() throws Exception {
        // The flag is null until the query finishes, so the test waits for a definite answer
        // before checking.
        waitFor(() -> SettingsActivity.isInAppPurchased(SongScrollProduct.AlbumArt, activity, null) != null);
        for (SongScrollProduct product : SongScrollProduct.values()) {
            // The product's name is the assertion message, so a failure tells which product was
            // wrong.
            assertEquals(product.toString(), Boolean.FALSE, SettingsActivity.isInAppPurchased(product, activity, null));
        }

        PlayerService.purchaseInApp(activity, SongScrollProduct.AlbumArt);
        idle();
        // a forged "paid" result finds no purchase to complete
        PlayerService.onIapActivityResult(SongScrollIabManager.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        idle();

        // the failed purchase drops the product's flag back to unknown; the other keeps its false
        assertNull(SettingsActivity.isInAppPurchased(SongScrollProduct.AlbumArt, activity, null));
        assertEquals(Boolean.FALSE, SettingsActivity.isInAppPurchased(SongScrollProduct.AdvancedId3, activity, null));
        // Goes through every broadcast the application sent in this test.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals(Actions.NOTIFY_INAPP_PURCHASED, sent.getAction());
        }
    }
}
