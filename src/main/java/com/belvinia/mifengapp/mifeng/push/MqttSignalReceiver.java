/*
 * Receives the MQTT signal broadcast and launches PushService with mqttSignalAction while a
 * partial wake lock keeps the device awake. The order is: check the WAKE_LOCK permission, acquire
 * the lock with a 6-second timeout, launch the service, then release the lock in finally. A
 * SecurityException whose message matches the expected case is logged and swallowed, and any other
 * one is rethrown.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start PushService via a very short alive WakeLock
 */
public class MqttSignalReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger(MqttSignalReceiver.class);

    /**
     * Obtained once from the application context when the receiver is constructed.
     */
    private PowerManager powerManager = (PowerManager)MainApplication.getInstance().
            getSystemService(Context.POWER_SERVICE);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before any lock is created when this process lacks WAKE_LOCK.
        if(context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK)
                == PackageManager.PERMISSION_DENIED) {
            logger.warn("Current process doesn't have permission " +
                    Manifest.permission.WAKE_LOCK);
            return;
        }
        PowerManager.WakeLock wakeLock = powerManager.
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PushService.class.getName());
        try{
            // The 6000 ms timeout limits how long the lock can be held if release is never
            // reached.
            wakeLock.acquire(6000);
        }catch(SecurityException e) {
            final String expectedErrorMsg = Manifest.permission.WAKE_LOCK;
            String errorMsg = e.getMessage();
            // Only a SecurityException that names the WAKE_LOCK permission is swallowed. No lock
            // is held at that point, so nothing needs releasing.
            if (errorMsg != null && errorMsg.contains(expectedErrorMsg)) {
                logger.error("Fail to acquire "+Manifest.permission.WAKE_LOCK+
                        " for current process.");
                return;
            }
            throw e;
        }
        try {
            PushService.launch(AvatarUtils.BroadcastActions.mqttSignalAction);
        } catch (SecurityException e){
            final String expectedErrorMsg = "Unable to find app for caller";
            // Only the "Unable to find app for caller" failure is swallowed. The finally block
            // below releases the lock on success, on this early return and on rethrow alike.
            if(e.getMessage() != null && e.getMessage().contains(expectedErrorMsg)){
                logger.warn("Unable to start PushService: "+e.getMessage());
                return;
            }
            throw e;
        } finally {
            wakeLock.release();
        }
    }
}
