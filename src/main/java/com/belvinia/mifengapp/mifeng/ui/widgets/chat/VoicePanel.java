/*
 * Drives a hold-to-record voice panel. Pressing the record button starts recording with the
 * selected voice effect and a 60-second countdown. Sliding above the button marks the recording
 * for cancellation, and releasing stops it and asks PanelCallback whether to send. state holds bit
 * flags: NORMAL when idle, RECORDING while held, and FLING added when the countdown runs out and
 * sends on its own. The recorder reports back through a main-looper Handler that forwards results
 * to VoiceAuditionListener, while a gallery picks the voice effect and remembers it in
 * preferences.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.models.helpers.CountDownTimer;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.ui.VoiceAuditionListener;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.VoiceAuditionAdapter;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;
import com.belvinia.mifengapp.mifeng.utils.ReflectionUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.android.soundtouch.VoiceManager;

public class VoicePanel implements View.OnTouchListener {

    public VoiceManager recorder;
    private PanelCallback callback;
    // state of this panel
    private int state = PAN_STATE_NORMAL;
    /**
     * True when the current recording should be dropped; set by slides and cancel events, cleared
     * by resetRecording.
     */
    private boolean cancelIntent;
    private CountDownTimer timer;
    /**
     * True once the countdown shows its final seconds; while set, slide feedback is not forwarded,
     * so the countdown display is not replaced.
     */
    private boolean countdownActive;
    /**
     * Press length in milliseconds: measured on release with 300 added, or fixed at 60000 after
     * the countdown ends. The handler compares it with 1000 before reporting and zeroes it after a
     * report.
     */
    private long recordDuration;
    private long recordStartTime;

    private PanelViews views;
    private Context context;
    private Animation zoomInAnim;
    private Animation zoomOutAnim;
    private RelativeLayout rootView;
    private VoiceAuditionListener startCallback;
    private PreferencesHelper preferences;

    /**
     * Flag values are distinct bits, so setState replaces the state while addState combines flags;
     * after an automatic send the state is RECORDING | FLING, which is 6.
     */
    private static final int PAN_STATE_NORMAL = 1;
    private static final int PAN_STATE_RECORDING = 2;
    private static final int PAN_STATE_FLING = 4;
    private VoiceAudition audition = VoiceAudition.DEFAULT;
    public RecordVoiceTips hintView;

    /**
     * While true, every touch on the record button is consumed and ignored; a sending release
     * shorter than one second sets it, and resetRecording clears it after the warning.
     */
    private boolean tooShort;

    private RecordListener listener;

    public VoicePanel(
            Context context,
            PreferencesHelper helper,
            VoiceManager recorder,
            VoiceAuditionListener callback,
            ViewGroup parent) {

        this.context = context;
        this.preferences = helper;
        this.recorder = recorder;
        this.startCallback = callback;

        LayoutInflater inflater = LayoutInflater.from(context);
        hintView = new RecordVoiceTips(context);
        rootView = (RelativeLayout) inflater.inflate(R.layout.bottom_pan_voice, parent, false);
        rootView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.bottom_pan_height)
                )
        );

        views = new PanelViews(rootView);
        zoomInAnim = AnimationUtils.loadAnimation(context, R.anim.voice_rec_button_zoom_in_center);
        zoomOutAnim = AnimationUtils.loadAnimation(context, R.anim.voice_rec_button_zoom_out_center);
        views.recordButton.setOnTouchListener(this);

        setupAuditionGallery();

        setupGesture();

        // Built on the main looper so the recorder's callbacks run on the UI thread and may update
        // the hint view.
        recorder.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 8:
                        startCallback.onAuditionFinish();
                        break;
                    case 6:  // 录音完成
                        if (startCallback != null) {
                            // Only recordings of at least 1000 ms are reported as an update with
                            // the chosen effect and the file path; shorter ones call
                            // onAuditionFinish instead.
                            if (recordDuration >= 1000) {
                                startCallback.onAuditionUpdate(
                                        audition,
                                        recorder.getRecFilePath(),
                                        recordDuration);
                                recordDuration = 0L;
                            } else {
                                startCallback.onAuditionFinish();
                            }
                        }
                        break;
                    case 11:  // 音量大小
                        // msg.obj must be a Float here or the cast throws.
                        hintView.updateVolume((Float) msg.obj);
                        break;
                }
            }
        });
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setCallback(PanelCallback callback) {
        this.callback = callback;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    public PanelViews getViews() {
        return views;
    }

    public void showHint(int textRes) {
        hintView.showGuidance(textRes);
    }

    /**
     * Only the record button is handled; touches from any other view return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        switch (v.getId()) {
            case R.id.btn_rec_voice:
                handled = handleTouch(v, event);
                break;
        }

        return handled;
    }

    //处理录音按钮的touch事件
    private boolean handleTouch(View v, MotionEvent event) {
        // Returns true only for moves and for touches blocked by tooShort; returning false on
        // press and release lets the button's own touch handling run too.
        boolean handled = false;

        if (tooShort) {
            handled = true;
        } else {
            final Point point = AppUtils.getScreenLocation(v);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The static ChatSyncManager.syncEnabled flag is cleared on press and on every
                    // move and restored on release or cancel, so it stays off for the whole
                    // gesture.
                    ChatSyncManager.syncEnabled = false;

                    if (listener != null) {
                        listener.onRecordEnd();
                    }

                    // A press acts only when the state has the NORMAL bit; a press while the state
                    // is RECORDING | FLING, after an automatic send and before its release,
                    // changes nothing.
                    if (AppUtils.hasFlag(state, PAN_STATE_NORMAL)) {
                        setState(PAN_STATE_RECORDING);

                        if (startCallback != null) {
                            startCallback.onAuditionStart();
                        }

                        recordStartTime = System.currentTimeMillis();

                        if (callback != null) {
                            callback.onPanelOpen(hintView, views);
                        }

                        views.recordButton.startAnimation(zoomInAnim);

                        if (PermissionUtil.canRecordAudio()) {
                            recorder.start(audition);
                        } else {
                            ToastHelper.showToast(context, "没有录音权限", Toast.LENGTH_SHORT);
                        }

                        // Counts down 60 seconds in one-second ticks; onFinish sends on its own if
                        // the button is still held.
                        getTimer().start(60000L, 1000);

                        // The recorder is queried 300 ms after the press, and the tips panel opens
                        // only if onRecord reports true.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean result = recorder.onRecord();
                                if (result) {
                                    hintView.showTipsPanel();
                                }
                            }
                        }, 300);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture taken away mid-recording ends as a release above the button, so
                    // nothing is sent; after the 60 s auto-send it ends as a plain release.
                    cancelIntent = !AppUtils.hasFlag(state, PAN_STATE_NORMAL) && !AppUtils.hasFlag(state, PAN_STATE_FLING);
                // ACTION_CANCEL falls through to here after setting cancelIntent, so both end the
                // recording the same way.
                case MotionEvent.ACTION_UP:
                    ChatSyncManager.syncEnabled = true;

                    if (listener != null) {
                        listener.onRecordStart();
                    }

                    // addState keeps the RECORDING bit, so the release after an automatic send
                    // also passes here and returns the state to NORMAL.
                    if (AppUtils.hasFlag(state, PAN_STATE_RECORDING)) {
                        setState(PAN_STATE_NORMAL);
                        getTimer().cancel();
                        views.recordButton.startAnimation(zoomOutAnim);

                        boolean isSend = false;
                        if (callback != null) {
                            isSend = callback.onRecordFinish(hintView, views, cancelIntent);
                        }

                        final boolean result = isSend;
                        if (recorder.onRecord() && !tooShort) {
                            //录音时间太短不发送
                            recordDuration = System.currentTimeMillis() - recordStartTime;
                            // recorder.stop gets true only if the callback chose to send and the
                            // press lasted at least 1000 ms; stopping waits 300 ms, the same 300
                            // later added to recordDuration.
                            final boolean isContinueSend = isSend && recordDuration >= 1000;

                            ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recorder.stop(isContinueSend);
                                }
                            }, 300);

                            long delay = 0;
                            // For example, a sending release after 600 ms calls stop(false) after
                            // 300 ms, shows the too-short warning, sets tooShort and delays
                            // resetRecording by 1500 ms, so the button ignores touches that long;
                            // a non-sending short release resets at once.
                            if (result && recordDuration < 1000) {
                                hintView.showTipsResource(R.string.hint_rec_voice_too_short, R.drawable.ic_voice_record_warn);
                                delay = 1500;
                                tooShort = true;
                            }

                            recordDuration += 300;

                            ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetRecording();
                                }
                            }, delay);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    ChatSyncManager.syncEnabled = false;

                    // Moves count only during a recording that has not been sent by the countdown.
                    if (!AppUtils.hasFlag(state, PAN_STATE_NORMAL) && !AppUtils.hasFlag(state, PAN_STATE_FLING)) {
                        // Raw Y is compared with the y of the button's screen location from
                        // AppUtils.getScreenLocation; a smaller value means the finger is higher
                        // on screen, which marks cancellation.
                        if (event.getRawY() < point.y) {
                            cancelIntent = true;
                        } else {
                            cancelIntent = false;
                        }

                        if (callback != null && !countdownActive) {
                            callback.onSlide(hintView, cancelIntent);
                        }
                    }

                    handled = true;
                    break;
            }
        }

        return handled;
    }

    private void setupGesture() {
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings in the area are passed to the gallery so it scrolls as if it were touched
                // directly.
                return views.optionsGallery.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap from screen to gallery-local coordinates, finds the adapter
                // position there and subtracts the first visible position to get a child index; a
                // tap on position 5 with position 3 first visible passes 2 to the gallery's
                // scrollToChild, invoked by reflection.
                Point point = AppUtils.getScreenLocation(views.optionsGallery);

                int x = (int) e.getRawX() - point.x;
                int y = (int) e.getRawY() - point.y;
                int position = views.optionsGallery.pointToPosition(x, y);

                int first = views.optionsGallery.getFirstVisiblePosition();

                Class<?>[] types = new Class<?>[]{int.class};
                Object[] values = new Object[]{position - first};
                ReflectionUtils.invokeMethod(views.optionsGallery, "scrollToChild", types, values);

                return false;
            }
        });

        // The detector's onDown returns false, so being long-clickable makes the fling area
        // consume the down event in its own touch handling, and later moves and the fling keep
        // reaching this listener.
        views.flingArea.setLongClickable(true);
        views.flingArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    //设置声音效果
    private void setupAuditionGallery() {
        final VoiceAuditionAdapter adapter = new VoiceAuditionAdapter(context);
        views.optionsGallery.setAdapter(adapter);
        // Gallery positions index VoiceAudition.values() directly, so the adapter's item order
        // must match the enum order. Each selection saves the position, moves the highlight,
        // switches the button and marker drawables between default and effect styles, and shows
        // the audition button only for a non-default effect.
        views.optionsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.savePrivate(position, "selected_voice_audition_position");
                adapter.setSelectedIndex(position);
                VoiceAudition audition = VoiceAudition.values()[position];

                if (audition == VoiceAudition.DEFAULT) {
                    views.recordButton.setBackgroundResource(R.drawable.ic_voice_record_default_btn);
                    views.selectedPoint.setBackgroundResource(R.drawable.voice_audition_selected_point_normal);
                    showHintOnce("voice_normal_mode", R.string.hint_voice_normal_mode);
                } else {
                    views.recordButton.setBackgroundResource(R.drawable.ic_voice_record_btn);
                    views.selectedPoint.setBackgroundResource(R.drawable.voice_audition_selected_point);
                    showHintOnce("voice_change_mode", R.string.hint_voice_change_mode);
                }

                AppUtils.setVisibilityIfChanged(
                        views.auditionButton,
                        audition == VoiceAudition.DEFAULT ? View.GONE : View.VISIBLE);
                setAudition(audition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved position, defaulting to 1; audition changes only through the
        // selection listener and stays DEFAULT until that listener runs.
        int position = preferences.getPrivate(int.class, "selected_voice_audition_position", 1);
        views.optionsGallery.setSelection(position);
    }

    private void showHintOnce(String prefKey, int textRes) {
        boolean shown = preferences.getPrivate(boolean.class, prefKey, false);
        if (!shown) {
            // The flag is written before the hint shows, so each key's hint appears at most once
            // while the stored flag remains.
            preferences.savePrivate(true, prefKey);
            showHint(textRes);
        }
    }

    private void setAudition(VoiceAudition audition) {
        this.audition = audition;
    }

    public CountDownTimer getTimer() {
        if (timer == null) {
            // Created lazily and reused for every recording, so start and cancel always act on the
            // same instance.
            timer = new CountDownTimer() {
                @Override
                protected void onTick(long millisUntilFinished) {
                    // Within the last ten seconds each tick shows the remaining whole seconds
                    // rounded up: 9400 ms left shows 10 and 8600 shows 9, and countdownActive then
                    // blocks slide feedback.
                    if (millisUntilFinished <= 10000L) {
                        countdownActive = true;
                        hintView.showTips(String.valueOf((int) Math.ceil((float) millisUntilFinished / 1000)), 0);
                    }
                }

                @Override
                protected void onFinish() {
                    //录音达到60s，自动发送
                    addState(PAN_STATE_FLING);
                    recordDuration = 60000L;
                    recorder.stop(true);
                    resetRecording();
                }
            };
        }

        return timer;
    }

    private void resetRecording() {
        // Clears the per-recording flags and hides the tips panel; runs after a release and after
        // an automatic send.
        this.cancelIntent = false;
        this.countdownActive = false;
        this.tooShort = false;
        hintView.hideTipsPanel();
    }

    /**
     * 设置当前处于哪种状态
     *
     * @param state 状态码
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 添加状态
     *
     * @param flag 状态
     */
    private void addState(int flag) {
        this.state |= flag;
    }

    public static class PanelViews {
        private RelativeLayout optionsContainer;
        private ImageButton recordButton;
        private ImageView auditionButton;
        private ImageView selectedPoint;
        private VoiceAuditionOptionsGallery optionsGallery;
        private FrameLayout flingArea;

        public PanelViews(View parentView) {
            optionsContainer = (RelativeLayout) parentView.findViewById(R.id.voice_bottom_pan_options);
            recordButton = (ImageButton) parentView.findViewById(R.id.btn_rec_voice);
            auditionButton = (ImageView) parentView.findViewById(R.id.btn_voice_audition);
            selectedPoint = (ImageView) parentView.findViewById(R.id.change_voice_option_selected_point);
            optionsGallery = (VoiceAuditionOptionsGallery) parentView.findViewById(R.id.change_voice_options);
            flingArea = (FrameLayout) parentView.findViewById(R.id.fling_area);
            recordButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        public VoiceAuditionOptionsGallery getOptionsGallery() {
            return optionsGallery;
        }

        public ImageButton getRecordButton() {
            return recordButton;
        }

        public RelativeLayout getOptionsContainer() {
            return optionsContainer;
        }

        /**
         * Hides the effect options and the fling area together, so the gone area receives no
         * gallery gestures.
         */
        public void hideOptions() {
            AppUtils.setVisibilityIfChanged(optionsContainer, View.GONE);
            AppUtils.setVisibilityIfChanged(flingArea, View.GONE);
        }
    }

    public interface PanelCallback {
        void onPanelOpen(RecordVoiceTips recVoiceHintView, PanelViews views);

        void onSlide(RecordVoiceTips recVoiceHintView, boolean cancelIntent);

        /**
         * Returns whether the finished recording should be sent; the panel still passes false to
         * stop if the press was under 1000 ms.
         */
        boolean onRecordFinish(RecordVoiceTips recVoiceHintView, PanelViews views, boolean cancelIntent);
    }

    /**
     * onRecordEnd is called when the button is pressed, and onRecordStart when it is released or
     * the gesture is cancelled.
     */
    public interface RecordListener {
        void onRecordStart();

        void onRecordEnd();
    }
}
