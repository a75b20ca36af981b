package com.talmezo.gamecontroller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.talmezo.common.Common;

/**
 * Starts a MOGA controller and hands its buttons and stick to the natives of the game controller,
 * the same ones the Android gamepad path uses.
 */
public class MogaHack {

	/**
	 * Throws when the MOGA service can't be bound; KaniGameController then drops the controller.
	 */
	public static void init(Controller controller, Activity activity) {
		if (!controller.init()) {
			throw new IllegalStateException("MOGA controller service not available");
		}
		controller.setListener(new ControllerListener() {
			@Override
			public void onKeyEvent(KeyEvent event) {
				KaniGameController target = Common.mGameController;
				if (target == null) {
					return;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					target.setKeyDownNATIVE(event.getKeyCode(), event.getControllerId());
				} else {
					target.setKeyUpNATIVE(event.getKeyCode(), event.getControllerId());
				}
			}

			@Override
			public void onMotionEvent(MotionEvent event) {
				KaniGameController target = Common.mGameController;
				if (target != null) {
					target.setJoystickValueNATIVE(event.getAxisValue(MotionEvent.AXIS_X),
							event.getAxisValue(MotionEvent.AXIS_Y), event.getControllerId());
				}
			}
		}, new Handler(Looper.getMainLooper()));
	}
}
