// Stands in for Google Play Billing's SkuDetails: an item on sale, known by its sku.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails sku = " + sku;
    }
}
