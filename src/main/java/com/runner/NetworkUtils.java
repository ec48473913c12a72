/*
 * Reports to the web layer, as "true" or "false", whether an active network exists and is
 * connected. Unknown actions return null.
 */
package com.runner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;

public class NetworkUtils {

    public String execute(String action, JSONArray args) {
        if (action.equals("isConnected")) {
            NetworkInfo info = ((ConnectivityManager) app.contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return String.valueOf(info != null && info.isConnected());
        }
        return null;
    }
}
