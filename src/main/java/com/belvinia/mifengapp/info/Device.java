/*
 * Supplies device identifiers: the hardware serial, or a random id kept in preferences when the
 * serial is missing, plus the Android id and the telephony id. getDeviceId() and getIMEI() each
 * cache the serial-based value from getDeviceId2 in their own static field.
 */
package com.belvinia.mifengapp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Device {

    private static final Logger logger = LoggerFactory.getLogger(Device.class);

    private static boolean loaded = false;

    private static String deviceId;

    /**
     * Fills the static cache from getDeviceId2 on the first call; later calls return the stored
     * value without touching Build or the preferences.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = getDeviceId2(MainApplication.getInstance());
        }
        return deviceId;
    }

    private static String imei;

    /**
     * This has its own field but is filled from getDeviceId2, so it equals getDeviceId() and not
     * the telephony id from getDeviceId(Context).
     */
    public static String getIMEI() {
        if (imei == null) {
            imei = getDeviceId2(MainApplication.getInstance());
        }
        return imei;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(MainApplication.getInstance()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Returns the hardware serial, or a random id kept in the preferences
     * when the serial is not available.
     */
    public static String getDeviceId2(Context ctx) {
        String serial = Build.SERIAL;
        // An empty serial or Build.UNKNOWN counts as missing and switches to the stored fallback
        // id.
        if (StringUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            SharedPreferences preferences = ctx.getSharedPreferences(
                    "mimidid", 0);
            serial = preferences.getString("serial", null);
            // When no id is stored yet, a new UUID is saved with a blocking commit, so later calls
            // and restarts read back the same id.
            if (StringUtils.isEmpty(serial)) {
                serial = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("serial", serial);
                editor.commit();
            }
        }
        return serial;
    }
}
