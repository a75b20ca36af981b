/* Stand-in for the native game: answers the native methods of com.talmezo.common.KaniFacebook (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.KaniFacebook", isInAndroidSdk = false)
public class ShadowKaniFacebook {
    @Implementation
    protected void actionCompleteWithUserdataNATIVE(int actionCode, int errorNr) {
        NativeGame.call("KaniFacebook.actionCompleteWithUserdataNATIVE", actionCode, errorNr);
    }
}
