/*
 * Stand-in for the MOGA controller SDK's KeyEvent: a button of a controller going down or up. Key
 * codes are Android's (android.view.KeyEvent).
 */
package com.bda.controller;

public class KeyEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    private final int controllerId;
    private final int keyCode;
    private final int action;

    public KeyEvent(int controllerId, int keyCode, int action) {
        this.controllerId = controllerId;
        this.keyCode = keyCode;
        this.action = action;
    }

    public int getControllerId() {
        return controllerId;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }
}
