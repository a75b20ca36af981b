package com.talmezo.common;

import android.os.Message;

/**
 * Target of a WeakHandler: each message posted to the handler is handed to this method on the UI
 * thread.
 */
public interface IMessageHandler {
	public void handleMessageFromHandler(Message msg);
}
