/*
 * Launches an external scanner through the SCAN intent action. The form GUID and the success and
 * error handler names are first stored in shared app fields for the result handler to read.
 * Argument 0 goes into both FormReference and BarcodeFormGUID.
 */
package com.runner;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class BarcodeUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("scan")) {
            app.FormReference = args.getString(0);
            app.BarcodeFuncSucess = args.getString(1);
            app.BarcodeFuncError = args.getString(2);
            app.BarcodeFormGUID = args.getString(0);
            ((Activity) app.contexto).startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), Consts.BARCODE);
        }
        return null;
    }
}
