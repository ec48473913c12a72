// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): with no server, it signs in the user
// that the Google ID token's claims name (sub, email, name), without checking the token's signature.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
            JSONObject claims = new JSONObject(payload);
            return Tasks.forResult(new AuthResult(new FirebaseUser(claims.getString("sub"), claims.optString("email", null), claims.optString("name", null))));
        } catch (Exception e) {
            return Tasks.forException(new Exception("Credencial do Google inválida", e));
        }
    }
}
