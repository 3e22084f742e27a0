// Stand-in for Firebase Auth's credential: the ID token handed on by a sign-in provider.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
