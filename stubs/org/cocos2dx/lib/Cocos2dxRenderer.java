/*
 * Stand-in for the cocos2d-x engine's Cocos2dxRenderer: the frame rate the game asks for. Frames
 * are drawn by the native game, which isn't here; the interval is kept for it.
 */
package org.cocos2dx.lib;

public final class Cocos2dxRenderer {
    /** Nanoseconds between frames. */
    public static volatile long animationIntervalNanos = 1000000000L / 60;

    private Cocos2dxRenderer() {
    }

    public static void setTargetFPS(int fps) {
        if (fps > 0) {
            animationIntervalNanos = 1000000000L / fps;
        }
    }
}
