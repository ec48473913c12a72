/*
 * Checks LocationUtils.currentLocation for a known position, a denied permission and GPS switched
 * off. It also checks that the background location service hands each update to the flow stored
 * under gpsFlow. The gps helper switches the GPS provider on the LocationManager of whichever
 * context it is given, the activity or the service.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

public class LocationTest extends AppTest {

    /**
     * Form, success flow and error flow, in the order currentLocation takes them.
     */
    private static final String CALL = "[\"form\", \"ok\", \"erro\"]";

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private ShadowLocationManager gps(Context context, boolean enabled) {
        ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return manager;
    }

    @Test
    public void currentLocationReturnsTheLastKnownPosition() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(activity, true).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-8.05, -34.9));
        exec("LocationUtils", "currentLocation", CALL);
        assertAnswer("form", "ok", "[-8.05, -34.9]");
    }

    @Test
    public void deniedPermissionRunsTheErrorFlow() throws Exception {
        exec("LocationUtils", "currentLocation", CALL);
        assertEquals(Consts.PERMISSIONS_REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The denial is delivered through the permission callback, after the request the app made
        // with PERMISSIONS_REQUEST_LOCATION.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertAnswer("form", "erro", "[\"Erro ao obter o GPS.\"]");
    }

    @Test
    public void gpsOffOpensTheSettingsAndCancelAnswersMinus303() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(activity, false);
        exec("LocationUtils", "currentLocation", CALL);
        // With GPS off, the app opens the location settings screen for a result; cancelling there
        // answers the error flow with "-303".
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertAnswer("form", "erro", "[\"-303\"]");
    }

    @Test
    public void backgroundServiceHandsEachUpdateToTheGpsFlow() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        exec("Utils", "setpreferences", "[\"gpsFlow\", \"rastreio\"]");
        app.properties.setProperty("ServicoGPS", "true");
        // This run needs three things: the ServicoGPS property, the private isGPSServiceEnabled
        // field and a bindable service. Binding to LocationUpdatesService hands back this
        // instance's binder.
        ReflectionHelpers.setField(activity, "isGPSServiceEnabled", true);
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, LocationUpdatesService.class), service.onBind(null));
        // The activity is cycled through stop and restart before any update is simulated.
        controller.pause().stop().restart().resume();
        idle();

        // The update is simulated on the service's own LocationManager and reaches rastreio as
        // [latitude, longitude].
        gps(service, true).simulateLocation(location(-8.05, -34.9));
        idle();
        assertEquals("javascript:top.ebfFlowExecute(\"rastreio\", [-8.05,-34.9])", lastCall());
    }
}
