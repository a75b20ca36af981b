/*
 * Stand-in for the MOGA controller SDK's Controller: the connection to a MOGA controller. The
 * controller itself is a device that can't be had here; sendKeyEvent and sendMotionEvent play its
 * part, and reach the listener on its handler while the game is resumed.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
    private ControllerListener listener;
    private Handler handler;
    private boolean initialized;
    private boolean paused;

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    /** Binds the controller service; true when it is there. */
    public boolean init() {
        initialized = true;
        return true;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void exit() {
        initialized = false;
        listener = null;
    }

    /** What the controller sends when a button goes down or up. */
    public void sendKeyEvent(final KeyEvent event) {
        final ControllerListener l = listener;
        if (initialized && !paused && l != null) {
            handler.post(() -> l.onKeyEvent(event));
        }
    }

    /** What the controller sends when a stick moves. */
    public void sendMotionEvent(final MotionEvent event) {
        final ControllerListener l = listener;
        if (initialized && !paused && l != null) {
            handler.post(() -> l.onMotionEvent(event));
        }
    }
}
