package com.gartaren.common.iap;

import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------
/**
 * The details of one product as Google Play reports them (billing v3 sku details JSON).
 */
class IabSkuData {
    //----------------------------------------------------------------------------------------------
    private final String json;
    private final String sku;

    //----------------------------------------------------------------------------------------------
    /**
     * @throws JSONException
     *           if json is not a JSON object
     */
    IabSkuData(String json) throws JSONException {
        this.json = json;
        // Only productId is parsed. An entry without it gets sku "", so all such entries share one
        // key in IabInventory.
        sku = new JSONObject(json).optString("productId");
    }

    //----------------------------------------------------------------------------------------------
    public String getSku() {
        return sku;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        return "IabSkuData [json=" + json + "]";
    }
}
