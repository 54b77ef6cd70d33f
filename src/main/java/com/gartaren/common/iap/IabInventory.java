package com.gartaren.common.iap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//--------------------------------------------------------------------------------------------------
/**
 * The products and the purchases found by one query, by sku.
 */
class IabInventory {
    //----------------------------------------------------------------------------------------------
    private final Map<String, IabSkuData> skuMap = new HashMap<String, IabSkuData>();
    /**
     * Both maps are keyed by sku, so adding a second purchase or detail for the same sku replaces
     * the first.
     */
    private final Map<String, IabPurchase> purchaseMap = new HashMap<String, IabPurchase>();

    //----------------------------------------------------------------------------------------------
    /**
     * @return the details of sku, or null if the query found none
     */
    IabSkuData getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * @return the purchase of sku, or null if sku is not owned
     */
    IabPurchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    //----------------------------------------------------------------------------------------------
    void addSkuDetails(IabSkuData skuData) {
        skuMap.put(skuData.getSku(), skuData);
    }

    //----------------------------------------------------------------------------------------------
    void addPurchase(IabPurchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * @return the skus of the purchases of the given type
     */
    List<String> getAllOwnedSkus(IabItemType itemType) {
        // A new list on each call, so changing it leaves the inventory untouched. It is empty when
        // nothing of that type is owned.
        List<String> result = new ArrayList<String>();
        // Follows HashMap iteration, so the skus come in no stable order.
        for (IabPurchase purchase : purchaseMap.values()) {
            if (purchase.getItemType() == itemType) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }
}
