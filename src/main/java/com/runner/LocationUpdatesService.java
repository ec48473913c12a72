/*
 * Bound service that, when asked, registers for GPS updates delivered through the app's
 * PendingIntent. Clients bind, call getService on the LocalBinder, then call
 * requestLocationUpdates. Without fine location permission it only asks the activity for that
 * permission and returns, so the call must be repeated after permission is granted.
 */
package com.runner;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Serviço de GPS em segundo plano: as posições vão para o UtilsBroadcastReceiver. */
public class LocationUpdatesService extends Service {

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) app.contexto, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Consts.PERMISSIONS_REQUEST_LOCATION_FOR_SERVICE);
            return;
        }
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, app.getPendingIntent());
    }
}
