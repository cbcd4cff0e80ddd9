// Stands in for Google Play Billing's Purchase: one bought item held by BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> skus;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String purchaseToken) {
        this.skus = Collections.singletonList(sku);
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED in this stub, unlike Play Billing, where a purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    @Override
    public String toString() {
        return "Purchase skus = " + skus + "; acknowledged = " + acknowledged;
    }
}
