/*
 * Lets the user record a short voice clip, play it back through one of the VoiceAudition effects
 * and return the chosen effect to the calling activity. onCreate reads the preselected effect from
 * the intent, lays out a three-column grid of effect tiles and attaches a VoicePanel whose
 * listener stores each new recording's path. Tapping a tile either toggles playback of the current
 * effect or switches the selection, writes it into a lazily created result intent and plays the
 * recording through AuditionRecordClient. Recorded and generated file paths are collected in
 * tempFiles and deleted on a background thread in onDestroy. Speakerphone and a headset receiver
 * are set up in onResume and torn down in onPause.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AuditionRecordClient;
import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.models.helpers.AudioManagerHelper;
import com.belvinia.mifengapp.mifeng.receivers.HeadsetPlugReceiver;
import com.belvinia.mifengapp.mifeng.ui.RequestCallback;
import com.belvinia.mifengapp.mifeng.ui.VoiceAuditionListener;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.RecordVoiceTips;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.VoicePanel;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VoiceAuditionActivity extends BaseMimiActivity {

    /**
     * Currently chosen effect. VoiceAudition is an enum, so the identity comparisons against tile
     * tags below are reliable.
     */
    private VoiceAudition selectedAudition;
    /**
     * Tile view of the selected effect. It stays null until a tile matches or is tapped, and
     * getPlayingCover dereferences it.
     */
    private RelativeLayout selectedItemView;
    private LinearLayout container;
    private FrameLayout bottomPanContainer;
    private TableLayout auditionContainer;
    private VoicePanel recordPanel;
    private LayoutInflater inflater;
    private ImageView coverView;
    private AuditionRecordClient recordClient;
    /**
     * Path of the latest recording. It is null before any recording and is cleared when a new
     * recording starts, so a tile tap then shows a hint instead of playing.
     */
    private String recordedPath;
    /**
     * Recorded and played-back file paths, deleted together in onDestroy.
     */
    private List<String> tempFiles = new ArrayList<>();

    /**
     * Created only on the first switch to another tile. finish sets RESULT_OK only when this is
     * non-null, so leaving without a change returns no result.
     */
    private Intent resultIntent;
    private HeadsetPlugReceiver headsetReceiver;

    /**
     * Passes the current selection as an extra and starts for a result, so finish can hand the new
     * choice back to the caller.
     */
    public static void start(Activity context, VoiceAudition selectedAudition) {
        Intent intent = new Intent(context, VoiceAuditionActivity.class);
        intent.putExtra("selectedAudition", selectedAudition);
        context.startActivityForResult(intent, 41);
    }

    /**
     * Taps on the cover only repeat the prompt to record first.
     */
    public void clickOnCover(View view) {
        recordPanel.showHint(R.string.hint_record_voice_first);
    }

    /**
     * The tag is the VoiceAudition set on the tile in populateAuditions. Tapping the selected tile
     * toggles playback, while tapping another tile switches the selection.
     */
    public void clickOnAuditionItem(View auditionView) {
        VoiceAudition audition = (VoiceAudition) auditionView.getTag();
        if (audition == selectedAudition) {
            // The cover state is decided before the toggle. If a clip is playing, the cover is
            // hidden and playback stops; otherwise the cover is shown and the sample plays.
            AppUtils.setVisibilityIfChanged(getPlayingCover(), recordClient.onPlaying() ? View.GONE : View.VISIBLE);
            if (recordClient.onPlaying()) {
                stopPlayback();
            } else {
                playSelectedSample();
            }
        } else {
            // Stops the previous effect's playback and clears the old tile's highlight and cover
            // before switching.
            stopPlayback();
            if (selectedItemView != null) {
                selectedItemView.setBackgroundResource(0);
                AppUtils.setVisibilityIfChanged(getPlayingCover(), View.GONE);
            }

            selectedAudition = audition;
            selectedItemView = (RelativeLayout) auditionView;
            // Rewritten on every switch, so finish returns the most recent choice.
            getResultIntent().putExtra("selectedAudition", selectedAudition);
            highlightSelected(auditionView);
            // With no recording yet there is nothing to play, so only the hint is shown.
            if (recordedPath == null) {
                recordPanel.showHint(R.string.hint_record_voice_first);
            } else {
                playSelectedSample();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_audition);

        initViews();
        // Must be read before populateAuditions so the matching tile is highlighted. This relies
        // on getExtras() being non-null, which start guarantees.
        selectedAudition = (VoiceAudition) getIntent().getExtras().get("selectedAudition");

        inflater = LayoutInflater.from(this);
        recordClient = new AuditionRecordClient();
        populateAuditions();
        setupRecordPanel();

        // The stored flag makes the first-entry hint appear only once.
        if (!preferencesHelper.getPrivate(boolean.class, "first_enter_voice_audition", false)) {
            preferencesHelper.savePrivate(true, "first_enter_voice_audition");
            recordPanel.showHint(R.string.hint_record_voice_first);
        }
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        auditionContainer = (TableLayout) findViewById(R.id.voice_audition_container);
        bottomPanContainer = (FrameLayout) findViewById(R.id.bottom_pan_container);
        coverView = (ImageView) findViewById(R.id.cover);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with reset() in onPause so the speaker routing applies only while this screen is
        // visible.
        AudioManagerHelper.getInstance().setSpeakerphoneOn(true);
        registerHeadsetReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioManagerHelper.getInstance().reset();
        // A fresh receiver is registered in every onResume, so each pause unregisters exactly the
        // one from the matching resume.
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void finish() {
        //返回选中的变声效果
        if (resultIntent != null) {
            setResult(RESULT_OK, resultIntent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before dropping the client, so no clip keeps playing after the screen
        // closes.
        recordClient.stopPlay();
        recordClient = null;
        //在后台删除录音和试听生成的临时文件
        if (!tempFiles.isEmpty()) {
            // File deletion runs off the main thread. The list is not modified afterwards, because
            // the client that fills it has already been released.
            ThreadHelper.runInBackground(new Runnable() {
                @Override
                public void run() {
                    for (String s : tempFiles) {
                        FileUtils.deleteQuietly(new File(s));
                    }
                }
            });
        }
        super.onDestroy();
    }

    /**
     * Forwards headset plug and unplug broadcasts to AudioManagerHelper.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {
            @Override
            public void onHeadsetUnplugged() {
                AudioManagerHelper.getInstance().setHeadsetOn(false);
            }

            @Override
            public void onHeadsetPlugged() {
                AudioManagerHelper.getInstance().setHeadsetOn(true);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * Builds rows of three tiles and skips DEFAULT. For example, cursor 0 starts a row and cursor
     * 2 completes it because (2+1)%3 == 0. A final partial row is added when the loop reaches the
     * last enum constant.
     */
    private void populateAuditions() {
        VoiceAudition[] auditions = VoiceAudition.values();
        int cursor = 0;
        TableRow tableRow = null;
        for (VoiceAudition audition : auditions) {
            if (audition == VoiceAudition.DEFAULT) {
                continue;
            }
            if (cursor % 3 == 0) {
                tableRow = new TableRow(this);
            }
            View auditionView = inflater.inflate(R.layout.voice_audition_item, null);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(2.1314277E09F);
            shape.setColor(getResources().getColor(audition.colorResId()));
            auditionView.findViewById(R.id.voice_audition_bg).setBackgroundDrawable(shape);
            ((TextView) auditionView.findViewById(R.id.voice_audition_desc)).setText(audition.desc());
            // The tag goes on the inner image layout, which is the view later passed to
            // clickOnAuditionItem and highlighted.
            RelativeLayout image = (RelativeLayout) auditionView.findViewById(R.id.voice_audition_image);
            image.setTag(audition);
            // Restores the highlight for the effect passed in by the caller.
            if (audition == selectedAudition) {
                selectedItemView = image;
                highlightSelected(image);
            }
            tableRow.addView(auditionView);
            if ((cursor + 1) % 3 == 0 || audition == auditions[auditions.length - 1]) {
                auditionContainer.addView(tableRow);
            }
            cursor++;
        }
    }

    private void setupRecordPanel() {
        // Starting a recording clears recordedPath and stops playback. getPlayingCover
        // dereferences selectedItemView here, so this relies on a tile already being selected.
        recordPanel = new VoicePanel(this, preferencesHelper, recordClient, new VoiceAuditionListener() {
            @Override
            public void onAuditionStart() {
                recordedPath = null;
                stopPlayback();
                AppUtils.setVisibilityIfChanged(getPlayingCover(), View.GONE);
                AppUtils.setVisibilityIfChanged(coverView, View.VISIBLE);
            }

            @Override
            public void onAuditionUpdate(VoiceAudition audition, String audioPath, long recordDuration) {
                // Each finished recording is tracked for deletion and played at once with the
                // currently selected effect.
                recordedPath = audioPath;
                tempFiles.add(audioPath);
                playSelectedSample();
                AppUtils.setVisibilityIfChanged(coverView, (View.GONE));
            }

            @Override
            public void onAuditionFinish() {
                AppUtils.setVisibilityIfChanged(coverView, (View.VISIBLE));
            }
        }, bottomPanContainer);
        // Opening the panel shows the slide-to-cancel hint. The slide and finish callbacks add no
        // behaviour beyond returning true.
        recordPanel.setCallback(new VoicePanel.PanelCallback() {
            @Override
            public void onPanelOpen(RecordVoiceTips tipsPanel, VoicePanel.PanelViews views) {
                tipsPanel.showHint(R.string.hint_slide_to_cancel_rec_voice);
            }

            @Override
            public void onSlide(RecordVoiceTips tipsPanel, boolean isMovedDown) {
            }

            @Override
            public boolean onRecordFinish(RecordVoiceTips tipsPanel, VoicePanel.PanelViews views, boolean saveRecord) {
                return true;
            }
        });
        VoicePanel.PanelViews panelViews = recordPanel.getViews();
        // Hides the panel's extra options and re-centres the record button with zero margins
        // inside the bottom container.
        panelViews.hideOptions();
        ImageButton button = panelViews.getRecordButton();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, 0, 0);
        button.setLayoutParams(layoutParams);
        bottomPanContainer.addView(recordPanel.getRootView());
    }

    private void highlightSelected(View selectedItem) {
        // Marks the tile with the selected-border drawable. clickOnAuditionItem clears it again
        // with setBackgroundResource(0).
        selectedItem.setDrawingCacheBackgroundColor(getResources().getColor(android.R.color.transparent));
        selectedItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_audition_item_selected_border));
    }

    /**
     * Shows the tile's playing cover and asks the client to play recordedPath with the selected
     * effect. The callback hides the cover on completion, and on error it first shows a toast. The
     * path returned by playSample is added to tempFiles.
     */
    private void playSelectedSample() {
        final ImageView cover = getPlayingCover();
        AppUtils.setVisibilityIfChanged(cover, View.VISIBLE);
        String audioPath = recordClient.playSample(recordedPath, selectedAudition, new RequestCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                // Uses the application context, so the toast does not depend on this activity
                // still being alive.
                ToastHelper.showToast(MainApplication.getInstance(), R.string.toast_voice_file_error, Toast.LENGTH_SHORT);
                onComplete();
            }

            @Override
            public void onComplete() {
                AppUtils.setVisibilityIfChanged(cover, View.GONE);
            }
        });
        tempFiles.add(audioPath);
    }

    /**
     * The playing cover lives inside the selected tile, so its visibility always refers to
     * selectedItemView.
     */
    private ImageView getPlayingCover() {
        return (ImageView) selectedItemView.findViewById(R.id.voice_audition_playing_cover);
    }

    private void stopPlayback() {
        if (recordClient.onPlaying()) {
            recordClient.stopPlay();
        }
    }

    /**
     * Lazily creates the result intent, so one is only returned once a selection has changed.
     */
    private Intent getResultIntent() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        return resultIntent;
    }

}
