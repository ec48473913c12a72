/*
 * Runs a pinpad payment for the amount in argument 3 and replies to handler 1 with its result, or
 * to handler 2 with any exception's message.
 */
package com.runner;

import com.pinpad.Pinpad;

import org.json.JSONArray;
import org.json.JSONException;

public class PinpadUtils {

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("pay")) {
            try {
                Utils.reply(args.getString(0), args.getString(1), Pinpad.pay(args.getDouble(3)));
            } catch (Exception e) {
                Utils.reply(args.getString(0), args.getString(2), e.getMessage());
            }
        }
        return null;
    }
}
