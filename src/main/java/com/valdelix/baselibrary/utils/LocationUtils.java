/*
 * Wraps the system LocationManager for one-off and continuous position reads. Both kinds of read
 * need either the fine or the coarse location permission. Without one, or without a
 * LocationManager, getLastKnownLocation returns null and setLocationListener does nothing. Only
 * the application context is kept, so no Activity is held. Updates continue until the same
 * listener is passed to removeLocationListener.
 */
package com.valdelix.baselibrary.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The phone's position from the GPS and the network providers. Nothing is asked for without the location
 * permission (the start screen requests it).
 */
public class LocationUtils {
    /**
     * Updates arrive at most about once a second and need no minimum movement.
     */
    private static final long MIN_TIME = 1000L;
    private static final float MIN_DISTANCE = 0f;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;

    public LocationUtils(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        // Either permission on its own is enough to pass.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The newest of the providers' last fixes, or null. */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        if (locationManager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, and this can include providers other
        // than GPS and network.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The fix with the newest time wins; for example, a network fix from ten seconds ago
            // beats a GPS fix from a minute ago. On equal times, the fix found first is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Fixes from the GPS and the network providers go to the listener on the main thread. */
    @SuppressLint("MissingPermission")
    public void setLocationListener(LocationListener listener) {
        if (locationManager == null || !hasPermission()) {
            return;
        }
        for (String provider : PROVIDERS) {
            // Providers the device lacks are skipped, because requesting updates from a provider
            // that does not exist throws an exception.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationListener(LocationListener listener) {
        if (locationManager != null) {
            // Unregisters the listener from every provider it was added to; no permission check is
            // made here.
            locationManager.removeUpdates(listener);
        }
    }
}
