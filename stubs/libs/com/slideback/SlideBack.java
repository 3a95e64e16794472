// Stand-in for the SlideBack library (oubowu/SlideBack, repackaged as com.slideback): attach() moves the activity's content into a SlideBackLayout.
package com.slideback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.slideback.listener.SlideListener;
import com.slideback.widget.SlideBackLayout;

public class SlideBack {

    /**
     * This stub ignores the manager and rotateScreen, so nothing of the previous activity shows
     * behind the swipe.
     */
    public static SlideBackLayout attach(Activity activity, SlideBackManager manager, SlideConfig config,
                                         SlideListener listener) {
        if (config == null) {
            config = new SlideConfig.Builder().build();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SlideBackLayout layout = new SlideBackLayout(activity, activity, config.edgeOnly, config.locked,
                config.edgeSize, config.sensitivity, listener);
        View content = decor.getChildAt(0);
        if (content != null) {
            decor.removeView(content);
            layout.setContent(content);
        }
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
