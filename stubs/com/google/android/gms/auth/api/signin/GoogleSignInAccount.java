// Stand-in for Google Sign-In's account: the signed-in address and the ID token issued for it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    /**
     * Gives the email here; the library's getId returns the account's unique ID.
     */
    public String getId() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
