package com.gartaren.songscroll3.google.inapppurchase;

import android.content.Context;

import com.gartaren.common.iap.IabManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app purchases of the app: its products, request code and payload.
 */
public class SongScrollIabManager extends IabManager {
    /**
     * The request code of the purchase flow; the activity result with it goes to PlayerService.onIapActivityResult.
     */
    public static final int REQUEST_CODE = 7301;
    /**
     * The developer payload returned by payload() for this app's purchases.
     */
    private static final String PAYLOAD = "songscroll3";

    public SongScrollIabManager(Context context) {
        super(context);
    }

    /**
     * There is no developer key here, so IabSecurity refuses every signed purchase (VERIFY_BASE64_EMPTY).
     */
    @Override
    protected String key() {
        return null;
    }

    @Override
    protected int getRequestCode() {
        // Must differ from DetailsActivity's artwork request code 300. Otherwise purchase results
        // would be taken for artwork results and never reach PlayerService.
        return REQUEST_CODE;
    }

    @Override
    protected String payload() {
        return PAYLOAD;
    }

    @Override
    protected List<IabProduct> getAllProducts() {
        // A new mutable list on each call, with one product per constant in declaration order.
        return new ArrayList<IabProduct>(Arrays.asList(SongScrollProduct.values()));
    }
}
