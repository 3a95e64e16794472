/*
 * Manages the chat screen's bottom panel area: one FrameLayout that shows a voice recorder,
 * emoticon grid, photo options or morph panel, traded off against the soft keyboard. The
 * constructor stores the views and callbacks and installs the touch and keyboard listeners. Each
 * panel is built on first request and cached in a field. Button clicks go through
 * switchPanAndIcons, which either hides the keyboard and shows the chosen panel or brings the
 * keyboard back. refreshPanButtons then resets the icons of buttons whose panel is not shown.
 * bindViews must run before setInputEnabled or any recording callback, because those use the bound
 * input-bar views.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.ui.VoiceAuditionListener;
import com.belvinia.mifengapp.mifeng.ui.PanelStateListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BottomPanMorphController;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.RecordVoiceTips;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.VoicePanel;
import com.qualeto.android.soundtouch.VoiceManager;

public class ChatBottomPanController implements VoicePanel.RecordListener {

    private LayoutInflater inflater;
    private PreferencesHelper preferencesHelper;

    private FrameLayout panContainer;

    private BottomPanMorphController morphPan;

    private View emoticonPanView;
    private View voicePanView;

    /**
     * Created with voicePanView inside getVoicePan, so getVoiceRecordPanel returns null until the
     * voice panel has been requested once.
     */
    private VoicePanel voiceRecordPanel;


    /**
     * Written only by the keyboard listener. switchPanAndIcons reads it so that a button tap while
     * the keyboard is up always opens the panel instead of toggling back to typing.
     */
    private boolean keyboardVisible;

    /**
     * Pixel height from resources, applied to the emoticon, photo and morph panels.
     */
    private int bottomPanHeight;
    /**
     * Last positive keyboard height reported, starting at 0. It is persisted under
     * "keyboard_height" whenever it changes.
     */
    private int keyboardHeight;

    private Activity activity;

    private InputMethodManager inputMethodManager;

    /**
     * Posted on rootView 150 ms after a panel is shown or the keyboard appears.
     */
    private Runnable hideRunnable;

    private EditText editText;

    private PanelStateListener keyboardListener;

    private View rootView;
    private VoiceManager recorder;
    private View photoPanView;
    private boolean callMemberEnabled;


    //  输入栏的 View
    private RelativeLayout inputBarLayout ;
    /**
     * Set only by bindViews and separate from editText. The constructor's editText drives focus
     * and keyboard handling, while this one is only enabled or disabled.
     */
    private EditText inputEditText ;

    private ImageButton addButton;
    private ImageView cameraButton;
    private ImageView albumButton;
    private ImageButton emoticonToggleButton;
    private ImageView voiceToggleView;

    private VoiceAuditionListener inputStateListener;


    /**
     * Reads the panel height, creates the empty panel container and the input manager, and gives
     * editText a LinkifyEditable factory before installing listeners. The container is not
     * attached to any layout here; getPanContainer exposes it for placement.
     */
    public ChatBottomPanController(Activity activity, PreferencesHelper preferencesHelper, View rootView, final EditText editText, PanelStateListener keyboardListener, Runnable hideRunnable, VoiceManager recorder) {
        this.activity = activity;
        this.preferencesHelper = preferencesHelper;
        this.rootView = rootView;
        this.editText = editText;
        this.keyboardListener = keyboardListener;
        this.hideRunnable = hideRunnable;
        this.recorder=recorder;

        bottomPanHeight = activity.getResources().getDimensionPixelSize(R.dimen.bottom_pan_height);

        inflater = LayoutInflater.from(activity);
        panContainer = new FrameLayout(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        editText.setEditableFactory(new LinkifyEditable.EditableFactory(4));
        initListeners();
    }

    /** 设置传给语音面板的回调 */
    public void setCallback(VoiceAuditionListener listener){
        // VoicePanel receives this listener only when it is first built in getVoicePan, so setting
        // it later does not reach an already created panel.
        this.inputStateListener = listener ;
    }

    /** 将底部的窗口设置为不可输入或者可以输入状态.*/
    public void setInputEnabled( boolean enabled ){
        // Either branch dereferences the views passed to bindViews.
        if( enabled ){
            enableInputViews() ;
        }else{
            disableInputViews() ;
        }
    }


    /** 设置输入栏的 View */
    public void bindViews( RelativeLayout inputLayout, ImageView camera, ImageView album, ImageButton emoticon, ImageView voice,
                           ImageButton addbtn, EditText input ){
        inputBarLayout = inputLayout ;
        cameraButton = camera ;
        emoticonToggleButton = emoticon ;
        voiceToggleView = voice ;
        addButton = addbtn ;
        inputEditText = input ;
        albumButton = album ;
    }


    public FrameLayout getPanContainer() {
        return panContainer;
    }

    /**
     * True whenever the container has any child, whether or not that child is currently visible.
     */
    public boolean hasPanView() {
        return panContainer.getChildCount()>0;
    }

    public boolean isPointInsidePan(Point point) {
        if(hasPanView()){
            Rect rect ;
            View childView;
            for (int i = 0; i < panContainer.getChildCount(); i++)
            {
                childView = panContainer.getChildAt(i);
                // Builds each child's on-screen rectangle from its screen location and size. For
                // example, a child at (0, 1500) sized 1080x600 covers x 0 to 1079 and y 1500 to
                // 2099, because Rect.contains excludes the right and bottom edges.
                Point location = AppUtils.getScreenLocation(childView);
                rect = new Rect(location.x, location.y, location.x + childView.getWidth(), location.y + childView.getHeight());
                if ( rect.contains(point.x, point.y) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes panels without touching the keyboard, then resets the icons of buttons whose panels
     * are gone.
     */
    public void clearPans() {
        panContainer.removeAllViews();
        refreshPanButtons();
    }



    public VoicePanel getVoiceRecordPanel() {
        return voiceRecordPanel;
    }

    public void showPan(View pan) {
        // Removing first keeps at most one panel from this method in the container. Re-adding a
        // cached view that still has a parent would throw IllegalStateException.
        panContainer.removeAllViews();
        panContainer.addView(pan);
        pan.invalidate(pan.getLeft(), pan.getTop(), pan.getRight(), pan.getBottom());
    }

    public void initListeners() {
        // A touch down that reaches the root view hides the keyboard and closes panels. This is
        // skipped while recorder.onRecord() returns true. Returning false leaves normal touch
        // handling untouched.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (recorder == null || !recorder.onRecord()) {
                        AppUtils.hideSoftInput(inputMethodManager, editText.getWindowToken());
                        panContainer.removeAllViews();
                        refreshPanButtons();
                    }
                }
                return false;
            }
        });

        // On finger up in the text field, an open panel is kept in place while the keyboard rises
        // and is removed 150 ms later. With no panel open, resize mode is simply restored.
        editText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(panContainer.getChildCount()>0)
                    {
                        delayRestoreSoftInput();
                    }
                    else
                    {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
                return false;
            }
        });


        // Keeps keyboardVisible current and saves any new positive height. When the keyboard
        // appears, panels are dropped so the two never stack. The forwarded height is the stored
        // one: after a show at 800 px, a hide reporting 0 still forwards 800.
        AppUtils.addKeyboardListener(activity, activity.getResources().getDisplayMetrics(), new PanelStateListener() {
            @Override
            public void onStateChanged(boolean visible, int keyboardHeightInPx) {
                keyboardVisible = visible;
                if(keyboardHeightInPx>0 && keyboardHeight!=keyboardHeightInPx) {
                    keyboardHeight = keyboardHeightInPx;
                    preferencesHelper.savePublic(keyboardHeight, "keyboard_height");
                }
                if(visible) {
                    panContainer.removeAllViews();
                    editText.setCursorVisible(true);
                    rootView.postDelayed(hideRunnable, 150);
                }
                refreshPanButtons();
                if(keyboardListener!=null) {
                    keyboardListener.onStateChanged(visible, keyboardHeight);
                }
            }
        });
    }

    /**
     * ADJUST_NOTHING is set first so the keyboard overlays the still-present panel instead of
     * resizing the layout. After 150 ms the panel is removed and ADJUST_RESIZE returns. The
     * no-argument Handler binds to the calling thread's Looper, so this must run on a looper
     * thread such as the UI thread.
     */
    private void delayRestoreSoftInput() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                panContainer.removeAllViews();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }, 150);
    }

    /**
     * The button fields start null and are set only by the click methods, so only buttons clicked
     * at least once are reset. Calling getPhotoPan here also re-hides its call-member views.
     */
    private void refreshPanButtons() {
        if(voiceButton!=null && !getVoicePan().isShown()) {
            setPanIcon(voiceButton, R.drawable.ic_voice_add);
        }
        if(emoticonButton!=null && !getEmoticonPan().isShown()) {
            setPanIcon(emoticonButton, R.drawable.ic_emoticon_add_btn);
        }
        if(photoButton!=null && !getPhotoPan().isShown()) {
            setPanIcon(photoButton, R.drawable.ico_xiaoxi_xiangce);
        }
    }

    /**
     * On first call, builds the VoicePanel, registers this controller as its record listener and
     * caches the panel's root view. The callback hides the options row when the panel opens and
     * swaps hint text as the finger slides. It restores the options row when recording finishes
     * and returns the negation of abort to VoicePanel.
     */
    private View getVoicePan() {
        if(voicePanView ==null) {
            voiceRecordPanel = new VoicePanel(activity, preferencesHelper, recorder, inputStateListener, panContainer);
            voiceRecordPanel.setListener(this);
            voiceRecordPanel.setCallback(new VoicePanel.PanelCallback() {
                @Override
                public void onPanelOpen(RecordVoiceTips recordVoiceTips, VoicePanel.PanelViews views) {
                    AppUtils.setVisibilityIfChanged(views.getOptionsContainer(), View.INVISIBLE);
                    recordVoiceTips.showHint(R.string.hint_slide_to_cancel_rec_voice);
                }
                @Override
                public void onSlide(RecordVoiceTips recordVoiceTips, boolean fingerUp) {
                    if(fingerUp)
                    {
                        recordVoiceTips.showTipsResource(R.string.hint_leave_to_cancel_rec_voice, R.drawable.ic_voice_record_cancel);
                    }
                    else
                    {
                        recordVoiceTips.showHint(R.string.hint_slide_to_cancel_rec_voice);
                    }
                }
                @Override
                public boolean onRecordFinish(RecordVoiceTips recordVoiceTips, VoicePanel.PanelViews views, boolean abort) {
                    AppUtils.setVisibilityIfChanged(views.getOptionsContainer(), View.VISIBLE);
                    return !abort;
                }
            });
            voicePanView = voiceRecordPanel.getRootView();
        }
        return voicePanView;
    }

    private View getEmoticonPan() {
        if(emoticonPanView ==null) {
            emoticonPanView = com.belvinia.mifengapp.mifeng.ui.EmoticonHelper.createEmoticonPanel(activity, bottomPanHeight, inflater, panContainer);
        }
        return emoticonPanView;
    }

    private View getPhotoPan() {
        if(photoPanView ==null) {
            // Inflated against panContainer only for its layout params and not attached, so
            // showPan can add it. Its height is then fixed to bottomPanHeight.
            photoPanView = inflater.inflate(R.layout.chat_bottom_pan_main, panContainer, false);
            photoPanView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomPanHeight));
        }
        // Runs on every call, not only on creation, so the call-member icon and text are hidden
        // every time the panel is fetched.
        View callMemberIcon = photoPanView.findViewById(R.id.call_member_icon);
        AppUtils.setVisibilityIfChanged(callMemberIcon, View.GONE);
        View callMemberText = photoPanView.findViewById(R.id.call_member_text);
        AppUtils.setVisibilityIfChanged(callMemberText, View.GONE);
        return photoPanView;
    }

    /**
     * Created once with the shared panel height. clickOnMorphPan still inflates a new view from it
     * on every click.
     */
    public BottomPanMorphController getMorphPan() {
        if(morphPan==null) {
            morphPan = new BottomPanMorphController();
            morphPan.setPanHeight(bottomPanHeight);
        }
        return morphPan;
    }

    private View voiceButton;
    /**
     * The button is remembered so refreshPanButtons can reset it later. The normal icon is passed
     * for the keyboard-return case and the selected icon for the panel-open case.
     */
    public void clickOnVoiceBottomPan(View triggerView) {
        voiceButton = triggerView;
        switchPanAndIcons(voiceButton, R.drawable.ic_voice_add, R.drawable.ico_xuanzhong_yuyin, getVoicePan());
    }

    private View emoticonButton;
    public void clickOnEmoticonBottomPan(View triggerView) {
        emoticonButton = triggerView;
        switchPanAndIcons(emoticonButton, R.drawable.ic_emoticon_add_btn, R.drawable.ico_xuanzhong_biaoqin, getEmoticonPan());
    }

    private View photoButton;
    /**
     * This method and clickOnAddBottomPan share photoButton and the photo panel, so whichever was
     * clicked last is the button that refreshPanButtons resets.
     */
    public void clickOnPhotoBottomPan(View triggerView, boolean _callMemberEnabled) {
        callMemberEnabled = _callMemberEnabled;
        photoButton = triggerView;
        switchPanAndIcons(photoButton, R.drawable.ico_xiaoxi_xiangce, R.drawable.ico_xuanzhong_xiangce, getPhotoPan());
    }


    public void clickOnAddBottomPan(View triggerView, boolean _callMemberEnabled) {
        callMemberEnabled = _callMemberEnabled;
        photoButton = triggerView;
        switchPanAndIcons(photoButton, R.drawable.ico_xiaoxi_xiangce, R.drawable.ico_xuanzhong_xiangce, getPhotoPan());
    }

    public void clickOnMorphPan(View triggerView) {
        // Both icon ids are 0, so opening or closing the morph panel never changes the trigger's
        // icon.
        switchPan(triggerView, 0, getMorphPan().inflateView(panContainer));
    }

    /**
     * Returns the constructor's editText, not the field set by bindViews.
     */
    public EditText getInputEditText() {
        return editText;
    }

    private void switchPan(View triggerView, int showIconId, View panView) {
        switchPanAndIcons(triggerView, showIconId, 0, panView);
    }

    /**
     * Does nothing while editText is disabled. For example, with the emoticon panel open and the
     * keyboard hidden, tapping the emoticon button again takes the else branch. That brings the
     * keyboard back and restores ic_emoticon_add_btn on the button.
     */
    private void switchPanAndIcons(View triggerView, int showIconId, int hideIconId, View pan) {
        if (editText.isEnabled()) {
            // When the keyboard is up or this panel is not showing, the layout is frozen with
            // ADJUST_NOTHING before the keyboard hides, so the panel can take its place without
            // the screen jumping.
            if (keyboardVisible || !pan.isShown()) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                AppUtils.hideSoftInput(inputMethodManager, editText.getWindowToken());
                showPan(pan);
                rootView.postDelayed(hideRunnable, 150);
                if (hideIconId != 0) {
                    setPanIcon(triggerView, hideIconId);
                }
            } else {
                // The panel is already showing with the keyboard down, so the tap toggles back to
                // typing. The panel is removed and resize mode restored 150 ms after the keyboard
                // is requested.
                editText.requestFocus();
                delayRestoreSoftInput();
                inputMethodManager.showSoftInput(editText, 0);
                if (showIconId != 0) {
                    setPanIcon(triggerView, showIconId);
                }
            }
            editText.setCursorVisible(true);
            // Resets icons of other buttons whose panels are no longer shown, such as the one
            // whose panel showPan just replaced.
            refreshPanButtons();
        }
    }

    /**
     * An ImageView receives the icon as its image, stretched with FIT_XY and with its background
     * cleared. Any other view receives the icon as its background.
     */
    private void setPanIcon(View triggerView, int showIconId) {
        if(triggerView instanceof ImageView) {
            ImageView imageView = (ImageView) triggerView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(showIconId);
            imageView.setBackgroundDrawable(null);
        } else {
            triggerView.setBackgroundResource(showIconId);
        }
    }


    /**
     * Both record callbacks come from the VoicePanel built in getVoicePan and touch the bound
     * input-bar views, so bindViews must have run before recording.
     */
    @Override
    public void onRecordStart() {
        enableInputViews();
    }

    @Override
    public void onRecordEnd() {
        disableInputViews();
    }

    /** 设置输入栏为可输入状态 */
    private void enableInputViews(){
        // Each button's image is swapped along with its enabled state. disableInputViews does the
        // reverse with the alternate drawables.
        inputBarLayout.setEnabled( true ) ;
        inputEditText.setEnabled( true ) ;
        addButton.setEnabled( true ) ;
        cameraButton.setEnabled( true );
        cameraButton.setImageResource( R.drawable.ico_xiaoxi_paizhao );
        emoticonToggleButton.setEnabled( true );
        emoticonToggleButton.setImageResource( R.drawable.ico_xiaoxi_biaoqin );
        voiceToggleView.setEnabled( true );
        voiceToggleView.setImageResource( R.drawable.ic_voice_add );
        albumButton.setEnabled( true );
        albumButton.setImageResource( R.drawable.ico_xiaoxi_xiangce );
    }


    /** 设置输入栏为不可输入状态 */
    private void disableInputViews(){
        inputBarLayout.setEnabled( false ) ;
        inputEditText.setEnabled( false ) ;
        addButton.setEnabled( false ) ;
        cameraButton.setEnabled(  false );
        cameraButton.setImageResource( R.drawable.ico_jinyan_xiangji );
        emoticonToggleButton.setEnabled( false );
        emoticonToggleButton.setImageResource( R.drawable.ico_jinyan_biaoqin );

        voiceToggleView.setEnabled( false );
        voiceToggleView.setImageResource( R.drawable.ico_jinyan_yuyin );

        albumButton.setEnabled( false );
        albumButton.setImageResource( R.drawable.ico_jinyan_xiangce );
    }


}
