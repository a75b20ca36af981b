/*
 * Reacts to a package broadcast by checking whether the package in the intent matches the one
 * stored in PokktStorage. On a match it shows a toast telling the user to run that app for 30
 * seconds, clears the stored name, and updates tbl_transaction. Each static helper opens its own
 * DataBase, and the table is logged before and after the update.
 */
package com.app.pokktsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.widget.Toast;

import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;

public class AppInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e("action in reciever : yes " + intent.getAction());
		String dataString = intent.getDataString();
		// The data string has the form scheme:package, so "package:com.example.app" gives
		// "com.example.app"; with no colon, indexOf returns -1 and the whole string is kept.
		int colonIndex = dataString.indexOf(':');
		String package_name = dataString
				.substring(colonIndex + 1);
		Logger.e("package_name in reciever : " + package_name);

		String package_name_setting = PokktStorage.getStore(context)
				.getPackageInstall();
		PokktStorage.getStore(context).getApplicationId();
		Logger.e("package_name in setting : " + package_name_setting);

		// Both sides are trimmed and compared ignoring case, so only the stored package triggers
		// the toast and update.
		if (package_name_setting.trim().equalsIgnoreCase(package_name.trim())) {
			final PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {
				// If the package is not found, ai stays null and the toast names "(unknown)".
				ai = pm.getApplicationInfo(package_name_setting, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			String applicationName = (String) (ai != null ? pm
					.getApplicationLabel(ai) : "(unknown)");
			Logger.e("package_name applicationName : " + applicationName);
			Toast toast = Toast.makeText(context, "Launch " + applicationName
					+ " and run for 30 seconds to receive your reward.",
					Toast.LENGTH_LONG);
			toast.show();
			PokktStorage.getStore(context).setPackageInstall("");

			// update the db entries for the installed package

			printAllDbRecords(context);
			updatePackageNameInDB(context, package_name);
			printAllDbRecords(context);
		}

	}

	/*
	 * Print all records from Database
	 */
	public static void printAllDbRecords(Context context) {
		DataBase dataBase = null;
		Cursor c = null;
		try {
			dataBase = new DataBase(context);
			dataBase.open();
			c = dataBase.query("tbl_transaction", 0, null, null);
			// A null or empty cursor logs nothing; otherwise the first seven columns of each row
			// are logged, and the finally block closes the cursor and database even after an
			// SQLException.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					Logger.e("DB RECORD :: " + c.getString(0) + " :: "
							+ c.getString(1) + " :: " + c.getString(2) + " :: "
							+ c.getString(3) + " :: " + c.getString(4) + " :: "
							+ c.getString(5) + " :: " + c.getString(6));
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			Logger.printStackTrace("SQL exception while printing db record", e);
		} finally {
			if (c != null)
				c.close();
			if (dataBase != null)
				dataBase.close();
		}
	}

	public static void updatePackageNameInDB(Context context,
			String package_name) {

		DataBase dataBase = null;
		try {
			dataBase = new DataBase(context);
			Logger.e("starting update for package name");
			// sqlEscapeString quotes the name, so "com.example.app" becomes the clause
			// package_name='com.example.app' and a quote inside the name cannot end the literal.
			dataBase.updateStatus(dataBase, "tbl_transaction",
					0, "package_name=" + DatabaseUtils.sqlEscapeString(package_name),
					"1", context);
			dataBase.close();
		} catch (SQLException e) {
			Logger.printStackTrace(
					"SQL exception while updating package name in db record", e);
		} finally {
			if (dataBase != null)
				dataBase.close();
		}
	}

}
