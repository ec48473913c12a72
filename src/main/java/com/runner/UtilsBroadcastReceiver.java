/*
 * Handles two broadcasts whose actions are prefixed with the package name. Location updates run
 * the stored gpsFlow with latitude and longitude. The notification's close action removes the
 * notification, stops CloseNotification and ends the app.
 */
package com.runner;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Arrays;

import org.json.JSONArray;

public class UtilsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into "null", so an intent without an action matches
        // neither branch instead of throwing.
        String action = String.valueOf(intent.getAction());
        if (action.equals(context.getPackageName() + Consts.ACTION_LOCATION_UPDATES)) {
            Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location != null) {
                Utils.executeFlow("gpsFlow", new JSONArray(Arrays.asList(location.getLatitude(), location.getLongitude())));
            }
        } else if (action.equals(context.getPackageName() + Consts.ACTION_CLOSE_NOTIFICATION)) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(123456);
            context.stopService(new Intent(context, CloseNotification.class));
            new Utils().systemExit();
        }
    }
}
