/*
 * For the "navigate" action, opens a waze: URL built from the first two args as latitude and
 * longitude. If no activity resolves that URL, it opens the store page instead. Every action
 * returns null.
 */
package com.runner;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

public class WazeUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("navigate")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + args.get(0) + "," + args.get(1) + "&navigate=yes"));
            if (intent.resolveActivity(app.contexto.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            }
            app.contexto.startActivity(intent);
        }
        return null;
    }
}
