/* Stand-in for the native game: answers the native methods of com.talmezo.common.KaniAdsOriginal (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.KaniAdsOriginal", isInAndroidSdk = false)
public class ShadowKaniAdsOriginal {
    @Implementation
    protected void adDataAcquired(int id, String description, byte[] imgData, int len) {
        NativeGame.call("KaniAdsOriginal.adDataAcquired", id, description, imgData, len);
    }

    @Implementation
    protected void doNotShowAds() {
        NativeGame.call("KaniAdsOriginal.doNotShowAds");
    }
}
