package com.gartaren.songscroll3.google.inapppurchase;

import android.content.Context;

import com.gartaren.common.iap.IabManager;
import com.gartaren.common.iap.IabRspCode;
import com.gartaren.songscroll3.R;

/**
 * Texts shown for the purchase results.
 */
public class ResourceMapper {
    /**
     * The response codes have no strings of their own; the code's name is shown (debug builds only).
     */
    public static String toString(Context context, IabRspCode iabRspCode) {
        // name() is the constant's identifier, so a code named OK shows as "OK".
        return iabRspCode.name();
    }

    public static String toString(Context context, IabManager.IabPurchaseStatus status) {
        int id;
        switch (status) {
            case NOT_PURCHASED:
                id = R.string.PurchaseStatus_NOT_PURCHASED;
                break;
            case PURCHASED:
                id = R.string.PurchaseStatus_PURCHASED;
                break;
            case PURCHASED_BUT_PAYLOADMISMATCH:
                id = R.string.PurchaseStatus_PURCHASED_BUT_PAYLOADMISMATCH;
                break;
            // Any status without a case of its own shows the UNKNOWN string.
            default:
                id = R.string.PurchaseStatus_UNKNOWN;
                break;
        }
        // The text follows the context's current locale.
        return context.getString(id);
    }
}
