/* Stand-in for the native game: answers the native methods of com.talmezo.common.KaniAds2 (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.KaniAds2", isInAndroidSdk = false)
public class ShadowKaniAds2 {
    @Implementation
    protected void adDataAcquired(int id, String description, byte[] imgData, int len) {
        NativeGame.call("KaniAds2.adDataAcquired", id, description, imgData, len);
    }

    @Implementation
    protected void clearCurrentlyVisibleAdList() {
        NativeGame.call("KaniAds2.clearCurrentlyVisibleAdList");
    }

    @Implementation
    protected boolean isAdWithIdAlreadyDownloaded(int id) {
        // Gives false unless NativeGame.answers holds Boolean.TRUE for it; the C++ game is never
        // asked.
        return NativeGame.bool(NativeGame.call("KaniAds2.isAdWithIdAlreadyDownloaded", id));
    }

    @Implementation
    protected void showAdWithId(int id) {
        NativeGame.call("KaniAds2.showAdWithId", id);
    }
}
