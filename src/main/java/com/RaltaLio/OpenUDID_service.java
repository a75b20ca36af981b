/*
 * A bound service that answers every transaction by writing back the request's first int, then the
 * stored "openudid" preference string, or null when none is stored.
 */
package com.RaltaLio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder() {
			@Override
			public boolean onTransact(int code, Parcel data, Parcel reply,
					int flags) {
				SharedPreferences preferences = getSharedPreferences(
						"openudid_prefs", Context.MODE_PRIVATE);
				// The reply order (echoed int, then string) must match how the caller reads it.
				reply.writeInt(data.readInt());
				reply.writeString(preferences.getString(
						"openudid", null));
				return true;
			}
		};
	}
}
