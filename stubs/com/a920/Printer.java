// Stand-in for the A920 terminal's printer (a device, not rebuilt here): it logs the text and answers status 0 (ready).
package com.a920;

import android.util.Log;

public class Printer {

    public int print(String text) {
        Log.i("A920", text);
        return 0;
    }
}
