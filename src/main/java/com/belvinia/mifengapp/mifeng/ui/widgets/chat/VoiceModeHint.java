/*
 * Shows a short-lived hint on a TextView saying whether voice messages play through the speaker or
 * the earpiece, and stores that choice in private preferences under chat_voice_mode, with speaker
 * as the default. showHint sets the icon and text and fades the view in. If the view is already
 * visible, it instead cancels any pending delayed hide. hideAfter schedules hideHint on the main
 * handler, and the visible flag keeps repeated shows and hides from restarting animations.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

public class VoiceModeHint {

    private Context context;
    private PreferencesHelper preferences;
    private TextView hintText;
    private boolean speakerMode;
    private Animation showAnim;
    private Animation hideAnim;

    private boolean visible;
    private boolean locked;

    private Runnable hideRunnable;

    public VoiceModeHint(Context context, PreferencesHelper prefs, TextView hintText) {
        this.context = context;
        this.preferences = prefs;
        this.hintText = hintText;

        // Read once here; later changes go through setSpeakerMode, which writes back under the
        // same key.
        speakerMode = prefs.getPrivate(boolean.class, "chat_voice_mode", true);
    }

    public boolean isSpeakerMode() {
        return speakerMode;
    }

    public void setSpeakerMode(boolean speakerMode) {
        this.speakerMode = speakerMode;
        preferences.savePrivate(speakerMode, "chat_voice_mode");
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * While locked, refreshIcon does nothing, but direct showHint calls still display.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void refreshIcon() {
        if (!locked) {
            int iconRes = speakerMode ? R.drawable.ic_voice_play_mode_normal : R.drawable.ic_voice_play_mode_in_call;
            int textRes = speakerMode ? R.string.hint_play_voice_speaker : R.string.hint_play_voice_earpiece;
            showHint(iconRes, textRes);
        }
    }

    public void showHint(int iconRes, int textRes) {
        Drawable icon = context.getResources().getDrawable(iconRes);
        hintText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        hintText.setText(textRes);
        if (visible) {
            ThreadHelper.getMainHandler().removeCallbacks(hideRunnable);
            AppUtils.setVisibilityIfChanged(hintText, View.VISIBLE);
        } else {
            AppUtils.setVisibilityIfChanged(hintText, View.VISIBLE);
            hintText.startAnimation(getShowAnim());
        }
        visible = true;
    }

    /**
     * The runnable is created once and reused, so removing it before posting means only the latest
     * requested delay takes effect.
     */
    public void hideAfter(long delayInMillis) {
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideHint();
                }
            };
        } else {
            ThreadHelper.getMainHandler().removeCallbacks(hideRunnable);
        }

        ThreadHelper.runOnMainThreadDelayed(hideRunnable, delayInMillis);
    }

    public void hideHint() {
        if (visible) {
            visible = false;
            // The view is marked invisible at once while the fade-out animation plays over it.
            AppUtils.setVisibilityIfChanged(hintText, View.INVISIBLE);
            hintText.startAnimation(getHideAnim());
        }
    }

    private Animation getShowAnim() {
        if (showAnim == null) {
            showAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            // Fill-after holds the view at the fade-in's end state once it completes.
            showAnim.setFillAfter(true);
            showAnim.setAnimationListener(null);
        }

        return showAnim;
    }

    private Animation getHideAnim() {
        if (hideAnim == null) {
            hideAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        }

        return hideAnim;
    }
}
