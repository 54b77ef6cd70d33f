/*
 * Wraps one purchase's JSON text and its signature, and parses the product id, purchase token and
 * developer payload once, in the constructor. The raw JSON and signature are kept exactly as
 * given. The item type is passed in by the caller and is not read from the JSON. Every field is
 * final, so a purchase never changes after it is built.
 */
package com.gartaren.common.iap;

import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------
/**
 * One purchase as Google Play reports it: the purchase JSON (billing v3) and its signature.
 */
class IabPurchase {
    //----------------------------------------------------------------------------------------------
    private final IabItemType itemType;
    private final String json;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    //----------------------------------------------------------------------------------------------
    /**
     * @throws JSONException
     *           if json is not a JSON object
     */
    IabPurchase(IabItemType itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        // Parsing comes after the three plain assignments, and a JSONException stops construction,
        // so no partly parsed purchase is returned.
        JSONObject o = new JSONObject(json);
        // optString gives "" rather than null for a missing key, so sku, token and payload are
        // never null; for example, JSON without purchaseToken gives a token of "".
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        developerPayload = o.optString("developerPayload");
    }

    //----------------------------------------------------------------------------------------------
    public IabItemType getItemType() {
        return itemType;
    }

    //----------------------------------------------------------------------------------------------
    public String getSku() {
        return sku;
    }

    //----------------------------------------------------------------------------------------------
    public String getToken() {
        return token;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * The payload sent with the purchase, or "" when there is none.
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        // The token and payload are not listed separately; they show up only inside the JSON text.
        return "IabPurchase [itemType=" + itemType + ", json=" + json + ", signature=" + signature + "]";
    }
}
