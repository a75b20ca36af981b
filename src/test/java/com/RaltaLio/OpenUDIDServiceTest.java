/*
 * Checks under Robolectric that OpenUDID_service's binder answers transaction code 1 by echoing
 * the int it was sent and then writing the id from its preferences.
 */
package com.RaltaLio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDServiceTest {

    private static Object[] transact(IBinder binder, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(value);
        // Rewinds the request so the service reads the int from the start rather than past it.
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        // Reads the reply in the order asserted below: the echoed int first, then the id string.
        return new Object[] {reply.readInt(), reply.readString()};
    }

    @Test
    public void answersTheStoredIdAndEchoesTheInt() throws Exception {
        // Seeds the preferences the service reads before it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE)
                .edit().putString("openudid", "abc-123").commit();
        IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get().onBind(null);
        Object[] reply = transact(binder, 42);
        assertEquals(42, reply[0]);
        assertEquals("abc-123", reply[1]);
    }

}
