/*
 * Declares the three session and module reports a core sender must send.
 */
package com.dorvofen.core;

import android.content.Context;

interface CoreSessionSenderI {
    void sendSessionStart(Context context);

    void sendSessionPause(Context context);

    void sendInstalledModules(Context context);
}
