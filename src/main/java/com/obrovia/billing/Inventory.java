package com.obrovia.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the billing store answered to an inventory query: the purchases the user owns and the
 * price of each product asked for.
 */
public class Inventory {
    Map<String, String> mPrices = new HashMap<String, String>();
    Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    // the store's formatted price of the product, null when the store did not give one
    public String getPrice(String sku) {
        return mPrices.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases.values());
    }

    void addPrice(String sku, String price) {
        mPrices.put(sku, price);
    }

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }
}
