/* Stand-in for the native game: answers the native methods of com.talmezo.common.savegame.CloudSaveGame (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.savegame.CloudSaveGame", isInAndroidSdk = false)
public class ShadowCloudSaveGame {
    @Implementation
    protected void savedGameStatusChangeNATIVE(int status) {
        NativeGame.call("CloudSaveGame.savedGameStatusChangeNATIVE", status);
    }
}
