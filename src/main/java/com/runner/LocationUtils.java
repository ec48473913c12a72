/*
 * Gets the device position once for the web layer and replies with latitude and longitude.
 * currentLocation checks three gates in order: location permission, GPS provider enabled, then a
 * cached fix before asking for a fresh one. When permission or settings must be requested, it
 * saves the request in shared app state so the activity can resume it or answer it when the result
 * comes back.
 */
package com.runner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationUtils {

    private final Context context;

    public LocationUtils(Context context) {
        this.context = context;
    }

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("currentLocation")) {
            currentLocation(args);
        }
        return null;
    }

    @SuppressWarnings("MissingPermission")
    private void currentLocation(JSONArray args) throws JSONException {
        final String formGuid = args.getString(0);
        final String onSuccess = args.getString(1);
        String onError = args.getString(2);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (app.checkingPermission) { // retorno da solicitação: permissão negada
                app.checkingPermission = false;
                Utils.reply(formGuid, onError, "Erro ao obter o GPS.");
                return;
            }
            // The service, action and raw arguments are saved in app.Extra so this call can be
            // replayed after the permission dialog. If the replay arrives with checkingPermission
            // true and still no permission, the branch above replies with an error instead of
            // asking again.
            app.Extra.put("service", "LocationUtils");
            app.Extra.put("action", "currentLocation");
            app.Extra.put("args", args.toString());
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Consts.PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        // The flag is cleared on success too, so a later request starts fresh.
        app.checkingPermission = false;

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The handlers are stored in the same shared fields BarcodeUtils uses, then the
            // location settings screen is opened. No reply is sent from here.
            app.FormReference = formGuid;
            app.BarcodeFuncSucess = onSuccess;
            app.BarcodeFuncError = onError;
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), app.REQUEST_CHECK_SETTINGS);
            return;
        }

        // A cached GPS fix, possibly old, answers at once. Otherwise one update is requested on
        // the main looper and the listener replies when it arrives. There is no timeout or error
        // reply on this path.
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            Utils.reply(formGuid, onSuccess, last.getLatitude(), last.getLongitude());
            return;
        }
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Utils.reply(formGuid, onSuccess, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
