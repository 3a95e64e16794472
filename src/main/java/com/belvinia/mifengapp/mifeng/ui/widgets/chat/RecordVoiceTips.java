/*
 * Drives two overlays shown during voice recording. The tips panel shows either a message with an
 * optional animated icon or a hint with a five-bar volume meter. The guidance line hides itself
 * one second after the latest showGuidance call. Both panels are ViewStubs in the host Activity's
 * window and are inflated on first use, so the context must be an Activity whose window holds both
 * stubs. Layouts and holders are created lazily and cached in fields, and the volume meter only
 * moves while showHint has made it visible.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

public class RecordVoiceTips {


    private Context context;
    private Handler mHandler;
    private LinearLayout mTipsLayout;
    private LinearLayout mGuidanceLayout;
    private TipsHolder mTipsHolder;
    private GuidanceHolder mGuidanceHolder;


    /**
     * Kept as a single instance so that removeCallbacks can cancel a pending hide.
     */
    private Runnable hideGuidanceTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.setVisibilityIfChanged(getGuidanceLayout(), View.GONE);
        }
    };

    public RecordVoiceTips(Context context) {
        this.context = context;
    }

    public void showGuidance(int res) {
        getGuidanceHolder().descView.setText(res);
        AppUtils.setVisibilityIfChanged(getGuidanceLayout(), View.VISIBLE);
        // Removing the task first restarts the 1000 ms timer, so repeated calls keep the guidance
        // visible until one second after the last call.
        getHandler().removeCallbacks(hideGuidanceTask);
        getHandler().postDelayed(hideGuidanceTask, 1000);
    }

    public void showTipsResource(int msgRes, int iconRes) {
        // A zero resource id shows nothing at all.
        if (msgRes != 0) {
            showTips(context.getResources().getString(msgRes), iconRes);
        }

    }

    public void showTips(String msg, int iconRes) {
        TipsHolder holder = getTipsHolder();
        // Without an icon the text is shown alone at 24 dip; with an icon it shrinks to 13 dip
        // beside the animated icon. Either way the volume meter is hidden, and that also turns
        // updateVolume into a no-op.
        if (iconRes == 0) {
            holder.descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            AppUtils.setVisibilityIfChanged(holder.iconView, View.GONE);
        } else {
            holder.descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            holder.iconView.setImageResource(iconRes);
            AppUtils.startAnimationDrawable(holder.iconView);
            AppUtils.setVisibilityIfChanged(holder.iconView, View.VISIBLE);
        }
        holder.descView.setText(msg);
        AppUtils.setVisibilityIfChanged(holder.volumeLayout, View.GONE);
        showTipsPanel();
    }

    public void showHint(int hintRes) {
        TipsHolder holder = getTipsHolder();
        holder.descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        holder.descView.setText(context.getString(hintRes));
        showTipsPanel();
        // A hint hides the icon and shows the volume meter, which lets updateVolume resize the
        // bars.
        AppUtils.setVisibilityIfChanged(holder.iconView, View.GONE);
        AppUtils.setVisibilityIfChanged(getTipsHolder().volumeLayout, View.VISIBLE);
    }

    public void updateVolume(float volumeFactor) {
        // Calls made while the meter is hidden change nothing.
        if (getTipsHolder().volumeLayout.getVisibility() == View.GONE) {
            return;
        }
        final ImageView bar1 = (ImageView) getTipsHolder().volumeLayout.findViewById(R.id.rec_voice_volume_bar_1);
        final ImageView bar2 = (ImageView) getTipsHolder().volumeLayout.findViewById(R.id.rec_voice_volume_bar_2);
        final ImageView bar3 = (ImageView) getTipsHolder().volumeLayout.findViewById(R.id.rec_voice_volume_bar_3);
        final ImageView bar4 = (ImageView) getTipsHolder().volumeLayout.findViewById(R.id.rec_voice_volume_bar_4);
        final ImageView bar5 = (ImageView) getTipsHolder().volumeLayout.findViewById(R.id.rec_voice_volume_bar_5);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The height is 2 + 42 * volumeFactor dip: a factor of 0 gives 2, 0.5 gives 23 and 1 gives
        // 44. The value is final so the delayed tasks apply this call's height.
        final int barHeight = AppUtils.dipToPxWithMetrics(metrics, 2 + 42 * volumeFactor);
        // the middle bar follows at once, the outer bars follow with a delay
        setBarHeight(bar3, barHeight);
        // Bars 2 and 4 follow after 50 ms and bars 1 and 5 after 100 ms, so each change ripples
        // outward from the center.
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                setBarHeight(bar2, barHeight);
                setBarHeight(bar4, barHeight);
            }
        }, 50);
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                setBarHeight(bar1, barHeight);
                setBarHeight(bar5, barHeight);
            }
        }, 100);
    }

    /**
     * The cast requires each bar to sit directly inside a RelativeLayout. setLayoutParams is
     * called again so the new height triggers a layout pass.
     */
    private void setBarHeight(ImageView volumeBar, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeBar.getLayoutParams();
        lp.height = height;
        volumeBar.setLayoutParams(lp);
    }

    public void showTipsPanel() {
        AppUtils.setVisibilityIfChanged(getTipsLayout(), View.VISIBLE);
    }

    public void hideTipsPanel() {
        AppUtils.setVisibilityIfChanged(getTipsLayout(), View.GONE);
    }

    /**
     * Bound to the main looper so the hide task always runs on the UI thread.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private LinearLayout getTipsLayout() {
        if (mTipsLayout == null) {
            // ViewStub.inflate replaces the stub in the hierarchy, so a second lookup would find
            // nothing; the cached field is the only way back to the panel.
            ViewStub stub = (ViewStub) ((Activity) context).getWindow().getDecorView().findViewById(R.id.record_voice_tips_stub);
            mTipsLayout = (LinearLayout) stub.inflate();
        }
        return mTipsLayout;
    }

    private LinearLayout getGuidanceLayout() {
        if (mGuidanceLayout == null) {
            ViewStub stub = (ViewStub) ((Activity) context).getWindow().getDecorView().findViewById(R.id.record_voice_guidance_stub);
            mGuidanceLayout = (LinearLayout) stub.inflate();
        }
        return mGuidanceLayout;
    }

    private TipsHolder getTipsHolder() {
        if (mTipsHolder == null) {
            mTipsHolder = new TipsHolder(getTipsLayout());
        }
        return mTipsHolder;
    }

    private GuidanceHolder getGuidanceHolder() {
        if (mGuidanceHolder == null) {
            mGuidanceHolder = new GuidanceHolder(getGuidanceLayout());
        }
        return mGuidanceHolder;
    }

    private class GuidanceHolder {
        TextView descView;

        GuidanceHolder(View base) {
            this.descView = (TextView) base.findViewById(R.id.rec_voice_desc);
        }
    }

    /**
     * Reuses the description lookup from GuidanceHolder, so both layouts use the rec_voice_desc
     * id.
     */
    private class TipsHolder extends GuidanceHolder {
        ImageView iconView;
        LinearLayout volumeLayout;

        TipsHolder(View base) {
            super(base);
            this.iconView = (ImageView) base.findViewById(R.id.rec_voice_icon);
            this.volumeLayout = (LinearLayout) base.findViewById(R.id.rec_voice_volume);
        }
    }
}
