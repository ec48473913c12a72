/*
 * Starts the platform speech recognizer in Brazilian Portuguese with a free-form model. The window
 * target and handlers are first stored in the shared app.Extra object, because the recognized text
 * comes back later through the activity result for the speech request code.
 */
package com.runner;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("speechToText")) {
            // Argument order: 0 window target, 1 success function, 2 its params, 3 error function,
            // 4 its params. Params are kept as raw JSON values.
            app.Extra.put("winTarget", args.getString(0));
            app.Extra.put("onSuccess", args.getString(1));
            app.Extra.put("onSuccessParams", args.get(2));
            app.Extra.put("onError", args.getString(3));
            app.Extra.put("onErrorParams", args.get(4));

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
            ((Activity) app.contexto).startActivityForResult(intent, Consts.REQ_CODE_SPEECH_INPUT);
        }
        return null;
    }
}
