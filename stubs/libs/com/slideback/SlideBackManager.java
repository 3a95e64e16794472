// Stand-in for the SlideBack library (oubowu/SlideBack, repackaged as com.slideback): told when an activity finishes.
package com.slideback;

import android.app.Activity;

public interface SlideBackManager {

    void onActivityFinish(Activity activity);
}
