/*
 * Stand-in for the MOGA controller SDK's MotionEvent: the position of a controller's sticks. Axis
 * numbers are Android's (android.view.MotionEvent).
 */
package com.bda.controller;

public class MotionEvent {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;

    private final int controllerId;
    private final float[] axes;

    /** axes[n] is the value of axis n. */
    public MotionEvent(int controllerId, float... axes) {
        this.controllerId = controllerId;
        this.axes = axes.clone();
    }

    public int getControllerId() {
        return controllerId;
    }

    public float getAxisValue(int axis) {
        return axis < axes.length ? axes[axis] : 0f;
    }
}
