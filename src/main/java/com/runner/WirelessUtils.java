/*
 * For "getWifiInfo", reads the application context's WifiManager and returns a JSON string with
 * three fields: whether Wi-Fi is on, the connection's SSID, and its IPv4 address in dotted form.
 * Any other action returns null.
 */
package com.runner;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WirelessUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("getWifiInfo")) {
            WifiManager manager = (WifiManager) app.contexto.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            return new JSONObject()
                    .put("enabled", manager.isWifiEnabled())
                    .put("ssid", info.getSSID())
                    .put("ip", Formatter.formatIpAddress(info.getIpAddress()))
                    .toString();
        }
        return null;
    }
}
