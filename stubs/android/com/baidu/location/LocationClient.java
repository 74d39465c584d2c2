/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the
 * members the app calls. It reports what Android itself gives: the newest last known location of
 * the enabled providers, else a single update, and the address android.location.Geocoder finds
 * for it (null when there is none).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Like the real client with a scan span of 0, each start reports once to the listener, on the main
 * thread; without a fix within LOCATE_TIMEOUT_MS (or without the location permission) it reports a
 * location with no address. stop drops a report still pending.
 */
public class LocationClient {
    private static final long LOCATE_TIMEOUT_MS = 10000;

    private final Context context;
    private LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BDAbstractLocationListener locationListener;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mainHandler.removeCallbacks(locateTimeout);
            report(location);
        }
    };

    private final Runnable locateTimeout = () -> {
        locationManager.removeUpdates(singleUpdateListener);
        report(null);
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.locationListener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        try {
            Location lastKnown = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            if (lastKnown != null) {
                report(lastKnown);
                return;
            }
            String provider = option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestSingleUpdate(provider, singleUpdateListener, Looper.getMainLooper());
            mainHandler.postDelayed(locateTimeout, LOCATE_TIMEOUT_MS);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no such provider on this device.
            report(null);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locateTimeout);
        locationManager.removeUpdates(singleUpdateListener);
    }

    /**
     * Geocoding blocks, so the address is looked up on its own thread.
     */
    private void report(Location location) {
        new Thread(() -> {
            String addrStr = null;
            if (location != null && option.isNeedAddress && Geocoder.isPresent()) {
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        addrStr = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    addrStr = null;
                }
            }
            BDLocation bdLocation = new BDLocation(addrStr);
            mainHandler.post(() -> {
                if (started && locationListener != null) {
                    locationListener.onReceiveLocation(bdLocation);
                }
            });
        }, "location").start();
    }
}
