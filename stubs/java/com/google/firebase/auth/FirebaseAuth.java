package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Auth (a sign-in service, not served): signs in the account that the Google
 * id token names (a JWT whose payload carries "sub", "email" and "name"), and fails for a token it
 * cannot read. The token's signature is not checked.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The task is complete on return, with no call to Firebase; the library's task completes once
     * Firebase's servers answer.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            // A token without "name" gives "" here, where the library's getDisplayName gives null.
            final FirebaseUser user = new FirebaseUser(claims.getString("sub"), claims.getString("email"), claims.optString("name"));
            currentUser = user;
            return Tasks.forResult((AuthResult) new AuthResult() {
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Unreadable id token", e));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
