package com.talmezo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs messages on the UI thread and hands each one to its target. The target is held weakly, so
 * the handler does not keep it alive; once it is gone, messages are dropped.
 */
public class WeakHandler extends Handler {
	private final WeakReference<IMessageHandler> mTarget;

	public WeakHandler(IMessageHandler target) {
		super(Looper.getMainLooper());
		mTarget = new WeakReference<IMessageHandler>(target);
	}

	@Override
	public void handleMessage(Message msg) {
		IMessageHandler target = mTarget.get();
		if (target != null) {
			target.handleMessageFromHandler(msg);
		}
	}
}
