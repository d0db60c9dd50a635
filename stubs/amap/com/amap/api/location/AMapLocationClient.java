// Stand-in for the AMap location SDK (a device and a keyed positioning service that can't run on a
// JVM): only the members that the app calls. It asks Android's LocationManager for GPS and network
// updates at the option's interval and hands each fix to the listener; a provider that is switched
// off while it listens comes as an error fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener forwarder = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onProviderDisabled(String provider) {
            AMapLocation error = new AMapLocation(new Location(provider));
            error.errorCode = 1;
            error.errorInfo = String.format("%s定位已关闭", provider);
            deliver(error);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Each provider reports on its own, so the listener may get both a GPS fix and a network
        // fix in one interval, whereas AMap's client delivers one fix per interval.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locationManager.requestLocationUpdates(provider, option.interval, 0, forwarder, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(forwarder);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
