/*
 * Task type that can be parcelled and then run; lint's CREATOR check is suppressed.
 */
package com.dorvofen.core.internal;

import android.annotation.SuppressLint;
import android.os.Parcelable;

@SuppressLint("ParcelCreator") 
public interface CoreRunnable extends Parcelable, Runnable {
	
}
