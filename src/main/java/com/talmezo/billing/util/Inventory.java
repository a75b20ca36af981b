package com.talmezo.billing.util;

import java.util.ArrayList;
import java.util.List;

/** What an inventory query found: the details of the asked items and the owned purchases. */
public class Inventory {
    final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    Inventory() {
    }

    public List<SkuDetails> getAllSkuDetails() { return mSkuDetails; }
    public List<Purchase> getAllPurchases() { return mPurchases; }
}
