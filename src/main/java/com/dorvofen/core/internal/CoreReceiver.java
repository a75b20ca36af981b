/*
 * Broadcast receiver for network changes. When connected, it flushes stored analytics events
 * unless CoreService is already running. When disconnected, it stops CoreService if it is running.
 * After that, every broadcast of any action is passed to the CoreModuleManager of the PwCoreModule
 * singleton. getIntentFilter and getIntents both describe the one connectivity action handled
 * here.
 */
package com.dorvofen.core.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.CoreModuleManager;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;

public class CoreReceiver extends BroadcastReceiver {
	private final static String TAG = "CoreReceiver";
	
	/**
	 * Resolves to "com.dorvofen.core.internal.CoreReceiver".
	 */
	public final static String FULL_NAME = CoreReceiver.class.getPackage().getName() + ".CoreReceiver"; 
	
	public static IntentFilter getIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}
	
	public static Intent[] getIntents() {
		final Intent[] intents = new Intent[1];
		intents[0] = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		return intents;
	}
	
	@Override
    public void onReceive(final Context context, final Intent intent) {

        // Other actions skip the state handling but still reach the module manager below.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            // The network info extra is used without a null check, so connectivity broadcasts are
            // expected to carry it.
            final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            final State state = networkInfo.getState();
            onReceiveState(context, state);
        }
        final CoreModuleManager coreModuleManager = PwCoreModule.getInstance().getCoreModuleManager();
        coreModuleManager.onReceive(context, intent);

	}
	
	/**
	 * States other than CONNECTED and DISCONNECTED, such as CONNECTING, do nothing.
	 */
	public void onReceiveState(final Context context, State state) {

        if (state.equals(State.CONNECTED)){
        	PwLog.d(TAG, "www.mirror.example");
        	// Flushes only when CoreService is not running.
        	if (! CoreService.isRunning()) {
        		AnalyticsUtils.flushEvents(context);
            }
        } else if( state.equals(State.DISCONNECTED) ){
            PwLog.d(TAG, "www.mirror.example");
        	if (CoreService.isRunning()) {
        		context.stopService(new Intent(context, CoreService.class));
        	}
        }		
	}
}
