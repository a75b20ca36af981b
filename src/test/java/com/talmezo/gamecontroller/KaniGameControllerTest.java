/*
 * Robolectric tests that send gamepad keys, joystick moves and MOGA events into the game activity
 * and compare the exact list of native calls KaniGameController makes, in order. setUp turns the
 * controller on, starts the activity, registers pad 7 with a flat zone of 0.1 on X and Y, and
 * clears the recorded calls. tearDown resets the static Common fields those tests share, so a
 * later test does not start with a live controller.
 */
package com.talmezo.gamecontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talmezo.common.Common;
import com.talmezo.example.HostExample;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class KaniGameControllerTest {
    /**
     * Key events pass this as their source and pads are built with it, so both count as gamepad
     * and joystick input.
     */
    static final int PAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
    HostExample.GameActivity activity;
    InputManager inputManager;
    InputDevice pad;

    @Before
    public void setUp() throws Exception {
        Common.GAMECONTROLLER_ENABLED = true;
        activity = HostExample.startGame().get();
        inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        // The arguments after the source are min -1, max 1, flat 0.1, fuzz 0 and resolution 0; the
        // flat is the dead zone the tests check, where 0.05 comes back as 0.0.
        pad = new InputDevice.Builder().setId(7).setName("pad").setSources(PAD)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
        shadowOf(inputManager).addInputDevice(pad);
        // Starting the game may already make native calls; clearing here leaves only the test's
        // own calls in the list.
        NativeGame.calls.clear();
    }

    @After
    public void tearDown() {
        Common.GAMECONTROLLER_ENABLED = false;
        Common.mGameController = null;
    }

    /** The pad's stick at (x, y), as the activity receives it. */
    void moveStick(float x, float y) {
        moveStick(pad, x, y);
    }

    void moveStick(InputDevice pad, float x, float y) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        // One pointer carries both axes; the device id and the joystick source must match the pad
        // so the event counts as that pad's stick.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Ties the event to this InputDevice object, so the controller reads this pad's motion
        // ranges and not the first pad's.
        shadowOf(event).setDevice(pad);
        activity.dispatchGenericMotionEvent(event);
    }

    @Test
    public void gamepadAndMogaInputReachNative() {
        // KEYCODE_BUTTON_A is 96 and the device id is 7, which gives setKeyDownNATIVE(96, 7) in
        // the expected list.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, PAD));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, PAD));
        moveStick(0.5f, 0.05f); // y inside the flat zone
        KaniGameController.mMogaController.sendKeyEvent(new com.bda.controller.KeyEvent(1, KeyEvent.KEYCODE_BUTTON_B,
                com.bda.controller.KeyEvent.ACTION_DOWN));
        KaniGameController.mMogaController.sendMotionEvent(new com.bda.controller.MotionEvent(1, 0.25f, -1f));
        HostExample.settle(50);
        // MOGA calls carry controller id 1 rather than an input device id, and BUTTON_B shows up
        // as 97.
        assertEquals(Arrays.asList("KaniGameController.setKeyDownNATIVE(96, 7)", "KaniGameController.setKeyUpNATIVE(96, 7)",
                "KaniGameController.setJoystickValueNATIVE(0.5, 0.0, 7)", "KaniGameController.setKeyDownNATIVE(97, 1)",
                "KaniGameController.setJoystickValueNATIVE(0.25, -1.0, 1)"), NativeGame.calls);
    }

    @Test
    public void aSecondPadUsesItsOwnDeadZone() {
        // This pad 7 call is calls[0], so the second pad's call is calls[1].
        moveStick(0.5f, 0.5f);
        InputDevice second = new InputDevice.Builder().setId(8).setName("pad2").setSources(PAD)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.4f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.4f, 0, 0).build();
        shadowOf(inputManager).addInputDevice(second);
        // With pad 8's flat of 0.4, x 0.3 is zeroed and y 0.6 is kept; under pad 7's flat of 0.1,
        // x 0.3 would pass.
        moveStick(second, 0.3f, 0.6f); // x inside this pad's flat zone, not the first one's
        assertEquals("KaniGameController.setJoystickValueNATIVE(0.0, 0.6, 8)", NativeGame.calls.get(1));
    }

    @Test
    public void removedDeviceZeroesItsStick() throws Exception {
        moveStick(1f, -1f);
        // The platform's notice that only device 1 is left (it never reports its first device removed).
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(1).setName("keys").build());
        Method changed = InputManagerGlobal.class.getDeclaredMethod("onInputDevicesChanged", int[].class);
        changed.setAccessible(true);
        // The private method takes pairs of device id and generation; {1, 0} lists only device 1,
        // so pad 7 counts as removed and its stick should drop to (0, 0).
        changed.invoke(InputManagerGlobal.getInstance(), new int[] {1, 0});
        HostExample.settle(50);
        assertEquals(Arrays.asList("KaniGameController.setJoystickValueNATIVE(1.0, -1.0, 7)",
                "KaniGameController.setJoystickValueNATIVE(0.0, 0.0, 7)"), NativeGame.calls);
    }
}
