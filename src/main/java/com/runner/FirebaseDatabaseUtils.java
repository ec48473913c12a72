/*
 * Reads and writes Firebase Realtime Database values by path for the web layer. setValue writes
 * argument 1 at the path in argument 0 and reports nothing back. getValue reads the value at the
 * path in argument 3 once and replies to the form's handler.
 */
package com.runner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONException;

public class FirebaseDatabaseUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("setValue")) {
            FirebaseDatabase.getInstance().getReference(args.getString(0)).setValue(args.get(1));
        } else if (action.equals("getValue")) {
            final String formGuid = args.getString(0);
            final String onSuccess = args.getString(1);
            final String onError = args.getString(2);

            FirebaseDatabase.getInstance().getReference(args.getString(3)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // reply wraps the snapshot value with JSONObject.wrap, so maps and lists reach
                    // the web layer as JSON objects and arrays.
                    Utils.reply(formGuid, onSuccess, snapshot.getValue());
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Utils.reply(formGuid, onError, error.getMessage());
                }
            });
        }
        return null;
    }
}
