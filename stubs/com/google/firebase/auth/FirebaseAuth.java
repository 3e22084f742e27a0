// Stand-in for Firebase Auth (the sign-in service is not rebuilt): signs in the account whose
// claims the credential's ID token carries, for the life of the process, under the uid given to
// that email at its first sign-in. A credential without a readable token fails.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> uids = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken,
                    Base64.URL_SAFE), StandardCharsets.UTF_8));
            String photo = claims.optString("picture", null);
            String email = claims.getString("email");
            if (!uids.containsKey(email)) {
                uids.put(email, UUID.randomUUID().toString().replace("-", ""));
            }
            // Set before returning, so getCurrentUser is already non-null; the real sign-in
            // completes asynchronously.
            currentUser = new FirebaseUser(uids.get(email), email, claims.optString("name", null),
                    photo == null ? null : Uri.parse(photo));
            return new Task<>(null);
        } catch (Exception e) {
            return new Task<>(e);
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
