/*
 * Wraps a Printer that can be built only when the device model is A920, and otherwise throws. The
 * print action sends argument 0 to the printer and returns its result as a string; any other
 * action returns null.
 */
package com.runner;

import android.os.Build;

import com.a920.Printer;

import org.json.JSONArray;
import org.json.JSONException;

public class A920Utils {

    private final Printer printer;

    public A920Utils() throws Exception {
        if (!"A920".equals(Build.MODEL)) {
            throw new Exception("Dispositivo não suportado");
        }
        printer = new Printer();
    }

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("print")) {
            return String.valueOf(printer.print(args.getString(0)));
        }
        return null;
    }
}
