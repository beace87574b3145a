package com.telretor.foxinteraction.system.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

public class GPSUtils implements LocationListener {

    public interface Listener {
        void onLocationChanged(Location location);
    }

    /**
     * GPS is read first. A fix from the network provider replaces the kept one only if it is
     * newer.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Listener listener;
    private final LocationManager locationManager;
    private Location location;

    public GPSUtils(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens to the GPS and network providers on the main looper. The newest last known fix, if
     * any, is reported at once. Without the location permission nothing is requested.
     */
    @SuppressLint("MissingPermission")
    public void start(long minTimeMs, float minDistanceM) {
        if (locationManager == null)
            return;

        for (String provider : PROVIDERS) {
            try {
                // Providers the device lacks are skipped, so requestLocationUpdates is only given
                // names that exist.
                if (!locationManager.getAllProviders().contains(provider))
                    continue;

                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time across both providers.
                if (last != null && (location == null || last.getTime() > location.getTime()))
                    location = last;

                // Updates arrive on the main thread whatever thread called start.
                locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // A missing permission or a provider error skips only that provider; the loop goes
                // on.
                e.printStackTrace();
            }
        }

        // The kept fix may come from an earlier start or update, not only from this call.
        if (location != null)
            listener.onLocationChanged(location);
    }

    /**
     * Stops the updates that start asked for; the latest fix is kept.
     */
    public void stop() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * The latest fix, or null before the first one.
     */
    public Location getLocation() {
        return location;
    }

    public boolean isProviderEnabled() {
        // Only GPS counts, so with network location alone this is false.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings.
     */
    public void requestProviderEnable() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // A context that is not an Activity can only start an activity in a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the callback, so getLocation inside the listener already returns this fix.
        this.location = location;
        listener.onLocationChanged(location);
    }

    // Abstract before API 29, so they are implemented for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
