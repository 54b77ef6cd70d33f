/*
 * Runs in-app purchases, consumes and ownership queries through IabHelper, while subclasses supply
 * the key, request code, developer payload and product list. Each operation builds a fresh
 * IabHelper, calls setup, and does its work in the setup callback; listener notifications are
 * posted through a Handler created at construction. A successful purchase launch parks its helper,
 * listener, product and type in a lock-guarded slot. onActivityResult later takes that slot,
 * reports the outcome and disposes the helper. The slot holds one pending purchase, so a second
 * successful launch replaces the first.
 */
package com.gartaren.common.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gartaren.common.log.Logger2;

import java.util.List;

//--------------------------------------------------------------------------------------------------
public abstract class IabManager {
    //----------------------------------------------------------------------------------------------
    private static final Logger2 L = new Logger2(IabManager.class).setPrefix("iap");

    //----------------------------------------------------------------------------------------------
    private final Context context;
    private final Handler handler;
    /**
     * MustLock serves both as the lock object and as the holder of the pending purchase; every
     * read or write of purchaseHelper below happens inside synchronized (ML).
     */
    private final MustLock ML;

    //----------------------------------------------------------------------------------------------
    public IabManager(Context context) {
        // The no-argument Handler binds to the looper of the thread that constructs the manager,
        // so construction needs a looper thread, and all listener callbacks run on that thread.
        handler = new Handler();
        ML = new MustLock();
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------

    public boolean onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Returns false when no purchase is pending, so the caller can pass the result on;
        // otherwise it reports the outcome through the stored listener and returns true.
        L.i("onActivityResult requestCode=", requestCode, "resultCode=", resultCode);
        boolean result;
        PurchaseHelper h;
        // The pending slot is read and cleared in one locked step, so a second result for the same
        // purchase finds null and is not reported twice.
        synchronized (ML) {
            h = ML.purchaseHelper;
            ML.purchaseHelper = null;
        }
        if (h == null) {
            L.e("onActivityResult purchaseHelper is null");
            result = false;
        } else {
            // The request code is checked only after the slot is cleared, so a mismatch throws
            // AssertionError with the pending purchase already removed from the slot.
            if (requestCode != getRequestCode()) {
                throw new AssertionError("Unexpected requestCode " + requestCode);
            }
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // IabHelper parses the returned intent for the stored item type, and its
                    // response code picks one of three outcomes: already owned, success, or
                    // failure.
                    IabHelper.PurchaseResult purchaseResult = h.iabHelper.onActivityResult(h.itemType, data);
                    // An already-owned item is reported as plain PURCHASED, with no payload
                    // comparison.
                    if (purchaseResult.iabRspCode.alreadyOwned()) {
                        L.i("onActivityResult alreadyOwned");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                h.listener.onPurchaseComplete(h.product, IabPurchaseStatus.PURCHASED);
                            }
                        });
                    } else if (purchaseResult.iabRspCode.success()) {
                        final IabPurchaseStatus status;
                        // A purchase counts as fully valid only when its developer payload equals
                        // the current payload(). For example, if the subclass now returns a string
                        // different from the one sent at launch, the listener gets
                        // PURCHASED_BUT_PAYLOADMISMATCH instead.
                        if (purchaseResult.purchase.getDeveloperPayload().equals(payload())) {
                            L.i("onActivityResult payload match");
                            status = IabPurchaseStatus.PURCHASED;
                        } else {
                            L.w("onActivityResult payload mismatch");
                            status = IabPurchaseStatus.PURCHASED_BUT_PAYLOADMISMATCH;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                h.listener.onPurchaseComplete(h.product, status);
                            }
                        });
                    } else {
                        L.e("onActivityResult", purchaseResult);
                        notifyPurchaseFailed(h.listener, h.product, purchaseResult.iabRspCode);
                    }
                } else {
                    L.e("onActivityResult data is null");
                    notifyPurchaseFailed(h.listener, h.product, IabRspCode.ACTITIY_RESULT_NO_DATA);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                L.w("onActivityResult cancelled");
                notifyPurchaseFailed(h.listener, h.product, IabRspCode.ACTITIY_RESULT_USER_CANCELLED);
            } else {
                L.e("onActivityResult unexpected resultCode", resultCode);
                notifyPurchaseFailed(h.listener, h.product, IabRspCode.ACTITIY_RESULT_INVALID_ACTIVITY_RSP_CODE);
            }
            // Disposal runs on every outcome past the request-code check, including failures,
            // because the helper is no longer referenced once the slot is cleared.
            h.iabHelper.dispose();
            result = true;
        }
        return result;
    }

    //----------------------------------------------------------------------------------------------

    private final void notifyPurchaseFailed(final PurchaseListener listener, final IabProduct product, final IabRspCode iabRspCode) {
        // Failures are posted to the handler's thread just as successes are, so a listener
        // receives both kinds of callback on the same thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFailed(product, iabRspCode);
            }
        });
    }

    //----------------------------------------------------------------------------------------------

    public boolean consume(String token, ConsumeListener listener) {
        // Returns true as soon as setup starts; the real result arrives later through
        // onConsumeComplete or onConsumeFailed.
        L.v("consume", token);
        boolean result = true;
        // Final copies let the anonymous setup listener and runnables below capture the
        // parameters.
        final String token2 = token;
        final ConsumeListener listener2 = listener;
        // Each call builds its own helper and disposes it in whichever setup callback runs.
        final IabHelper iabHelper2 = new IabHelper(context, key());
        L.v("consume calling setup");
        iabHelper2.setup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetup() {
                L.v("consume onSetup calling consume", token2);
                final String token = token2;
                final ConsumeListener listener = listener2;
                // The consume runs inside the setup callback, and its response code is captured
                // before posting so the runnable does not touch the helper.
                final IabRspCode iabRspCode = iabHelper2.consume(token);
                L.ie(iabRspCode.success(), "consume onSetup consume", iabRspCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iabRspCode.success()) {
                            listener.onConsumeComplete(token);
                        } else {
                            listener.onConsumeFailed(token, iabRspCode);
                        }
                    }
                });
                // Disposing right after posting is possible because the posted runnable uses only
                // the captured token, listener and code.
                iabHelper2.dispose();
            }

            @Override
            public void onSetupFailed(IabRspCode iabRspCode) {
                L.e("consume onSetupFailed", iabRspCode);
                final String token = token2;
                final ConsumeListener listener = listener2;
                final IabRspCode iabRspCode2 = iabRspCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFailed(token, iabRspCode2);
                    }
                });
                iabHelper2.dispose();
            }
        });
        return result;
    }

    //----------------------------------------------------------------------------------------------

    public boolean purchase(final Activity activity, IabProduct product, final PurchaseListener listener) {
        // Returns true at once. The outcome comes through the listener, either from this setup
        // callback when the launch fails or later from onActivityResult.
        L.v("purchase", product);
        final boolean result = true;
        final IabProduct product2 = product;
        final PurchaseListener listener2 = listener;
        final Activity activity2 = activity;
        final IabHelper iabHelper2 = new IabHelper(context, key());
        L.v("purchase calling setup");
        iabHelper2.setup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetup() {
                L.v("purchase onSetup", product2);
                // Launches the buy flow for an INAPP item with the subclass's request code and
                // payload; onActivityResult checks the result against these same values.
                IabRspCode iabRspCode = iabHelper2.purchase(activity2, product2, IabItemType.INAPP, getRequestCode(), payload());
                if (iabRspCode.success()) {
                    L.i("purchase onSetup purchase OK");
                    // After a successful launch the helper stays open and is parked in the slot
                    // instead of being disposed, because onActivityResult needs it to parse the
                    // result.
                    synchronized (ML) {
                        ML.purchaseHelper = new PurchaseHelper(iabHelper2, listener2, product2, IabItemType.INAPP);
                    }
                } else {
                    // An already-owned item counts as a completed purchase rather than a failure,
                    // which matches the handling in onActivityResult.
                    if (iabRspCode.alreadyOwned()) {
                        L.w("purchase onSetup purchase FAILED", iabRspCode);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener2.onPurchaseComplete(product2, IabPurchaseStatus.PURCHASED);
                            }
                        });
                    } else {
                        L.e("purchase onSetup purchase FAILED", iabRspCode);
                        notifyPurchaseFailed(listener2, product2, iabRspCode);
                    }
                    // Disposal happens only on the failure branches; on success, onActivityResult
                    // disposes the helper.
                    iabHelper2.dispose();
                }
            }

            @Override
            public void onSetupFailed(IabRspCode iabRspCode) {
                L.e("purchase onSetupFailed", product2, iabRspCode);
                final IabProduct product = product2;
                final PurchaseListener listener = listener2;
                final IabRspCode iabRspCode2 = iabRspCode;
                notifyPurchaseFailed(listener, product, iabRspCode2);
                iabHelper2.dispose();
            }
        });
        return result;
    }

    //----------------------------------------------------------------------------------------------

    public boolean query(Context context, final QueryListener listener) {
        // Builds the helper from the context argument rather than the stored one, and returns true
        // immediately; results come through the listener.
        L.v("query");
        boolean result = true;

        final IabHelper iabHelper2 = new IabHelper(context, key());
        // The product list is fetched once, and the same list is both queried and iterated when
        // results are reported.
        final List<IabProduct> products = getAllProducts();
        L.v("query calling setup");
        iabHelper2.setup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetup() {
                final IabInventory inventory = new IabInventory();
                // Fills the inventory with SKU details and purchases for the listed products; the
                // response code decides whether any per-product result is reported.
                final IabRspCode queryRspCode = iabHelper2.query(products, inventory);
                L.v("query onSetup query", queryRspCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryRspCode.success()) {
                            // Each product gets its own callback, so three products yield three
                            // callbacks, each onQueryComplete or onQueryFailed, and an empty list
                            // yields none.
                            for (IabProduct product : products) {
                                // This already runs on the handler thread, and handleQueryResult
                                // posts again, so each per-product callback arrives one message
                                // later.
                                handleQueryResult(product, inventory, listener);
                            }
                        } else {
                            listener.onQueryFailed(queryRspCode);
                        }
                    }
                });
                iabHelper2.dispose();
            }

            @Override
            public void onSetupFailed(final IabRspCode iabRspCode) {
                L.e("query onSetupFailed", iabRspCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryFailed(iabRspCode);
                    }
                });
                iabHelper2.dispose();
            }
        });
        return result;
    }

    //----------------------------------------------------------------------------------------------

    private void handleQueryResult(final IabProduct product, IabInventory inventory, final QueryListener listener) {
        // A product without SKU details is reported through onQueryFailed with
        // QUERY_GET_SKU_DETAILS_FAILED rather than skipped, so one query can produce both
        // completions and failures.
        String skuId = product.id();
        IabSkuData skuDetails = inventory.getSkuDetails(skuId);
        if (skuDetails != null) {
            L.v("purchase", skuDetails);
            IabPurchaseStatus status;
            // Status comes from the inventory's purchase record: no record gives NOT_PURCHASED,
            // and a record gives PURCHASED only when its payload equals payload().
            IabPurchase purchase = inventory.getPurchase(skuId);
            if (purchase != null) {
                if (purchase.getDeveloperPayload().equals(payload())) {
                    L.v("purchase found payload match");
                    status = IabPurchaseStatus.PURCHASED;
                } else {
                    L.v("purchase found payload mismatch");
                    status = IabPurchaseStatus.PURCHASED_BUT_PAYLOADMISMATCH;
                }
            } else {
                L.v("purchase null");
                status = IabPurchaseStatus.NOT_PURCHASED;
            }
            final IabPurchaseStatus status2 = status;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryComplete(product, status2);
                }
            });
        } else {
            L.e("handleInventoryResult IabProduct not found in results", product);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryFailed(IabRspCode.QUERY_GET_SKU_DETAILS_FAILED);
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------
    protected abstract String key();

    //----------------------------------------------------------------------------------------------
    protected abstract int getRequestCode();

    //----------------------------------------------------------------------------------------------
    protected abstract String payload();

    //----------------------------------------------------------------------------------------------
    protected abstract List<IabProduct> getAllProducts();

    //----------------------------------------------------------------------------------------------
    public interface IabProduct {
        /**
         * The SKU id used to look up details and purchases in the query inventory.
         */
        String id();
    }

    //----------------------------------------------------------------------------------------------
    public interface QueryListener {
        /**
         * Called once for each queried product whose details were found.
         */
        public void onQueryComplete(final IabProduct product, IabPurchaseStatus status);

        /**
         * Called once for the whole query when setup or the query fails, and once for each product
         * missing from the results.
         */
        public void onQueryFailed(final IabRspCode iabRspCode);
    }

    //----------------------------------------------------------------------------------------------
    public interface PurchaseListener {
        /**
         * Also called for already-owned items, which are reported as PURCHASED.
         */
        public void onPurchaseComplete(final IabProduct product, IabPurchaseStatus status);

        public void onPurchaseFailed(final IabProduct product, final IabRspCode iabRspCode);
    }

    //----------------------------------------------------------------------------------------------
    public interface ConsumeListener {
        /**
         * Both callbacks echo back the token that was passed to consume.
         */
        public void onConsumeComplete(final String token);

        public void onConsumeFailed(final String token, final IabRspCode iabRspCode);
    }

    //----------------------------------------------------------------------------------------------
    private static class PurchaseHelper {
        /**
         * Holds what onActivityResult needs to finish a purchase; purchase always stores INAPP as
         * the item type.
         */
        final IabHelper iabHelper;
        final PurchaseListener listener;
        final IabProduct product;
        final IabItemType itemType;

        //------------------------------------------------------------------------------------------
        public PurchaseHelper(IabHelper iabHelper, PurchaseListener listener, IabProduct product, IabItemType itemType) {
            this.iabHelper = iabHelper;
            this.listener = listener;
            this.product = product;
            this.itemType = itemType;
        }
    }

    //----------------------------------------------------------------------------------------------
    private static class MustLock {
        /**
         * Null while no purchase is pending; set on a successful launch and cleared when the
         * activity result arrives.
         */
        PurchaseHelper purchaseHelper = null;
    }

    //----------------------------------------------------------------------------------------------
    public enum IabPurchaseStatus {
        NOT_PURCHASED,
        PURCHASED,
        PURCHASED_BUT_PAYLOADMISMATCH;

        public boolean purchased() {
            // A payload mismatch still counts as purchased here, so a caller that requires a
            // matching payload must test for PURCHASED itself.
            return this == PURCHASED || this == PURCHASED_BUT_PAYLOADMISMATCH;
        }
    }
}
