/*
 * Shows chat and general notifications and plays chat alerts, applying user preferences read
 * through PreferencesHelper: a global push switch, per-chat blocking, a quiet-hours window, and
 * sound and vibration toggles. Background chats pass the block and quiet-hours checks, then go
 * through notify. On Android O and above notify posts through a high-importance channel; below O
 * it uses a builder carrying sound and vibration defaults. Foreground chats post nothing and only
 * play the loaded sound and vibrate. inTimeRange checks quiet hours, including windows that cross
 * midnight.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;

import java.util.Calendar;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * create the notification.
 */
public class NotificationHelper {

  private static Logger logger = LoggerFactory.getLogger(NotificationHelper.class);
  /**
   * Channel id used both to create the channel and to build notifications on Android O and above.
   */
  public static final String cId = "com.belvinia.mifengapp.notification";

  private NotificationManager notificationManager;
  private SoundPool soundPool;
  private int soundId;
  private PreferencesHelper prefHelper;

  public NotificationHelper() {
    notificationManager = (NotificationManager) MainApplication
        .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    // Allows up to four simultaneous streams on the notification stream. The chat sound is loaded
    // once here and played by playSoundAndVibration.
    soundPool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 0);
    soundId = soundPool.load(MainApplication.getInstance(),
        R.raw.chat_new_msg, 1);
    prefHelper = AppFacade.instance().getPreferencesHelper();
  }

  public void notifyCommon(Context context, Intent intent, String content, int nid) {
    notify(context, intent, content, nid, 0);
  }

  /**
   * A blocked chat or the quiet-hours window suppresses the notification entirely. On versions
   * below O, notify checks the global push switch afterwards.
   */
  public void notifyChatOnBackground(
          Context context, Intent intent, String content, int nid, String userId) {
    if (isChatBlocked(userId)) {
      return;
    }

    if (inNoDisturbedTimeRange(context)) {
      return;
    }

    int defaults = getDefaults(context,userId);
    notify(context, intent, content, nid, defaults);
  }

  /**
   * Used while the app is in the foreground. No notification is posted; sound and vibration each
   * play only if their own setting allows, after the push switch, block list and quiet hours pass.
   */
  public void notifyChatOnForeground(Context context, String userId) {
      boolean enableNotify = prefHelper.getPrivate(boolean.class,
              "enable_push_notify_settings", Boolean.valueOf(true));
      if (!enableNotify) {
          return;
      }
      if (isChatBlocked(userId)) {
          return;
      }

      if (inNoDisturbedTimeRange(context)) {
          return;
      }

      playSoundAndVibration(context);
  }

  private void notify(Context context, Intent intent,
                      String content, int nid, int defaults) {

    // On Android O and above the channel is created on each call, and the notification is posted
    // without the push switch or the defaults bitmask; sound, lights and vibration come from the
    // channel. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for a
    // matching intent.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel(context, content);
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
              PendingIntent.FLAG_CANCEL_CURRENT);
      NotificationManager nm =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification =
              new NotificationCompat.Builder(context, cId)
                      .setContentTitle("秘蜂")
                      .setContentText(content)
                      .setWhen(System.currentTimeMillis())
                      .setSmallIcon(R.drawable.logosmall)
                      .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico))
                      .setContentIntent(contentIntent).setAutoCancel(true).build();
      nm.notify(nid, notification);
    } else {

      boolean needsNotification = prefHelper.getPrivate(boolean.class,
              "enable_push_notify_settings", Boolean.valueOf(true));
      if (!needsNotification) { return;}

      NotificationCompat.Builder noticeBuilder = getCommonNotificationBuilder(
              context, intent, content);
      // defaults is 0 for notifyCommon, so common notifications carry no default sound or
      // vibration here.
      noticeBuilder.setDefaults(defaults);

      // A SecurityException is only logged when either StringUtils.contains check on its message is true;
      // otherwise it is rethrown.
      try {
        notificationManager.notify(nid, noticeBuilder.build());
      } catch (SecurityException e) {
        String message = e.getMessage();
        if (StringUtils.contains(message, "does not have android.permission.UPDATE_APP_OPS_STATS")
                || StringUtils.contains(message, "Binder invocation to an incorrect interface")) {
          logger.error("Fail to create notification. Exception: " + message);
        } else {
          throw e;
        }
      }

    }

  }

  /**
   * @return the channel_id
   */
  public static String createNotificationChannel(Context context, String text) {
    // Returns cId on Android O and above and null below. Creating a channel again with an existing
    // id updates its name and description, but the importance and alert behaviour stay as first
    // set.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    /*
     * 高版本需要引入channel_id
     */
      NotificationChannel notificationChannel =
              new NotificationChannel(cId, "秘蜂", NotificationManager.IMPORTANCE_HIGH);
      notificationChannel.setDescription(text);
      notificationChannel.enableLights(true);
      notificationChannel.setBypassDnd(true);
      notificationChannel.setLightColor(Color.BLUE);
      notificationChannel.enableVibration(true);
      notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400 });
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      NotificationManager nm =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.createNotificationChannel(notificationChannel);
      return cId;
    } else {
      return null;
    }
  }


  /**
   * Builds a bitmask from the settings. Sound on and vibration on give DEFAULT_SOUND |
   * DEFAULT_VIBRATE; with the stored defaults (sound off, vibration on) the result is
   * DEFAULT_VIBRATE alone. A blocked user gets 0.
   */
  private int getDefaults(Context context, String userId) {
    int defaults = 0;
    if (isChatSoundEnabled(context) && !isChatBlocked(userId)) {
      defaults |= android.app.Notification.DEFAULT_SOUND;
    }

    if (isChatVibrationEnabled(context) && !isChatBlocked(userId)) {
      defaults |= android.app.Notification.DEFAULT_VIBRATE;
    }
    return defaults;
  }


  private NotificationCompat.Builder getCommonNotificationBuilder(
          Context context, Intent intent, String content) {
    // FLAG_UPDATE_CURRENT keeps any existing PendingIntent with request code 0 for a matching
    // intent and replaces its extras with this intent's.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    return new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ico)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(content)
            .setWhen(System.currentTimeMillis())
            .setTicker(content)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);
  }


  private boolean isChatSoundEnabled(Context context) {
    // Chat sound defaults to off, while vibration defaults to on.
    return prefHelper.getPrivate(boolean.class,
        "chat_sound_settings", Boolean.valueOf(false));
  }

  private boolean isChatVibrationEnabled(Context context) {
    return prefHelper.getPrivate(boolean.class,
        "chat_vibration_settings", Boolean.valueOf(true));
  }

  /**
   * Quiet hours are on unless turned off, with a default window of 00:00 to 08:00. So by default,
   * background chats that arrive between midnight and eight in the morning are dropped.
   */
  private boolean inNoDisturbedTimeRange(Context context) {
    boolean enableNoDisturbedTime = prefHelper.getPrivate(boolean.class,
        "chat_disturb_settings", Boolean.valueOf(true));
    if (enableNoDisturbedTime) {
      String from = prefHelper.getPrivate(String.class,
              "chat_disturb_time_from", "00:00");
      String to = prefHelper.getPrivate(String.class,
              "chat_disturb_time_to", "08:00");

      return inTimeRange(from, to);
    }
    return false;
  }

  public boolean isChatBlocked(String userId) {
    // A missing set means that nothing is blocked.
    Set<String> blockedChatSet = prefHelper.getPrivate(new TypeReference<Set<String>>() {},
            "group_chat_notification", null);
    return blockedChatSet != null && blockedChatSet.contains(userId);
  }

  private void playSoundAndVibration(Context context) {
    if (isChatSoundEnabled(context)) {
      soundPool.play(soundId, 1, 1, 1, 0, 1f);
    }

    if (isChatVibrationEnabled(context)) {
      Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(200);
    }
  }
  
  public static void cancelAllNotification() {
    NotificationManager mNotificationManager = (NotificationManager) MainApplication
        .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    if (null != mNotificationManager) {
      mNotificationManager.cancelAll();
    }
  }

  /**
   * Check the current time is between start time and end time. (Supports start time and end time of different days) format: HH:mm
   *
   * @param start Starting period.
   * @param end   The end of the period.
   * @return True, if the current time is within the start and end time period, otherwise false
   */
  private boolean inTimeRange(String start, String end) {

    boolean isInTimeRange = false;

    String[] startPeriod = start.split(":");
    String[] endPeriod = end.split(":");
    // Values that do not split into exactly two parts on ':' are logged and treated as outside the
    // range.
    if (startPeriod.length == 2 && endPeriod.length == 2) {
      try {
        // A non-numeric part makes Integer.valueOf throw. The catch below ignores it, so the
        // result stays false.
        int startHour = Integer.valueOf(startPeriod[0]);
        int startMinute = Integer.valueOf(startPeriod[1]);
        int endHour = Integer.valueOf(endPeriod[0]);
        int endMinute = Integer.valueOf(endPeriod[1]);

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Times become minutes since midnight; 22:30, for example, is 1350. A start before the end
        // gives an inclusive same-day range. Otherwise the window wraps midnight: 22:00 to 08:00
        // (1320 and 480) matches 23:30 (1410) and 07:00 (420) but not 12:00 (720). Equal start and
        // end take the wrapping branch and match every minute.
        int startTime = startHour * 60 + startMinute;
        int endTime = endHour * 60 + endMinute;
        int currentTime = currentHour * 60 + currentMinute;

        if (startTime < endTime) {
          if (currentTime >= startTime && currentTime <= endTime) {
            isInTimeRange = true;
          }
        } else if (currentTime >= startTime || currentTime <= endTime) {
          isInTimeRange = true;
        }
      } catch (Exception e) {
        // ignored
      }
    } else {
      logger.error("Unsupported time format. " + start + ", " + end);
    }

    return isInTimeRange;
  }
}
