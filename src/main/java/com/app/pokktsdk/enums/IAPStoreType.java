package com.app.pokktsdk.enums;

/**
 * Store of an in-app purchase, sent as productStore.
 */
public enum IAPStoreType {
    NONE(0);

    private int value;

    IAPStoreType(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
