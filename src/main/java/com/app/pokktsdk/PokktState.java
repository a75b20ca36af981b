package com.app.pokktsdk;

/**
 * Runtime state of the video cache: whether a video is ready, and the lock that lets one caching
 * run go at a time.
 */
public class PokktState {

    public static volatile boolean isVideoAvailable = false;

    /** When the running caching run's lock lapses (ms); 0 when no run holds it. */
    private static long cacheTaskLockExpiry = 0;

    /**
     * Takes the lock for a caching run that should end within timeout ms. False while another
     * run holds it; a lock held past its time counts as free.
     */
    public static synchronized boolean acquireCacheTaskLock(long timeout) {
        long now = System.currentTimeMillis();
        if (cacheTaskLockExpiry != 0 && now < cacheTaskLockExpiry) {
            return false;
        }
        cacheTaskLockExpiry = now + timeout;
        return true;
    }

    public static synchronized void releaseCacheTaskLock() {
        cacheTaskLockExpiry = 0;
    }
}
