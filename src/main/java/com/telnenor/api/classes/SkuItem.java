package com.telnenor.api.classes;

/**
 * A product: skuType is 1 for an in-app product, 2 for a subscription.
 */
public class SkuItem {
    private String skuId;
    private String price;
    private int skuType;

    public SkuItem(String skuId, String price, int skuType) {
        this.skuId = skuId;
        this.price = price;
        this.skuType = skuType;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getPrice() {
        return price;
    }

    public int getSkuType() {
        return skuType;
    }
}
