/*
 * Stand-in for the Facebook 4.x access token (com.facebook.AccessToken), Facebook sign-in: the
 * current token of the signed-in user, null while nobody has signed in (nothing in this project
 * signs in through the 4.x API).
 */
package com.facebook;

public final class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
