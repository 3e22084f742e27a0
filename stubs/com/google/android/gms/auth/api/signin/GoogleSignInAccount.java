// Stand-in for Google Sign-In's account. Its ID token carries the account's claims (email, name,
// photo) as Base64 JSON, for Firebase Auth to read back.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        try {
            JSONObject claims = new JSONObject().put("email", email).put("name", displayName)
                    .put("picture", photoUrl);
            idToken = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
