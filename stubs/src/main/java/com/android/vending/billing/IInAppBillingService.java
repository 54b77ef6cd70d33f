// Stand-in for Google Play's in-app billing service: a store that answers unpaid (see below).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's in-app billing service (billing API v3), which can't be had here.
 * It has the shape of the AIDL-generated interface: the methods IabHelper calls and a nested
 * Stub with asInterface(IBinder). Stub.Store is the stand-in store behind it. It answers unpaid:
 * in-app billing is supported, subscriptions are not; the details of each asked sku are built
 * from the asked ids; nothing is owned; a buy is refused (ITEM_UNAVAILABLE, no purchase intent);
 * consuming a token that is not owned gives ITEM_NOT_OWNED. Only a test hands the store a
 * purchase, with own(); that sku is then listed as owned, a buy of it gives ITEM_ALREADY_OWNED
 * and consuming its token removes it. The store is reached the way Play is, by binding the billing intent in
 * package com.android.vending; on the test host BillingServiceHost registers it for that bind.
 */
public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind binder; only local binders exist here, so there is no proxy.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process gives null here, where AIDL-generated code would wrap
            // it in a proxy.
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The stand-in store, see the top of this file.
         */
        public static class Store extends Stub {
            private static final int OK = 0;
            private static final int BILLING_UNAVAILABLE = 3;
            private static final int ITEM_UNAVAILABLE = 4;
            private static final int ITEM_ALREADY_OWNED = 7;
            private static final int ITEM_NOT_OWNED = 8;

            private final ArrayList<String> skus = new ArrayList<String>();
            private final ArrayList<String> purchaseData = new ArrayList<String>();
            private final ArrayList<String> signatures = new ArrayList<String>();
            private final ArrayList<String> tokens = new ArrayList<String>();

            /**
             * For tests only: the store owns this in-app purchase (Play's purchase JSON and its
             * signature) from now on.
             */
            public synchronized void own(String purchaseJson, String signature) throws JSONException {
                JSONObject purchase = new JSONObject(purchaseJson);
                skus.add(purchase.getString("productId"));
                purchaseData.add(purchaseJson);
                signatures.add(signature);
                tokens.add(purchase.optString("purchaseToken"));
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // apiVersion and packageName are ignored here, while Play answers
                // BILLING_UNAVAILABLE for an API version it doesn't support.
                return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                try {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        // Each detail holds only productId and type, with no price, title or
                        // description as Play's details have.
                        details.add(new JSONObject().put("productId", sku).put("type", type).toString());
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Bundle result = response(OK);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            @Override
            public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                return response(skus.contains(sku) ? ITEM_ALREADY_OWNED : ITEM_UNAVAILABLE);
            }

            @Override
            public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) {
                // all owned purchases are in-app ones, all fit in one page
                boolean inapp = "inapp".equals(type);
                Bundle result = response(OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", copy(inapp, skus));
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", copy(inapp, purchaseData));
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", copy(inapp, signatures));
                return result;
            }

            @Override
            public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                int i = tokens.indexOf(purchaseToken);
                if (i < 0) {
                    return ITEM_NOT_OWNED;
                }
                skus.remove(i);
                purchaseData.remove(i);
                signatures.remove(i);
                tokens.remove(i);
                return OK;
            }

            private static ArrayList<String> copy(boolean all, ArrayList<String> list) {
                return all ? new ArrayList<String>(list) : new ArrayList<String>();
            }

            private static Bundle response(int code) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", code);
                return result;
            }
        }
    }
}
