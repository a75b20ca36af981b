/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps the activity's callback on the active
 * session while the activity is in front. The stand-in login has no screen, so there is no
 * activity result to take.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        onResume();
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
        onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
