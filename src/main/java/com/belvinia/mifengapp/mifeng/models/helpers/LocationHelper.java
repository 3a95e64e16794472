/*
 * Wraps a Baidu LocationClient to fetch device positions on demand and pass them to a one-shot
 * callback. Each public request builds the client through initLocation if it is missing, then
 * either reuses the last known fix or starts the client and asks for a new one. The shared
 * listener checks each result, records whether it was valid in public preferences, notifies and
 * clears the pending OnReceiveLocation, then stops the client, so every request yields a single
 * fix. stopLocation tears the client down and the next request rebuilds it.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationHelper {
    private static final Logger logger = LoggerFactory.getLogger(LocationHelper.class);

    private Application application;
    private BDLocationListener locationListener;
    private PreferencesHelper preferenceHelper;
    /**
     * Pending one-shot callback. It is cleared after the first result the Baidu listener delivers,
     * and replaced by each request that passes a new one.
     */
    private OnReceiveLocation onReceiveLocationListener;
    private static final long SCAN_SPAN = 15 * 60 * 1000;

    /**
     * Null until the first request and again after stopLocation. getLocation needs it set, while
     * the request methods create it on demand.
     */
    public LocationClient locationClient;

    /**
     * Captures the application and the preferences helper once; the client itself is created later
     * by initLocation.
     */
    public LocationHelper() {
        application = MainApplication.getInstance();
        preferenceHelper = AppFacade.instance().getPreferencesHelper();
    }

    /**
     * Without force, a valid last known fix satisfies the call and nothing is started; only an
     * invalid or missing fix triggers a live request. Any listener still pending from an earlier
     * call receives the result of a request made here.
     */
    public void requestLocation(boolean isForceRequest) {
        if (locationClient == null) {
            initLocation();
        }
        if (isForceRequest) {
            requestLocation();
        } else {
            BDLocation location = locationClient.getLastKnownLocation();
            if (!isLocationValid(location)) {
                requestLocation();
            }
        }
    }

    /**
     * Always makes a live request. The listener is stored before the request so the Baidu callback
     * can find it.
     */
    public void requestLocation(OnReceiveLocation onReceiveLocationListener) {
        this.onReceiveLocationListener = onReceiveLocationListener;

        if (locationClient == null) {
            initLocation();
        }
        requestLocation();
    }

    /**
     * A valid cached fix goes to the listener at once and the listener is cleared. The live
     * request issued afterward then only updates the saved validation flag.
     */
    public void requestLastLocation(OnReceiveLocation onReceiveLocationListener) {
        this.onReceiveLocationListener = onReceiveLocationListener;

        if (locationClient == null) {
            initLocation();
        }
        BDLocation location = locationClient.getLastKnownLocation();
        if (!isLocationValid(location)) {
            requestLocation();
        } else {
            this.onReceiveLocationListener.onReceiveLocation(location);
            this.onReceiveLocationListener = null;
        }
        requestLocation();
    }

    public String getCoordType() {
        return "WGS84LL";
    }

    public BDLocation getLocation() {
        if (locationClient == null) {
            logger.error("locationClient is null! " +
                            "Did you tune on the \"Do not keep activities\" option in Developer options panel?");
            return null;
        }
        BDLocation location = locationClient.getLastKnownLocation();
        if (isLocationValid(location)) {
            // The stored fix is treated as GCJ-02 and converted to WGS-84. The converted latitude
            // and longitude overwrite the fields of the returned object.
            WgsGcjConverter.SimpleCoodinates coodinates = WgsGcjConverter.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
            location.setLatitude(coodinates.getLatitude());
            location.setLongitude(coodinates.getLongitude());
            return location;
        } else {
            return null;
        }
    }

    public void stopLocation() {
        if (null != locationClient) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            // Unregistering and nulling the client makes the next request call initLocation again,
            // with a new client and a new listener.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }
    }

    /**
     * Precondition: locationClient is non-null. The listener stops the client after each result,
     * so the client must be started again before every request.
     */
    private void requestLocation() {
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        locationClient.requestLocation();
    }

    /**
     * A null location counts as invalid. So does a type code of 0, 62, 63, 67, 162 to 167, or
     * anything from 501 to 700. Every other code counts as a usable fix.
     */
    private boolean isLocationValid(BDLocation location) {
        if (location != null) {
            int errCode = location.getLocType();
            // location types that report a failed request
            if (errCode == 0 ||
                    errCode == 62 ||
                    errCode == 63 ||
                    errCode == 67 ||
                    (errCode >= 162 && errCode <= 167) ||
                    errCode == 502 ||
                    errCode == 505 ||
                    errCode == 601 ||
                    errCode == 602 ||
                    (errCode >= 501 && errCode <= 700)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void initLocation() {
        if (locationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("WGS84");
            option.setScanSpan(999);
            option.setProdName(application.getResources().getString(R.string.app_name));
            option.setOpenGps(true);

            locationClient = new LocationClient(application.getApplicationContext());
            locationClient.setLocOption(option);

            locationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    boolean isLocationValid = isLocationValid(location);

                    // The outcome of every result is stored under location_validation, whether or
                    // not a callback is waiting.
                    preferenceHelper.savePublic(isLocationValid, "location_validation");

                    if (onReceiveLocationListener != null) {
                        if (isLocationValid) {
                            onReceiveLocationListener.onReceiveLocation(location);
                        } else {
                            onReceiveLocationListener.onLostLocation();
                        }
                    }
                    // Clearing here makes each callback fire at most once per request.
                    onReceiveLocationListener = null;
                    if (locationClient != null) {
                        try {
                            // Stopping after each fix keeps requests single-shot; the private
                            // requestLocation starts the client again. A RuntimeException is
                            // logged and swallowed only when its message contains both marker
                            // substrings; any other is rethrown.
                            locationClient.stop();
                        } catch (RuntimeException exception) {
                            String msg = exception.getMessage();
                            if (msg != null && msg.contains("Unknown exception code:") && msg.contains("msg null")) {
                                // ignore this exception
                                logger.error(exception.toString(), exception);
                            } else {
                                throw exception;
                            }
                        }
                    }
                }

                public void onConnectHotSpotMessage(String wifiName, int state) {
                }
            };
            locationClient.registerLocationListener(locationListener);
        }
    }

    /**
     * Callback for one request. onReceiveLocation gets a fix that passed isLocationValid;
     * onLostLocation is called instead when the result failed it.
     */
    public interface OnReceiveLocation {
        void onReceiveLocation(BDLocation location);
        void onLostLocation();
    }
}
