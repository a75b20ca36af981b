/*
 * Mutable record of one in-app purchase: product id, title, description, currency code, an integer
 * price, the raw purchase data with its signature, and the store it came from. Setters overwrite
 * fields without checks, and getters return them as stored.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.IAPStoreType;

public class InAppPurchaseDetail {

    private String productId;
    private String title;
    private String description;
    private String currencyCode;
    /**
     * Starts at 0, so an unset price reads as zero; as an int it holds no fractional amount.
     */
    private int price=0;
    private String purchaseData;
    private String purchaseSignature;
    /**
     * Defaults to IAPStoreType.NONE rather than null, so getPurchaseStore returns a non-null value
     * until setPurchaseStore is called with null.
     */
    private IAPStoreType purchaseStore= IAPStoreType.NONE;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    public IAPStoreType getPurchaseStore() {
        return purchaseStore;
    }

    public String getTitle() {
        return title;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setPurchaseSignature(String purchaseSignature) {
        this.purchaseSignature = purchaseSignature;
    }

    public void setPurchaseStore(IAPStoreType purchaseStore) {
        this.purchaseStore = purchaseStore;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
