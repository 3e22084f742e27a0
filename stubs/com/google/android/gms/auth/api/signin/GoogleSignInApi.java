// Stand-in for Google Sign-In's API. The sign-in screen is Google's and is not rebuilt: the intent
// it returns carries the chosen account as the extras "email" and "idToken" (the token Google
// issued for it, Base64 JSON with the claims "email", "name" and "picture").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("idToken")));
    }
}
