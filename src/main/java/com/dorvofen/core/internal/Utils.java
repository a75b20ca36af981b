/*
 * Static helpers for the core: private SharedPreferences by name, a check that CoreReceiver is
 * declared in the app's manifest, the current time as formatted text, and logging of a bundle's
 * entries.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.dorvofen.core.PwLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * True when the app's manifest declares CoreReceiver for the connectivity broadcast.
     */
    public static boolean isCoreRecieverRegisteredInManifest(Context context) {
        // The intent uses CoreReceiver's first intent action and is limited to this app's package,
        // so only this app's receivers resolve; a match needs the receiver class name to equal
        // FULL_NAME.
        Intent intent = new Intent(CoreReceiver.getIntents()[0]).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (CoreReceiver.FULL_NAME.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /** The current time in ISO 8601 form, such as "2015-06-01T12:30:00+0000". */
    public static String getCurrentTimeFormatted() {
        // A new SimpleDateFormat on each call means no formatter is shared between threads;
        // Locale.US keeps ASCII digits whatever the device locale, and Z gives an offset such as
        // +0100 in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }

    public static void logBundle(String tag, Bundle bundle) {
        // A null bundle logs nothing; otherwise each entry is logged as key=value.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                PwLog.p(tag, key + "=" + bundle.get(key));
            }
        }
    }
}
