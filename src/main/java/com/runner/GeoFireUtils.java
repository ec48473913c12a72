/*
 * Stores and searches point locations under the geofire node of the Firebase database. setLocation
 * saves a key's latitude and longitude. queryAtLocation collects the keys inside a circle and
 * replies once with that list. Each call builds a fresh GeoFire over the same reference.
 */
package com.runner;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GeoFireUtils {

    private static GeoFire geoFire() {
        return new GeoFire(FirebaseDatabase.getInstance().getReference("geofire"));
    }

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("setLocation")) {
            // Arguments are key, latitude and longitude. The completion listener does nothing with
            // the result or any error.
            geoFire().setLocation(args.getString(0), new GeoLocation(args.getDouble(1), args.getDouble(2)), new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if (action.equals("queryAtLocation")) {
            final String formGuid = args.getString(0);
            final String onSuccess = args.getString(1);
            final String onError = args.getString(2);
            // Arguments 3 to 5 are the centre latitude, the centre longitude and the radius, which
            // GeoFire measures in kilometres.
            final List<String> keys = new ArrayList<>();
            final GeoQuery query = geoFire().queryAtLocation(new GeoLocation(args.getDouble(3), args.getDouble(4)), args.getDouble(5));

            query.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation location) {
                    keys.add(key);
                }

                @Override
                public void onKeyExited(String key) {
                    // Keeps the list to keys that are still inside the circle when the reply is
                    // sent.
                    keys.remove(key);
                }

                @Override
                public void onKeyMoved(String key, GeoLocation location) {
                }

                @Override
                public void onGeoQueryReady() {
                    // Ready fires after the initial matches have been delivered. Removing the
                    // listeners first makes this a one-shot query that replies once.
                    query.removeAllListeners();
                    Utils.reply(formGuid, onSuccess, keys);
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {
                    query.removeAllListeners();
                    Utils.reply(formGuid, onError, error.getMessage());
                }
            });
        }
        return null;
    }
}
