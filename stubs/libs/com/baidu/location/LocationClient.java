// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient). No positioning service is used: the
// position comes from a setting, the system properties "location.latitude" and "location.longitude" (degrees;
// default 39.9087, 116.3975), and is delivered to the registered listeners on the main thread after
// requestLocation() on a started client.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Returns 0 when a fix was scheduled, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = currentLocation();
                lastLocation = location;
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    /** The last fix delivered, or null before the first one. */
    public BDLocation getLastKnownLocation() {
        if (lastLocation == null) {
            return null;
        }
        BDLocation copy = new BDLocation();
        copy.setLatitude(lastLocation.getLatitude());
        copy.setLongitude(lastLocation.getLongitude());
        copy.setRadius(lastLocation.getRadius());
        copy.setLocType(lastLocation.getLocType());
        copy.setCoorType(lastLocation.getCoorType());
        return copy;
    }

    private BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(setting("location.latitude", 39.9087));
        location.setLongitude(setting("location.longitude", 116.3975));
        location.setRadius(30f);
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setCoorType(option.getCoorType());
        return location;
    }

    private static double setting(String key, double defaultValue) {
        String value = System.getProperty(key);
        if (value != null) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }
}
