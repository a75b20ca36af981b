/*
 * Shared by the SDK stand-ins (ads, sign-in, Play Games, Facebook): the device's network state,
 * delivery of callbacks on the main thread as the SDKs do, and the screen a stand-in ad shows.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class StandIn {

    private static Handler main;

    private StandIn() {
    }

    /** True while the device has a connected network, as the services need. */
    @SuppressWarnings("deprecation")
    public static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Runs the callback later on the main thread. */
    public static synchronized void post(Runnable callback) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(callback);
    }

    /**
     * Shows an ad as a dialog with a Close button; onClosed runs when it goes away (button or
     * back). Returns the dialog so a caller can tell the two apart.
     */
    public static AlertDialog showAd(Activity activity, String text, final Runnable onClosed) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(text)
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
