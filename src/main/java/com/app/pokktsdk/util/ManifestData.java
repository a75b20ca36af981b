/*
 * Reads typed values from the application's manifest meta-data bundle and checks that a permission
 * is declared. Every getter goes through readKey, so a missing key, or a manifest with no
 * meta-data, gives null rather than an error.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.app.pokktsdk.exceptions.PokktException;

public class ManifestData {

    /**
     * Boolean values pass through unchanged; strings go through Boolean.parseBoolean, so "TRUE"
     * gives true and "yes" gives false; values of any other type give null.
     */
    public static Boolean getBoolean(Context context, String key) throws PokktException {
        Object o = readKey(context, key);
        Boolean returnValue = null;
        if(o instanceof Boolean) {
            returnValue = (Boolean) o;
        }
        if(o instanceof String) {
            try {
                returnValue = Boolean.parseBoolean((String) o);
            } catch (Exception e) {
                Logger.printStackTrace(e);
                throw new PokktException("Invalid boolean from metadata");
            }
        }
        return returnValue;
    }

    public static Integer getInt(Context context, String key) throws PokktException {
        Object o = readKey(context, key);
        Integer returnValue = null;
        if(o instanceof Integer) {
            returnValue = (Integer) o;
        }
        // A numeric string such as "42" becomes 42, while "4.2" or "abc" raises PokktException; a
        // value that is neither Integer nor String, such as a Float, gives null.
        if(o instanceof String) {
            try {
                returnValue = Integer.parseInt((String)o);
            } catch (NumberFormatException e) {
                Logger.printStackTrace(e);
                throw new PokktException("Invalid integer from metadata");
            }
        }
        return returnValue;
    }

    public static String getString(Context context, String key) throws PokktException {
        // A stored value that is not a String, such as an Integer, makes this cast throw
        // ClassCastException, which is not caught here.
        return (String)readKey(context, key);
    }

    private static Object readKey(Context context, String key) throws PokktException {
        try {
            // GET_META_DATA is needed for metaData to be filled in; without it the bundle is null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // No meta-data declared in the manifest
            if (bundle == null) {
                return null;
            }
            return bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
            throw new PokktException("Could not find required meta data in manifest");
        }
    }

    public static boolean checkPermission(Context c, String permission) {
        // The message and toast go through Logger, so they appear only when logging is enabled;
        // false is returned either way.
        if (!AndroidDeviceInfo.isPermissionAvailable(c, permission)) {
            Logger.e("Undefined permission: "+permission+", Please make sure you have added this permission in manifest");
            Logger.showToast(c, "Undefined permission: "+permission);
            return false;
        }
        return true;
    }

}
