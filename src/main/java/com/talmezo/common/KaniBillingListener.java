/*
 * Static entry points let other code start billing work by posting message codes to a WeakHandler
 * built around a KaniGoogleBillingAdapter. The handler exists only after an instance has been
 * constructed. Before that, each static request logs and returns false without queuing anything.
 * The boolean these requests return only reports whether billing setup had marked billing as
 * Supported at call time, not whether the purchase, restore or confirmation succeeded. The native
 * declarations are the bridge for sending prices, purchase states and server checks back to native
 * code. Instance methods forward activity results and destruction to the adapter.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.talmezo.common.billing.KaniGoogleBillingAdapter;

public class KaniBillingListener {
    public static boolean confirmPurchaseOk(String purchaseGUID)
    {
        boolean isSupported = false;
        // Check if initiated. The check is done to avoid crash before initialization.
        if(mHandler == null) {
            System.out.println("HANDLER NULL. confirmPurchaseOk");
        } else {
            // The purchase GUID travels as the message object with the CONFIRM_PURCHASE code.
            mHandler.sendMessage(Message.obtain(null, CONFIRM_PURCHASE, purchaseGUID));
            isSupported = isBillingSupported();
        }
        return isSupported;
    }

    public static boolean isBillingSupported() {
        return mBillingSupported == BillingSupportedEnum.Supported;
    }

    public static boolean requestPurchase(String itemId, String gameData, String payload) {
         System.out.println("requestPurchase. Id: " + itemId);
         boolean isSupported = false;

        // Check if initiated. The check is done to avoid crash before initialization.
         if(mHandler == null) {
            System.out.println("HANDLER NULL. requestPurchase. Id: " + itemId);
            return isSupported;
         }

        // The item id is passed through the static mProductIdToBuy, and the message carries only
        // the BUY_ITEM code. A second request made before the first message is handled replaces
        // the id.
        mProductIdToBuy = itemId;
        mHandler.sendEmptyMessage(BUY_ITEM);
        isSupported = isBillingSupported();

        return isSupported;
    }

    public static boolean restoreTransactions() {
        System.out.println("restoreTransactions.");
        boolean isSupported = false;

        // Check if initiated. The check is done to avoid crash before initialization.
        if(mHandler == null) {
            System.out.println("HANDLER NULL. restoreTransactions");
            return isSupported;
        }

        mHandler.sendEmptyMessage(RESTORE_TRANSACTIONS);
        isSupported = isBillingSupported();

        return isSupported;
    }

    public static boolean serverIsAliveCallback(){
        // Records on the adapter that the server answered, and always reports true to the caller.
        KaniGoogleBillingAdapter.mServerWasAliveLastTimeWhenChecked = true;
        return true;
    }

    public native boolean isPurchaseOwnedNATIVE(String purchaseId);
    public native boolean isPermanentItemNATIVE(String purchaseId);
    public native void setPriceAsStringNATIVE(String productId, String priceString);
    public native String[] getBillingIDsNATIVE();
    public native void onPurchaseStateChangeNATIVE(int billingPurchaseState, String billingProductId, int quantity, long purchaseTimeUTC, String developerPayload, String purchaseTokenKey);
    public native void purchaseVerificationFailedNATIVE();
    public native void setCurrentOwnedPurchasesNATIVE(Object[] purchaseIds);
    public native void startingServerCheckNATIVE();
    public native void serverCheckFinishedNATIVE(boolean serverDownForMaintenance);

    /**
     * Message codes read by the handler's target; each value must stay distinct.
     */
    public static final int START_CHECK_BILLING_SUPPORTED = 1;
    public static final int CHECK_BILLING_SUPPORTED_TOAST_IF_NOT = 2;
    public static final int BUY_ITEM = 3;
    public static final int RESTORE_TRANSACTIONS = 4;
    public static final int CONFIRM_PURCHASE = 5; 
    public static final int CHECK_PURCHASE_QUEUE = 6;

    private static WeakHandler mHandler = null;

    public static String mProductIdToBuy = "";
    /**
     * The mode is fixed to Google, so the constructor always creates the adapter and handler.
     */
    public static final BillingMode mBillingMode = BillingMode.Google;
    /**
     * Unknown until the billing setup finishes (KaniGoogleBillingAdapter). isBillingSupported treats
     * both Unknown and NotSupported as false.
     */
    public static BillingSupportedEnum mBillingSupported = BillingSupportedEnum.Unknown;
    KaniGoogleBillingAdapter mGoogleBilling;
    Activity mContext;

    public KaniBillingListener (Activity androidActivity) {
        mContext = androidActivity;

        if (mBillingMode == BillingMode.Google) {
            mGoogleBilling = new KaniGoogleBillingAdapter(androidActivity, this);
            // mHandler is static, so constructing a second listener redirects all static requests
            // to the newest adapter.
            mHandler = new WeakHandler(mGoogleBilling);
        }
    }

    /**
     * Returns false when there is no adapter, leaving the caller to treat the result as unhandled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean didHandle = false;
         Log.d("KaniBillingListener", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mGoogleBilling != null)
        {
            didHandle = mGoogleBilling.onActivityResult(requestCode, resultCode, data);
        }
        return didHandle;
    }


    public void onStart() {
    }

    public void onResume() {
    }

    private void runPurchaseQueueIfNeeded() {
    }

    /**
     * Only the adapter is released; the static handler keeps its reference.
     */
    public void onDestroy() {
        if(mGoogleBilling != null)
        {
            mGoogleBilling.onDestroy();
        }
    }

    /**
     * Unknown means setup has not reported yet, and NotSupported means setup reported that billing
     * is unavailable.
     */
    public static enum BillingSupportedEnum
    {
        Unknown,
        NotSupported,
        Supported,
    }

    public static enum BillingMode {
        Amazon,
        Google,
    }
}
