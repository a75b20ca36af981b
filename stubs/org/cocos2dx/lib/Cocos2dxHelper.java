/*
 * Stand-in for the cocos2d-x engine's Java helper Cocos2dxHelper: the preferences that back the
 * game's UserDefault. The engine's start (the host) calls init with the game's activity.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public final class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context context;

    private Cocos2dxHelper() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
