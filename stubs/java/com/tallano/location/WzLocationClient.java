// A small replacement for the location SDK's client, written for this app: fixes come from
// LocationManager updates (an error without a location permission), the city from Geocoder on a
// worker thread; callbacks on the main thread.
package com.tallano.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WzLocationClient {
    private final WzLocationClientOption option;
    private final LocationManager manager;
    private final Context context;
    private final Geocoder geocoder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService geocoding;
    private WzLocationListener listener;
    /** Bumped on every start and destroy; answers of an older session are dropped. */
    private int session;
    private boolean fixed;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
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
    };

    public WzLocationClient(Context context, WzLocationClientOption option) {
        this.option = option;
        this.context = context;
        this.geocoder = new Geocoder(context.getApplicationContext());
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts (or restarts) updates on every enabled GPS or network provider. */
    public void startLocation(WzLocationListener listener) {
        manager.removeUpdates(updates);
        this.listener = listener;
        fixed = false;
        final int s = ++session;
        List<String> providers = new ArrayList<>();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(p)) providers.add(p);
        }
        if (providers.isEmpty()) {
            fail(s, "No location provider is enabled");
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(s, "Location permission is not granted");
            return;
        }
        try {
            for (String p : providers) {
                manager.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            manager.removeUpdates(updates);
            fail(s, "Location permission is not granted");
        }
    }

    /** Stops updates and drops answers still on their way. */
    public void onDestroy() {
        manager.removeUpdates(updates);
        session++;
        listener = null;
        if (geocoding != null) {
            geocoding.shutdownNow();
            geocoding = null;
        }
    }

    private void onFix(final Location location) {
        if (option.onceLocate) {
            if (fixed) return;
            fixed = true;
            manager.removeUpdates(updates);
        }
        final int s = session;
        if (!option.needPosition) {
            deliver(s, new WzLocation(location, null));
            return;
        }
        if (geocoding == null) {
            geocoding = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "WzLocationClient-geocoder");
                t.setDaemon(true);
                return t;
            });
        }
        geocoding.execute(() -> {
            final String city = cityOf(location);
            main.post(() -> deliver(s, new WzLocation(location, city)));
        });
    }

    private String cityOf(Location location) {
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) return null;
            Address a = found.get(0);
            return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(int s, WzLocation location) {
        if (s == session && listener != null) listener.onLocationReceived(location);
    }

    private void fail(final int s, final String message) {
        main.post(() -> {
            if (s == session && listener != null) listener.onLocationError(new WzException(message));
        });
    }
}
