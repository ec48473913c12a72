/*
 * Fetches the Firebase instance ID token used for push messaging. It replies to the form's success
 * handler with the token, or to its error handler with the failure message.
 */
package com.runner;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONArray;
import org.json.JSONException;

public class PushPlugin {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("register")) {
            final String formGuid = args.getString(0);
            final String onSuccess = args.getString(1);
            final String onError = args.getString(2);

            // execute returns null at once, so the answer can come only through Utils.reply. The
            // activity-scoped listeners are removed if the activity stops before the task
            // finishes.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener((Activity) app.contexto, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult result) {
                            Utils.reply(formGuid, onSuccess, result.getToken());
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
