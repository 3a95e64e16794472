// Stand-in for Umeng analytics (ProGuard name com.f.a.b_2 = com.umeng.analytics.MobclickAgent): b(Context) is
// onResume, a(Context) onPause, a(Context, eventId, label) onEvent. Nothing is sent; events are logged.
package com.f.a;

import android.content.Context;
import android.util.Log;

public class b_2 {

    private static final String TAG = "MobclickAgent";

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    public static void a(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + (label == null ? "" : " [" + label + "]"));
    }
}
