/*
 * Stand-in for Google Play services' fused location provider: it hands on to Android's
 * LocationManager, the GPS provider first, then the network provider. Updates for a high-accuracy
 * request come from both providers, otherwise from the network provider; they arrive on the main
 * thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The last known fix of the GPS provider, else of the network provider, else null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = connectedLocationManager(client);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Replaces any earlier request of the same listener.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        LocationManager manager = connectedLocationManager(client);
        removeLocationUpdates(client, listener);

        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        long minTime = Math.min(request.getInterval(), request.getFastestInterval());
        for (String provider : PROVIDERS) {
            boolean wanted = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    || provider.equals(LocationManager.NETWORK_PROVIDER);
            if (wanted && manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, minTime, 0, forward, Looper.getMainLooper());
            }
        }
        listeners.put(listener, forward);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    private static LocationManager connectedLocationManager(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected, or was built without LocationServices.API");
        }
        return locationManager(client);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
