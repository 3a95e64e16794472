// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), an analytics SDK: onResume and onPause do
// nothing, onEvent(Context, eventId, label) logs the event. Nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + (label == null ? "" : " [" + label + "]"));
    }
}
