/*
 * Shows a full-screen prompt for a group summons. It wakes and unlocks the screen, rings and
 * vibrates according to the ringer mode, and records whether the user rejected, accepted or let
 * the prompt lapse. onCreate reads the extras and fills the views. onStart arms a one-minute
 * fallback and starts the alert. onStop stops the alert and reports the answer to the server. The
 * answer is kept in the result field, which each click handler sets before finishing, so the later
 * onStop sees the user's choice.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallMemberPromptActivity extends BaseMimiActivity {

    private static final Logger LOG = LoggerFactory.getLogger(CallMemberPromptActivity.class);

    /**
     * Uses the main looper so the timeout runnable runs on the UI thread, where it can post the
     * notification and call finish.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private GroupChat groupChat;
    private String messageId;
    private boolean showDetail;
    /**
     * Set at the end of onCreate; onStop measures elapsed time from it and skips reporting within
     * the first second.
     */
    private long startTime;

    private Runnable notifyRunnable;

    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView contentView;

    /**
     * Answer code: 0 means no choice yet, 1 means reject and 2 means accept. onStop sends accept
     * only for 2.
     */
    private int result = 0;

    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;

    /**
     * NEW_TASK lets a non-activity context start the prompt. The title goes under the sysContent
     * key and the content under summons, which are the keys onCreate reads back.
     */
    public static void start(Context context, String chatId, String messageId, String title, String content, boolean showDetail) {
        Intent intent = new Intent(context, CallMemberPromptActivity.class);

        intent.putExtra("chatId", chatId);
        intent.putExtra("messageId", messageId);
        intent.putExtra("sysContent", title);
        intent.putExtra("summons", content);
        intent.putExtra("showDetail", showDetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the prompt turn on the screen, show over the lock screen and keep the
        // display on while it waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_call_member_prompt);
        initViews();

        // showDetail defaults to true when the extra is absent.
        showDetail = getIntent().getBooleanExtra("showDetail", true);
        String icon = null;
        messageId = getIntent().getExtras().getString("messageId");
        // The cast assumes the stored chat for this id is a group chat; a missing chat yields null
        // and ends the activity below.
        groupChat = (GroupChat) appFacade.getChatStorage().getChatById(getIntent().getStringExtra("chatId"));

        if (showDetail) {

            final String title = getIntent().getStringExtra("sysContent");
            final String content = getIntent().getStringExtra("summons");
            // Detail mode needs every field to fill the views, so any missing value closes the
            // prompt.
            if (groupChat == null || messageId == null || title == null || content == null) {
                finish();
                return;
            }

            titleView.setText(groupChat.getName());
            contentView.setText(content);
            subTitleView.setText(title);
            icon = groupChat.getIcon();

        } else {
            if (groupChat == null) {
                finish();
                return;
            }
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            // Without detail, the title and content are hidden and a fixed drawable URI is shown
            // in place of the group icon.
            icon = "drawable://2130838098";
        }


        // Both branches load the icon with the same rounded options, sized to the chat list avatar
        // dimension.
        DisplayImageOptions options = AppUtils.roundedDisplayOptions(
                getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size));
        ImageLoader.getInstance().displayImage(icon, iconView, options);

        startTime = System.currentTimeMillis();
    }

    private void initViews() {

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        contentView = (TextView) findViewById(R.id.content);
    }

    public void clickOnReject(View view) {

        result = 1;
        finish();
    }

    public void clickOnAccept(View view) {

        result = 2;
        // Opens the group chat before finishing, so accepting leads straight into it.
        GroupChatActivity.start(this, groupChat.getChatId());
        finish();
    }

    /**
     * Posts mid and accept to the summons_invitation endpoint from a background task; the response
     * returned by call is not inspected here.
     */
    private void sendSummonsResponse(final String mid, final boolean accept) {

        new HttpAsyncTask(this) {

            @Override
            public Object call() {

                return sendRequest();
            }

            public JsonNode sendRequest() {

                Map<String, Object> param = new HashMap<>();
                param.put("mid", mid);
                param.put("accept", accept);

                return httpHelper.post("chat/group/summons_invitation", param);
            }
        }.execute();
    }

    private void startAlert() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Silent mode falls to the default branch and gives no alert. Vibrate mode only vibrates,
        // and normal mode vibrates and rings.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:

                startVibration();
                break;

            case AudioManager.RINGER_MODE_NORMAL:

                startVibration();
                startRingtone();
                break;

            default:
                break;
        }
    }

    private void startVibration() {

        // The service is fetched lazily and cleared in stopVibration, so each start gets a fresh
        // reference.
        if (vibrator == null) {

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        // The pattern means wait 100 ms, vibrate 1000 ms, then pause 1000 ms. Repeat index 0 loops
        // the whole pattern until cancel is called.
        vibrator.vibrate(new long[]{100, 1000, 1000}, 0);
    }

    private void stopVibration() {

        if (vibrator != null) {

            vibrator.cancel();
            vibrator = null;
        }
    }

    private void startRingtone() {

        if (ringtonePlayer == null) {

            // Uses the default phone ringtone. MediaPlayer.create can return null, so the player
            // is checked again below, and exceptions are only logged.
            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            try {

                ringtonePlayer = MediaPlayer.create(this, ringtoneUri);

            } catch (Exception e) {

                LOG.error(e.getMessage());
            }
        }

        if (ringtonePlayer != null) {

            // Looping keeps the ringtone playing until onStop calls stopRingtone.
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }
    }

    private void stopRingtone() {

        // Stop, release and clearing of the field happen only while isPlaying is true.
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {

            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check keeps the timeout from being posted again when the activity restarts, so
        // the minute counts from the first onStart.
        if (notifyRunnable == null) {

            // After one minute without an answer, fall back to a notification and close the prompt
            notifyRunnable = new Runnable() {
                @Override
                public void run() {

                    Intent intent = GroupChatActivity.createIntent(CallMemberPromptActivity.this, groupChat.getChatId());
                    String body = getString(R.string.call_member_promot_notify_content, groupChat.getName());
                    // The chat id's hash code is passed as the notification id.
                    appFacade.getNotificationHelper().notifyCommon(CallMemberPromptActivity.this, intent, body, groupChat.getChatId().hashCode());

                    finish();
                }
            };
            handler.postDelayed(notifyRunnable, 60000);
        }

        startAlert();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopRingtone();
        stopVibration();

        // Only answer the summons when the prompt was shown for more than a second
        if(System.currentTimeMillis() - startTime > 1000) {

            // result == 2 becomes accept=true; a rejection and a prompt left without a choice both
            // send false. This runs on every stop that comes more than a second after creation,
            // including the stop that follows finish.
            sendSummonsResponse(messageId, result == 2);
        }

        // When the prompt is hidden without a choice, for example by the home key, it closes
        // itself rather than staying in the background.
        if (result == 0 && (System.currentTimeMillis() - startTime) > 1000) {

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending runnable keeps the timeout from notifying and finishing after the
        // activity is destroyed.
        if (notifyRunnable != null) {

            handler.removeCallbacks(notifyRunnable);
            notifyRunnable = null;
        }
    }
}
