/*
 * Starts fingerprint authentication and reports each outcome to the web form's success or error
 * handler.
 */
package com.runner;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import org.json.JSONArray;
import org.json.JSONException;

public class FingerprintUtils {

    /**
     * The manager is fetched when the object is created, so app.contexto must already be set by
     * then.
     */
    private final FingerprintManager manager = app.contexto.getSystemService(FingerprintManager.class);

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("authenticate")) {
            final String formGuid = args.getString(0);
            final String onSuccess = args.getString(1);
            final String onError = args.getString(2);

            // Called with no crypto object, flags 0 and a null handler. The cancellation signal is
            // not kept.
            manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    Utils.reply(formGuid, onSuccess);
                }

                @Override
                public void onAuthenticationFailed() {
                    Utils.reply(formGuid, onError, "Digital não reconhecida");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    Utils.reply(formGuid, onError, String.valueOf(errString));
                }
            }, null);
        }
        return null;
    }
}
