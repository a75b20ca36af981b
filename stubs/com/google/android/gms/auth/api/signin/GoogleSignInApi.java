/*
 * Stand-in for the Google sign-in API (com.google.android.gms.auth.api.signin), Google sign-in:
 * a silent sign-in succeeds at once for a client built with the sign-in API.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(client.hasApi(Auth.GOOGLE_SIGN_IN_API)));
    }
}
