/* Stand-in for the native game: answers the native methods of com.talmezo.common.AdModule (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.AdModule", isInAndroidSdk = false)
public class ShadowAdModule {
    @Implementation
    protected void adReceivedSuccessfully(int network) {
        // Only records the call in NativeGame.calls, unlike the JNI method, so nothing reaches the
        // C++ game.
        NativeGame.call("AdModule.adReceivedSuccessfully", network);
    }

    @Implementation
    protected void adFailedToReceive(int network, String errorData) {
        NativeGame.call("AdModule.adFailedToReceive", network, errorData);
    }

    @Implementation
    protected void rewardedAdWatchedSuccessfully() {
        NativeGame.call("AdModule.rewardedAdWatchedSuccessfully");
    }

    @Implementation
    protected void onRewardedAdFailedToShow(int p_Reason) {
        NativeGame.call("AdModule.onRewardedAdFailedToShow", p_Reason);
    }

    @Implementation
    protected void onAdClosedNATIVE() {
        NativeGame.call("AdModule.onAdClosedNATIVE");
    }

    @Implementation
    protected void onAdDisplayedNATIVE() {
        NativeGame.call("AdModule.onAdDisplayedNATIVE");
    }
}
