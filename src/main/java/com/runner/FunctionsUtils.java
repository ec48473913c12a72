/*
 * Calls the Firebase HTTPS callable function named in argument 3, passing the data in argument 4.
 * It replies to the form's success handler with the returned data, or to its error handler with
 * the failure message.
 */
package com.runner;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import org.json.JSONArray;
import org.json.JSONException;

public class FunctionsUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("call")) {
            final String formGuid = args.getString(0);
            final String onSuccess = args.getString(1);
            final String onError = args.getString(2);

            // A missing argument 4 sends null. The listeners are bound to the activity, so they
            // are removed if it stops before the call completes and then no reply is sent.
            FirebaseFunctions.getInstance().getHttpsCallable(args.getString(3)).call(args.opt(4))
                    .addOnSuccessListener((Activity) app.contexto, new OnSuccessListener<HttpsCallableResult>() {
                        @Override
                        public void onSuccess(HttpsCallableResult result) {
                            Utils.reply(formGuid, onSuccess, result.getData());
                        }
                    })
                    .addOnFailureListener((Activity) app.contexto, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.reply(formGuid, onError, e.getMessage());
                        }
                    });
        }
        return null;
    }
}
