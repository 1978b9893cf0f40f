/*
 * Pairs a product with the token of one purchase of it, as BillingManager builds it from signed
 * purchases.
 */
package com.telnenor.api.classes;

public class NewPurchase {
    private SkuItem skuItem;
    private String skuId;
    private String token;

    public NewPurchase(SkuItem skuItem, String token) {
        this.skuItem = skuItem;
        // The id is copied once here, so skuItem must not be null.
        this.skuId = skuItem.getSkuId();
        this.token = token;
    }

    public SkuItem getSkuItem() {
        return skuItem;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getToken() {
        return token;
    }
}
