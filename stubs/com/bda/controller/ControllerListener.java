/*
 * Stand-in for the MOGA controller SDK's ControllerListener.
 */
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);
}
