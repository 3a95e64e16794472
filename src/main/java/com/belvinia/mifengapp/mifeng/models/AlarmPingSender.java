/*
 * Sends MQTT keep-alive pings for the Paho client using two timers set for the same moment: an
 * AlarmManager RTC_WAKEUP alarm delivered as a broadcast to an AlarmReceiver registered on the
 * PushService, and a Handler message. Whichever fires first cancels the other and calls doPing,
 * which asks ClientComms.checkForActivity for a ping token. When a token comes back, a partial
 * wake lock is held until the ping succeeds or fails, a runnable releases it 4 seconds later, or
 * its 6-second timeout lapses, whichever comes first. init must run before start, because start
 * reads the comms keep-alive and registers the receiver that init creates.
 */
package com.belvinia.mifengapp.mifeng.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils.BroadcastActions;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//使用ALARM_SERVICE实现的MQTTPingSender
public class AlarmPingSender implements MqttPingSender {
    private static final Logger logger = LoggerFactory.getLogger(AlarmPingSender.class);
    /**
     * Extra 30000 ms added to every delay passed to schedule, for both the alarm and the handler
     * message.
     */
    private static final int HALF_MINUTE = 30000;
    private ClientComms comms;
    private PushService service;
    private BroadcastReceiver alarmReceiver;
    private PendingIntent pendingIntent;
    /**
     * Set by start and cleared by stop, so stop unregisters the receiver only once and skips it if
     * start never ran.
     */
    private volatile boolean hasStarted = false;
    /**
     * Created on the first ping that returns a token, then reused for later pings.
     */
    private PowerManager.WakeLock wakelock;
    /**
     * The runtime class name, used as the wake lock tag and in log lines.
     */
    private String wakeLockTag = getClass().getName();

    /**
     * comms stays null until init, so stop and schedule must not run before init.
     */
    public AlarmPingSender(PushService service) {
        if (service == null) {
            throw new IllegalArgumentException("Neither service nor client can be null.");
        }
        this.service = service;
    }

    /**
     * Init the  client.
     */
    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
        this.alarmReceiver = new AlarmReceiver();
    }

    /**
     * Starts the ping sender..
     */
    @Override
    public void start() {
        String action = BroadcastActions.mqttPingAction;
        logger.debug("Register alarmreceiver to MqttService" + action);
        // The receiver is registered dynamically on the service for the ping action, so alarms
        // reach it only between start and stop.
        service.registerReceiver(alarmReceiver, new IntentFilter(action));
        // Request code 0 with the same action yields a matching PendingIntent each time, so set
        // replaces any earlier alarm and cancel in stop or the handler removes it.
        pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first ping is due after the keep-alive interval plus 30 s.
        schedule(comms.getKeepAlive());
        hasStarted = true;
    }

    /**
     * Stops the Ping Sender.
     */
    @Override
    public void stop() {
        // pendingIntent is still null if stop runs before start.
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        logger.debug("Unregister alarmreceiver to MqttService" + comms.getClient().getClientId());
        if (hasStarted) {
            //alarmReceiver启动前,即init后进行clear,会导致该异常,
            hasStarted = false;
            try {
                service.unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                // Ignore unregister errors.
            }
        }
        if (pendingIntent != null) {
            // Drops the pending handler ping (message 0), so neither timer fires after stop.
            pingHandler.removeMessages(0);
        }
    }

    /**
     * Schedules the next ping message.
     */
    @Override
    public void schedule(long delayInMilliseconds) {
        // Example: a keep-alive of 60000 ms gives an alarm at now + 90000 ms.
        long nextAlarmInMilliseconds = System.currentTimeMillis() + HALF_MINUTE + delayInMilliseconds;
        logger.debug("Schedule next alarm at " + nextAlarmInMilliseconds);
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);

        // The same delay as the alarm, measured on the handler's clock; AlarmReceiver removes this
        // message if the alarm fires first.
        pingHandler.sendEmptyMessageDelayed(0, delayInMilliseconds + HALF_MINUTE);
    }

    private void doPing() {
        // A null token leaves the wake lock untouched and sets no callback.
        IMqttToken token = comms.checkForActivity();
        logger.debug("Check time :" + System.currentTimeMillis() + "  token null:" + (token == null));
        if (token != null) {
            if (wakelock == null) {
                PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.wakeLockTag);
            }

            // Cancels a release runnable left by an earlier ping, so the only release is the one
            // this ping sets up.
            pingHandler.removeCallbacks(releaseWakeLockRunnable);

            try {
                // The 6000 ms timeout lets the lock lapse even if neither the callback nor the
                // runnable releases it; a failed acquire is only logged.
                wakelock.acquire(6000L);
            } catch (Exception e) {
                logger.error("acquire wakelock failed, " + e);
            }

            // Both outcomes cancel the fallback runnable and release the lock only if it is still
            // held.
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    logger.debug("Success. class:" + asyncActionToken.getClient().getClass().getName()
                            + " Release lock(" + wakeLockTag + "):" + System.currentTimeMillis());
                    pingHandler.removeCallbacks(releaseWakeLockRunnable);
                    if (wakelock != null && wakelock.isHeld()) wakelock.release();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    logger.debug("Failure. Release lock(" + wakeLockTag + "):" + System.currentTimeMillis());
                    pingHandler.removeCallbacks(releaseWakeLockRunnable);
                    if (wakelock != null && wakelock.isHeld()) wakelock.release();
                }
            });

            // Fallback release 4 s after acquiring, used when the token callback has not fired by
            // then.
            pingHandler.postDelayed(releaseWakeLockRunnable, 4000L);
        }
    }

    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alarm count is only logged; -1 means the extra was absent.
            int times = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, -1);
            logger.debug("Do ping by alarm, Ping " + times + " times.  ");
            // Cancels the handler fallback for this round before pinging.
            pingHandler.removeMessages(0);
            doPing();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread must have one; message 0 means the alarm did not fire first.
     */
    private Handler pingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.debug("Do ping by handler");
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            // Cancels the pending alarm so the same round is not pinged twice.
            alarmManager.cancel(pendingIntent);
            doPing();
        }
    };

    /**
     * Releases the wake lock when the token callback has not run within 4 s.
     */
    private Runnable releaseWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            logger.debug("release wakelock by runnable");
            if (wakelock != null && wakelock.isHeld()) {
                wakelock.release();
            }
        }
    };
}
