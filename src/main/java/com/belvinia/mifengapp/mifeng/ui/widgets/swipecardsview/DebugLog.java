package com.belvinia.mifengapp.mifeng.ui.widgets.swipecardsview;

import android.util.Log;

/**
 * Debug logging of the card widgets; writes at debug level under one tag.
 */
public class DebugLog {

    private static final String TAG = "SwipeCardsView";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
