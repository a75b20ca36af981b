/*
 * Stand-in for the Facebook SDK 3.x Session: the user logs in, and grants the permissions asked
 * for, while the device is online; the access token is made at login. State changes reach the
 * callbacks later on the main thread.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.StandIn;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session active;

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    Activity activity;

    public static synchronized Session getActiveSession() {
        return active;
    }

    /** Makes the active session and logs in with the read permissions. */
    public static Session openActiveSession(final Activity activity, boolean allowLoginUI, final List<String> permissions,
            StatusCallback callback) {
        final Session session = new Session();
        session.activity = activity;
        synchronized (Session.class) {
            active = session;
        }
        session.addCallback(callback);
        session.change(SessionState.OPENING, null);
        StandIn.post(() -> {
            if (session.getState() != SessionState.OPENING) {
                return;
            }
            if (StandIn.online(activity)) {
                // The token is a random UUID made with no login screen, and allowLoginUI is
                // ignored, so the stub always tries to log in. The SDK, without login UI, opens
                // only a session whose token was cached.
                session.accessToken = UUID.randomUUID().toString();
                session.permissions.addAll(permissions);
                session.change(SessionState.OPENED, null);
            } else {
                session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookLoginError("No network connection"));
            }
        });
        return session;
    }

    /** Adds a callback once; adding the same one again changes nothing. */
    public synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Package-private here, while the SDK's removeCallback is public.
     */
    synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<>(permissions));
    }

    /**
     * Every permission asked for is granted with no screen, network check or user choice. The SDK
     * shows a dialog in which the user can decline.
     */
    public void requestNewPublishPermissions(final NewPermissionsRequest request) {
        StandIn.post(() -> {
            if (!isOpened()) {
                return;
            }
            synchronized (this) {
                for (String p : request.permissions) {
                    if (!permissions.contains(p)) {
                        permissions.add(p);
                    }
                }
            }
            change(SessionState.OPENED_TOKEN_UPDATED, null);
            if (request.callback != null) {
                request.callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    /** Closes an open or opening session; a closed one stays as it is. */
    public void closeAndClearTokenInformation() {
        synchronized (this) {
            if (state.isClosed()) {
                return;
            }
            accessToken = null;
            permissions.clear();
        }
        change(SessionState.CLOSED, null);
    }

    private void change(SessionState newState, Exception error) {
        List<StatusCallback> targets;
        synchronized (this) {
            state = newState;
            targets = new ArrayList<>(callbacks);
        }
        StandIn.post(() -> {
            for (StatusCallback c : targets) {
                c.call(this, newState, error);
            }
        });
    }

    @Override
    public synchronized String toString() {
        return "Session{state=" + state + ", permissions=" + permissions + "}";
    }

    /** Why a login failed. */
    static class FacebookLoginError extends Exception {
        FacebookLoginError(String message) {
            super(message);
        }
    }
}
