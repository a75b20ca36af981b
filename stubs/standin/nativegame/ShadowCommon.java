/* Stand-in for the native game: answers the native methods of com.talmezo.common.Common (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.Common", isInAndroidSdk = false)
public class ShadowCommon {
    @Implementation
    protected void failedToGetHtmlPage(int requestId) {
        NativeGame.call("Common.failedToGetHtmlPage", requestId);
    }

    @Implementation
    protected void htmlPageReceived(String htmlPage, int requestId) {
        NativeGame.call("Common.htmlPageReceived", htmlPage, requestId);
    }

    @Implementation
    protected void inputChanged(boolean inputAccepted, String userInputString) {
        NativeGame.call("Common.inputChanged", inputAccepted, userInputString);
    }

    @Implementation
    protected String getString(String key) {
        // Answers from NativeGame.answers, null when unset, not from the C++ game.
        return (String) NativeGame.call("Common.getString", key);
    }
}
