/*
 * Wraps the in-app billing service in a helper whose state is shared by the setup, query, consume
 * and purchase paths. startSetup binds the service and sets mService on connect; later operations
 * need it and pass through flagStartAsync, which throws if mService is missing or another
 * operation holds the flag. Query and consume run on a new thread and hand their result to finish,
 * which clears the flag and posts the listener to the main looper. The purchase flow instead
 * stores its listener and request code and ends in handleActivityResult. dispose unbinds and stops
 * further posted callbacks.
 */
package com.talmezo.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3) for in-app items: binds it and
 * checks that billing is supported, queries the owned purchases and the details of asked items,
 * launches the purchase screen and reads its result, and consumes purchases. One asynchronous
 * operation runs at a time (starting another throws); their listeners are called on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own result codes are negative, which sets them apart from the billing service's
     * response codes that IabResult carries unchanged.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String TAG = "IabHelper";
    /**
     * The billing API version passed to every service call, including the support check at setup.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    Context mContext;
    /**
     * Bound to the main looper, so listeners posted through finish run on the UI thread whatever
     * thread finished the work.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog = false;
    /**
     * Set when the service connects and cleared on disconnect; any operation started while it is
     * null throws IllegalStateException.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    boolean mDisposed = false;
    /**
     * Read and written only in synchronized methods; mAsyncOperation names the running operation
     * for the error message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    /**
     * Set by launchPurchaseFlow and matched in handleActivityResult; the listener is non-null only
     * while a purchase screen is pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Activity activity) {
        // Only the application context is kept, so the helper does not hold the activity.
        mContext = activity.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /** Binds the billing service; the listener hears whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second setup throws; dispose sets the connection back to null but leaves mDisposed
        // true, so a setup after dispose gets a connection callback that returns at once and never
        // calls its listener.
        if (mServiceConn != null) throw new IllegalStateException("IAB helper is already set up.");
        final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                // Disposed before the bind completed: the listener is not called and mService
                // stays unset.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(unavailable);
                    return;
                }
                IabResult result;
                try {
                    // Any non-zero answer is kept as the result code; for example 3 gives a result
                    // with code 3 and the "not supported" message, while mService stays set.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing.");
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }
        };
        // The explicit package is required, since newer Android versions reject implicit service
        // intents in bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding fails, the listener is called at once on the caller's thread, and the
        // connection is reset so that startSetup can be tried again.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable);
        }
    }

    public void dispose() {
        mDisposed = true;
        // mService is left as it is, but finish no longer posts listeners, so an operation still
        // running ends without a callback.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mPurchaseListener = null;
    }

    public synchronized boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * The check and the set happen under one lock, so two threads can never both start an
     * operation.
     */
    synchronized void flagStartAsync(String operation) {
        if (mService == null) throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation + ".");
        if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation
                + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /** Hands the end of a background operation to the main thread, unless disposed meanwhile. */
    void finish(Runnable callListener) {
        // The flag is cleared on the worker thread before the post, so the listener can start the
        // next operation from its callback.
        flagEndAsync();
        if (!mDisposed) mHandler.post(callListener);
    }

    /** Queries the owned purchases and the details of moreSkus in the background. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> moreSkus) {
        // Throws on the caller's thread, before any thread starts, when the helper is not set up
        // or is busy.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                // On an error, inv holds whatever was read before it, and the listener still
                // receives it.
                final IabResult result = queryInventory(inv, moreSkus);
                finish(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    IabResult queryInventory(Inventory inv, List<String> moreSkus) {
        try {
            // A null continuation token asks for the first batch of owned items; only that one
            // reply is read.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
            // Each purchase JSON string becomes a Purchase; a parse error ends the whole query as
            // IABHELPER_BAD_RESPONSE.
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) inv.mPurchases.add(new Purchase(data));

            Bundle asked = new Bundle();
            asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
            // Details are asked for only after the owned items succeed; a failure here returns
            // early and leaves inv with purchases but no details.
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, asked);
            response = details.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            for (String json : details.getStringArrayList("DETAILS_LIST")) inv.mSkuDetails.add(new SkuDetails(json));
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /** Consumes an owned purchase in the background, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
                }
                // Copied into a final local so that the posted Runnable can read it.
                final IabResult consumed = result;
                finish(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, consumed);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the purchase screen for sku; its result, given to handleActivityResult, reaches the
     * listener. A failure to open it reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // extraData goes to the service with the buy request.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // Stored before the screen opens, so handleActivityResult can match the result
                // however quickly it comes back.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        // Failure path: the pending state and the flag are cleared, then the listener gets a null
        // purchase on the caller's thread, not through the main-thread handler.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /** Reads the purchase screen's result; returns false if requestCode is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving when no purchase is pending, are left to
        // the caller; mRequestCode is 0 until a flow starts.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Cleared before the listener runs, so a repeated result returns false and the listener
        // can start another operation.
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Null data gives IABHELPER_BAD_RESPONSE, and a missing RESPONSE_CODE extra counts as OK.
        // Cancel is checked first, so RESULT_CANCELED with null data reports a user cancel, while
        // RESULT_OK with null data reports "Problem purchasing item."
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        // Called on whichever thread calls handleActivityResult, not through mHandler.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }
}
