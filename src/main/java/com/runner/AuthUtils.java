/*
 * Signs the user in with Google and exchanges that account for a Firebase credential. It replies
 * to the web form with uid, email and display name, or with an error message. execute stores the
 * form GUID and callback names in static fields and launches the sign-in activity.
 * firebaseAuthWithGoogle must be called afterwards with the account taken from that activity's
 * result, and it reads those same fields. A second sign-in started before the first finishes
 * overwrites the stored callbacks.
 */
package com.runner;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthUtils {

    /**
     * These are static because the sign-in result arrives through a separate static entry point,
     * not through this instance.
     */
    private static String formGuid;
    private static String onSuccess;
    private static String onError;

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("signInWithGoogle")) {
            formGuid = args.getString(0);
            onSuccess = args.getString(1);
            onError = args.getString(2);

            // The ID token is requested for the web client ID read from the app's string
            // resources, which Firebase needs in order to accept the Google token.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(app.contexto.getString(app.getResource("string", "default_web_client_id")))
                    .requestEmail()
                    .build();
            ((Activity) app.contexto).startActivityForResult(GoogleSignIn.getClient(app.contexto, options).getSignInIntent(), 9001);
        }
        return null;
    }

    public static void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // A null account gets a fixed error reply without contacting Firebase.
        if (account == null) {
            Utils.reply(formGuid, onError, "Erro ao autenticar com o Google");
            return;
        }
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener((Activity) app.contexto, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            Utils.reply(formGuid, onSuccess, user.getUid(), user.getEmail(), user.getDisplayName());
                        } else {
                            Utils.reply(formGuid, onError, task.getException().getMessage());
                        }
                    }
                });
    }
}
