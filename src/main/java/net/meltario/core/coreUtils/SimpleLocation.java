/*
 * Keeps the latest position reported by one LocationManager provider, which is chosen once at
 * construction. beginUpdates registers a listener on the main looper that overwrites the stored
 * position with each fix, and endUpdates removes it. The latitude and longitude getters read
 * through getPosition, which uses the provider's last known location while no fix has arrived,
 * unless a fresh fix was demanded.
 */
package net.meltario.core.coreUtils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

/**
 * Tracks the device position through Android's LocationManager. Until a fix arrives, the last
 * known position of the provider is used unless a new location is required; with none at all,
 * latitude and longitude read 0.
 */
public class SimpleLocation {

    private final LocationManager locationManager;
    private final String provider;
    private final long interval;
    private final boolean requireNewLocation;
    private Location position;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            position = location;
        }
    };

    public SimpleLocation(Context context, boolean requireFine, boolean passive, long interval, boolean requireNewLocation) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Passive wins over requireFine: with passive true the passive provider is used whatever
        // requireFine says; otherwise fine means GPS and coarse means network.
        this.provider = passive ? LocationManager.PASSIVE_PROVIDER
                : requireFine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        this.interval = interval;
        this.requireNewLocation = requireNewLocation;
    }

    public boolean hasLocationEnabled() {
        try {
            // A null manager, or any exception from the check such as one for an unknown provider,
            // reads as disabled.
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void beginUpdates() {
        try {
            // interval is the minimum time between updates in milliseconds, and a minimum distance
            // of 0 means no movement is needed. A missing permission or unknown provider is logged
            // rather than thrown, and the stored position stays as it was.
            locationManager.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            CoreErrorLogger.getInstance().logError("Location updates unavailable", e);
        }
    }

    public void endUpdates() {
        locationManager.removeUpdates(listener);
    }

    public double getLatitude() {
        Location location = getPosition();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getPosition();
        return location == null ? 0 : location.getLongitude();
    }

    private Location getPosition() {
        if (position == null && !requireNewLocation) {
            try {
                return locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                return null;
            }
        }
        return position;
    }
}
