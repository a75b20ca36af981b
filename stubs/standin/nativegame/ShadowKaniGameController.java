/* Stand-in for the native game: answers the native methods of com.talmezo.gamecontroller.KaniGameController (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.gamecontroller.KaniGameController", isInAndroidSdk = false)
public class ShadowKaniGameController {
    @Implementation
    protected void setKeyDownNATIVE(int arg1, int id) {
        // Only recorded in NativeGame.calls; no key reaches the C++ game.
        NativeGame.call("KaniGameController.setKeyDownNATIVE", arg1, id);
    }

    @Implementation
    protected void setKeyUpNATIVE(int arg1, int id) {
        NativeGame.call("KaniGameController.setKeyUpNATIVE", arg1, id);
    }

    @Implementation
    protected void setJoystickValueNATIVE(float x, float y, int id) {
        NativeGame.call("KaniGameController.setJoystickValueNATIVE", x, y, id);
    }
}
