/* Stand-in for the native game: answers the native methods of com.talmezo.common.ads.KaniTapJoy (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.ads.KaniTapJoy", isInAndroidSdk = false)
public class ShadowKaniTapJoy {
    @Implementation
    protected void spendPointsFailed(String something) {
        NativeGame.call("KaniTapJoy.spendPointsFailed", something);
    }

    @Implementation
    protected void spendPointsSucceeded() {
        NativeGame.call("KaniTapJoy.spendPointsSucceeded");
    }

    @Implementation
    protected void getCurrentPointsReceived(String something, int points_received) {
        // Only recorded in NativeGame.calls; the C++ game gets no points.
        NativeGame.call("KaniTapJoy.getCurrentPointsReceived", something, points_received);
    }

    @Implementation
    protected void getCurrentPointsFailed(String something) {
        NativeGame.call("KaniTapJoy.getCurrentPointsFailed", something);
    }
}
