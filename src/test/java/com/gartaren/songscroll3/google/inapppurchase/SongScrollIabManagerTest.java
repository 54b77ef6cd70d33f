/*
 * Installs a billing store before each test and records every answer of a purchase query as a line
 * of text. The one test gives the store an owned album art purchase with a signature. As the
 * test's name says, there is no key to check that signature, so the query must report one
 * verification failure and nothing else.
 */
package com.gartaren.songscroll3.google.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.BillingServiceHost;
import com.android.vending.billing.IInAppBillingService;
import com.gartaren.common.iap.IabManager;
import com.gartaren.common.iap.IabManager.IabProduct;
import com.gartaren.common.iap.IabManager.IabPurchaseStatus;
import com.gartaren.common.iap.IabRspCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongScrollIabManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener callback appends one line, so the list also shows how many answers came.
     */
    private final List<String> results = new ArrayList<String>();
    private IInAppBillingService.Stub.Store store;

    private final IabManager.QueryListener queryListener = new IabManager.QueryListener() {
        @Override
        public void onQueryComplete(IabProduct product, IabPurchaseStatus status) {
            results.add(product + " " + status);
        }

        @Override
        public void onQueryFailed(IabRspCode iabRspCode) {
            results.add("failed " + iabRspCode);
        }
    };

    @Before
    public void installStore() {
        store = BillingServiceHost.install();
    }

    @Test
    public void ownedPurchaseFailsTheCheckWithoutAKey() throws Exception {
        store.own("{\"productId\":\"albumart\",\"purchaseToken\":\"t1\",\"developerPayload\":\"songscroll3\"}", "c2lnbmF0dXJl");
        new SongScrollIabManager(context).query(context, queryListener);
        // Idling the main looper lets the query's answer reach the listener before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed QUERY_PURCHASES_VERIF_FAILED"), results);
    }
}
