/*
 * Logs a Firebase Analytics event named in argument 0, with parameters copied from the optional
 * JSON object in argument 1.
 */
package com.runner;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("logEvent")) {
            Bundle params = new Bundle();
            JSONObject values = args.optJSONObject(1);
            for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                Object value = values.get(key);
                // Numbers become double parameters and anything else becomes its string form. For
                // example, {"qty": 2, "ok": true} gives qty 2.0 and ok "true".
                if (value instanceof Number) {
                    params.putDouble(key, ((Number) value).doubleValue());
                } else {
                    params.putString(key, String.valueOf(value));
                }
            }
            FirebaseAnalytics.getInstance(app.contexto).logEvent(args.getString(0), params);
        }
        return null;
    }
}
