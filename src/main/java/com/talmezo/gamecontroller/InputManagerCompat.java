/*
 * Gives callers one way to hear of input devices: Factory picks a form by API level, the caller
 * registers a listener and passes each generic motion event on. The platform form forwards the
 * InputManager's added, changed and removed notices to the listener on the given handler. The
 * event form reports additions only, once per device id, on the thread that passes the event, and
 * ignores the handler.
 */
package com.talmezo.gamecontroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Input-device notices for the game controller. From API 16 they come from the platform's
 * InputManager; below it a device is noticed by its first motion event.
 */
public interface InputManagerCompat {

	public interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);
		void onInputDeviceChanged(int deviceId);
		void onInputDeviceRemoved(int deviceId);
	}

	void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	/** Lets the pre-16 form notice devices; the platform form needs nothing from it. */
	void onGenericMotionEvent(MotionEvent event);

	public static class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			// API 16 or later gets the InputManager-backed form; API 15, say, falls through to the
			// event form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				return new PlatformInputManager(context);
			}
			return new EventInputManager();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static class PlatformInputManager implements InputManagerCompat {
		private final InputManager mInputManager;

		PlatformInputManager(Context context) {
			mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
		}

		@Override
		public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
			// Each call registers a fresh wrapper, so registering one listener twice makes it hear
			// each notice twice.
			mInputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
				@Override
				public void onInputDeviceAdded(int deviceId) {
					listener.onInputDeviceAdded(deviceId);
				}

				@Override
				public void onInputDeviceChanged(int deviceId) {
					listener.onInputDeviceChanged(deviceId);
				}

				@Override
				public void onInputDeviceRemoved(int deviceId) {
					listener.onInputDeviceRemoved(deviceId);
				}
			}, handler);
		}

		@Override
		public void onGenericMotionEvent(MotionEvent event) {
		}
	}

	static class EventInputManager implements InputManagerCompat {
		private final List<InputDeviceListener> mListeners = new ArrayList<InputDeviceListener>();
		/**
		 * Ids already announced; the set only grows, since this form never reports a change or
		 * removal.
		 */
		private final Set<Integer> mKnownDevices = new HashSet<Integer>();

		@Override
		public void registerInputDeviceListener(InputDeviceListener listener, Handler handler) {
			mListeners.add(listener);
		}

		@Override
		public void onGenericMotionEvent(MotionEvent event) {
			int id = event.getDeviceId();
			// An id of -1 is skipped; Set.add returns false for a repeated id, so each device is
			// announced once.
			if (id != -1 && mKnownDevices.add(id)) {
				for (InputDeviceListener listener : mListeners) {
					listener.onInputDeviceAdded(id);
				}
			}
		}
	}
}
