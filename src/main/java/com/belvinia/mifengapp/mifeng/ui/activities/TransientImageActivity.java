/*
 * Shows a view-once chat image on top of ImageActivity. Once the image loads, it reports the read
 * with a background POST, marks the message read in local storage, and shows a tips view; the
 * isFromReport extra selects the report or message storage and endpoint. Pressing the tips view
 * shows the bitmap and starts a two-second countdown, and lifting the finger or reaching the end
 * of the countdown finishes the activity. Back before the image loads just finishes; after that, a
 * dialog asks for confirmation and marks the message read before finishing.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.models.helpers.CountDownTimer;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class TransientImageActivity extends ImageActivity implements View.OnClickListener {
    private String chatId;
    private String messageId;
    private boolean imageLoaded;
    private boolean fromReport;

    private TextView countdownView;
    private TextView tipsView;
    private TextView saveView;
    private CountDownTimer countDownTimer;

    /**
     * Starts for result under code 51 with a centre zoom-in animation; the chat id, message id and
     * source flag travel as extras.
     */
    public static void start(Activity activity, String chatId, String url, String thumbnailUrl, String messageId, boolean fromReportRead) {
        Intent intent = createIntent(activity, TransientImageActivity.class, url, thumbnailUrl);
        intent.putExtra("chatId", chatId);
        intent.putExtra("messageId", messageId);
        intent.putExtra("isFromReport", fromReportRead);
        activity.startActivityForResult(intent, 51);
        activity.overridePendingTransition(R.anim.img_zoom_in_center, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getIntent().getStringExtra("chatId");
        messageId = getIntent().getStringExtra("messageId");
        fromReport = getIntent().getBooleanExtra("isFromReport", false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        countdownView = (TextView) findViewById(R.id.countdown);
        tipsView = (TextView) findViewById(R.id.tips);
        saveView = (TextView) findViewById(R.id.chat_image_save);
        saveView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transient_image;
    }

    /**
     * super is not called, so back never closes the screen directly and always goes through
     * loadThumbnail.
     */
    @Override
    public void onBackPressed() {
        loadThumbnail();
    }

    private void loadThumbnail() {
        // Nothing has been shown yet, so the activity closes without a prompt.
        if (!imageLoaded) {
            finish();
        } else {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            builder.setMessage(R.string.quit_prompt_dialog_messsage);
            builder.setNegativeButton(R.string.quit_prompt_dialog_button_cancle, null);
            builder.setPositiveButton(R.string.quit_prompt_dialog_button_quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (fromReport) {
                        appFacade.getChatMessageReportStorage().setTransientImageMessageRead(chatId, messageId);
                    } else {
                        appFacade.getChatMessageStorage().setTransientImageMessageRead(chatId, messageId);
                    }
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onImageLoaded(String uri, View view, final Bitmap bitmap) {
        // The server call and the local mark both follow fromReport: the report task posts "rid",
        // and the message task posts "mid".
        if (fromReport) {
            (new ReadReportTask(this)).execute();
            appFacade.getChatMessageReportStorage().setTransientImageMessageRead(chatId, messageId);
        } else {
            (new ReadMessageTask(this)).execute();
            appFacade.getChatMessageStorage().setTransientImageMessageRead(chatId, messageId);
        }

        imageLoaded = true;
        AppUtils.setVisibilityIfChanged(tipsView, View.VISIBLE);
        // Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to reach
        // this listener.
        tipsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        photoView.setImageBitmap(bitmap);
                        AppUtils.setVisibilityIfChanged(tipsView, View.INVISIBLE);
                        // The image stays visible for at most 2000 ms.
                        startCountdown(2000);
                        break;
                    case MotionEvent.ACTION_UP:
                        finish();
                        break;
                }

                return true;
            }
        });
    }


    private void startCountdown(long duration) {
        AppUtils.setVisibilityIfChanged(countdownView, View.VISIBLE);
        countdownView.setText(formatCountdown(duration));
        // The timer is created once and reused, so a second press restarts the same timer.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer() {
                @Override
                protected void onTick(long millisUntilFinished) {
                    countdownView.setText(formatCountdown(millisUntilFinished));
                }

                @Override
                protected void onFinish() {
                    finish();
                }
            };
        }
        // Ticks every 1000 ms, updating the label with the remaining whole seconds.
        countDownTimer.start(duration, 1000);
    }

    private String formatCountdown(long duration) {
        // Rounds up to whole seconds, e.g. 2000 gives "2", 1500 gives "2", 999 gives "1" and 0
        // gives "0".
        return String.valueOf((int) Math.ceil(duration / 1000d));
    }

    private class ReadMessageTask extends HttpAsyncTask {

        protected ReadMessageTask(Context context) {
            super(context, true);
        }

        @Override
        public Object call() {
            return postReadMessage();
        }

        /**
         * Posts the message id under "mid" to the chat read-message endpoint; the task's call
         * returns the JSON reply.
         */
        public JsonNode postReadMessage() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mid", messageId);
            return httpHelper.post("chat/read/message", params);
        }
    }

    private class ReadReportTask extends HttpAsyncTask {
        protected ReadReportTask(Context context) {
            super(context, true);
        }

        @Override
        public Object call() {
            return postReadReport();
        }

        /**
         * Posts the message id under "rid" to the chat read-report endpoint; the task's call
         * returns the JSON reply.
         */
        public JsonNode postReadReport() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rid", messageId);
            return httpHelper.post("chat/read/report", params);

        }

    }
}
