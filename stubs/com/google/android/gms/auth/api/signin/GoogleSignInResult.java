/*
 * Stand-in for a Google sign-in result (com.google.android.gms.auth.api.signin).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    final boolean success;

    public GoogleSignInResult(boolean success) {
        this.success = success;
    }
}
