package com.talmezo.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

/**
 * Version and device facts for Common. The lookups throw when the package is not found.
 */
public class VersionHack {

	public static String getVersion(Activity activity) throws NameNotFoundException {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Activity activity) throws NameNotFoundException {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * True for a debuggable build of the app. Reads the activity that Common stores before it asks.
	 */
	public static boolean isDebugVersion() {
		return Common.mBaseActivity != null
				&& (Common.mBaseActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
