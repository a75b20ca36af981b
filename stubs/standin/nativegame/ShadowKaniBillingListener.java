/* Stand-in for the native game: answers the native methods of com.talmezo.common.KaniBillingListener (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.KaniBillingListener", isInAndroidSdk = false)
public class ShadowKaniBillingListener {
    @Implementation
    protected boolean isPurchaseOwnedNATIVE(String purchaseId) {
        // Gives false unless NativeGame.answers holds Boolean.TRUE; the C++ game is never asked.
        return NativeGame.bool(NativeGame.call("KaniBillingListener.isPurchaseOwnedNATIVE", purchaseId));
    }

    @Implementation
    protected boolean isPermanentItemNATIVE(String purchaseId) {
        return NativeGame.bool(NativeGame.call("KaniBillingListener.isPermanentItemNATIVE", purchaseId));
    }

    @Implementation
    protected void setPriceAsStringNATIVE(String productId, String priceString) {
        NativeGame.call("KaniBillingListener.setPriceAsStringNATIVE", productId, priceString);
    }

    @Implementation
    protected String[] getBillingIDsNATIVE() {
        // Null when no answer is set; a non-String[] answer throws ClassCastException.
        return (String[]) NativeGame.call("KaniBillingListener.getBillingIDsNATIVE");
    }

    @Implementation
    protected void onPurchaseStateChangeNATIVE(int billingPurchaseState, String billingProductId, int quantity, long purchaseTimeUTC, String developerPayload, String purchaseTokenKey) {
        // Only recorded; the C++ game sees no purchase.
        NativeGame.call("KaniBillingListener.onPurchaseStateChangeNATIVE", billingPurchaseState, billingProductId, quantity, purchaseTimeUTC, developerPayload, purchaseTokenKey);
    }

    @Implementation
    protected void purchaseVerificationFailedNATIVE() {
        NativeGame.call("KaniBillingListener.purchaseVerificationFailedNATIVE");
    }

    @Implementation
    protected void setCurrentOwnedPurchasesNATIVE(Object[] purchaseIds) {
        NativeGame.call("KaniBillingListener.setCurrentOwnedPurchasesNATIVE", (Object) purchaseIds);
    }

    @Implementation
    protected void startingServerCheckNATIVE() {
        NativeGame.call("KaniBillingListener.startingServerCheckNATIVE");
    }

    @Implementation
    protected void serverCheckFinishedNATIVE(boolean serverDownForMaintenance) {
        NativeGame.call("KaniBillingListener.serverCheckFinishedNATIVE", serverDownForMaintenance);
    }
}
