/*
 * Hosts a chat screen (message list, input bar, bottom panels and voice playback) and leaves the
 * chat's identity and server parameters to subclasses through abstract hooks. Every outgoing
 * message is built by the ChatSyncManager, passed through a privilege check in sendMessage, sent,
 * appended to the adapter and scrolled into view. Results come back through a ChatObserver and a
 * storage DataChangeObserver. Both are registered at the end of onCreate and removed in onDestroy,
 * and both act only when their chat id matches getChatBase(). Voice playback is shared through the
 * VoicePlayer singleton and steered by headset broadcasts and proximity-sensor events. onResume
 * and onPause mark the chat as current and save the input draft.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.ServerClock;
import com.belvinia.mifengapp.mifeng.services2.VoicePlayer;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImg;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SendMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.AudioManagerHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.receivers.HeadsetPlugReceiver;
import com.belvinia.mifengapp.mifeng.ui.PanelStateListener;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.VoiceAuditionListener;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.TransientImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.DialogFactory;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatMessageAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatMoreNewMessageBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.VoiceAuditionOptionsGallery;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.VoiceModeHint;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.VoicePanel;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ChatBottomPanController;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.qualeto.common.json.JacksonMapper;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common logic for all kinds of chats.
 */
public abstract class BaseChatActivity extends BaseImageHandlerActivity implements SensorEventListener, AbsListView.OnScrollListener {
    private static final Logger LOG = LoggerFactory.getLogger(BaseChatActivity.class);

    protected LinearLayout container;
    protected FrameLayout fixedHeader;
    protected ListView listView;
    protected ChatMoreNewMessageBar newMessageBar;

    protected EditText editText;
    protected ImageButton addEmoticonButton;
    protected ImageButton sendButton;

    protected ImageView addButton;
    protected ImageView addFromPhotoButton;
    protected ImageView addVoiceButton;

    /**
     * Taken from HandlerRegistry in onCreate. It creates, sends, deletes and retracts messages,
     * tracks read state, and is told which chat is open: onResume sets the chat id and onPause
     * sets it to null.
     */
    protected ChatSyncManager chatSyncManager;
    protected TextView chatLayerText;
    private TextView playVoiceModeText;

    /**
     * Built in onCreate. It owns the morphing bottom panels, including the voice-record panel. Its
     * state listener keeps panelOpen current, and its scroll callback calls scrollToBottom.
     */
    protected ChatBottomPanController bottomPanController;

    protected MenuItem infoMenuItem, optionMenuItem;
    protected View morphView;
    protected ImageView triangleView;
    /**
     * Created lazily by getMessageAdapter. onBackPressed, exitDeleteMode, enterDeleteMode and
     * deletedChatList read this field directly, so they rely on getMessageAdapter having run
     * before them.
     */
    private ChatMessageAdapter messageAdapter;
    private DisplayImageOptions avatarOptions;
    protected ImageView avatarView;
    protected View progressView;

    protected ScopedUser loginUser;
    protected ScopedUser anonymousUser;// used when loginUser is null
    protected boolean canSendInputting = true;

    private SensorManager sensorManager;
    private PowerManager powerManager;
    /**
     * Holds the speaker/earpiece choice and a locked flag. The headset receiver sets the lock
     * while a headset is plugged in, and the hint-hiding checks consult the lock.
     */
    private VoiceModeHint voiceModeHint;
    private HeadsetPlugReceiver headsetReceiver;
    private IntentFilter headsetFilter;

    /**
     * A proximity screen-off wake lock. onSensorChanged acquires it when the sensor reports
     * something near during playback and releases it when the reading returns to maximum range.
     * onDestroy releases it if still held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Set when playback of a voice starts and cleared when it starts or completes.
     * playVoiceMessage compares it with the tapped voice so a second tap on the playing voice
     * stops it.
     */
    private String playingVoiceId;
    /**
     * The last image path seen. onImageReturned sets it, and onOtherResult falls back to it when
     * the selection result carries no path.
     */
    private String imagePath;

    /**
     * Built only on first use and then reused, so the privilege and subject of the first
     * showPrivilegeDialog call stay in the dialog for the rest of the activity's life.
     */
    private AlertDialog privilegeDialog;

    /**
     * Written by the bottom-panel state listener set up in onCreate whenever a panel opens or
     * closes.
     */
    protected boolean panelOpen;

    protected LinearLayout deletePanel, chatPanel;
    /**
     * Replaced on every showProgressDialog call. The delete and retract callbacks in chatObserver
     * dismiss whichever dialog is stored here last.
     */
    public ProgressDialog progressDialog;
    protected FileHelper fileHelper;
    protected JacksonMapper jacksonMapper;

    /**
     * Read by onCreateOptionsMenu only when hasOptionAction() returns true. The default 0 gives no
     * specific icon.
     */
    protected int getOptionIconRes() {
        return 0;
    }

    /**
     * Called in onCreate after the views, the bottom-panel controller and the headset receiver are
     * set up. It must leave getChatBase() non-null, because its chat id is read right after for
     * the draft and later in onResume.
     */
    protected abstract void initChatState(Bundle savedInstanceState);

    /**
     * Sent along with every message request from sendMessage, including resends.
     */
    protected abstract Map<String, Object> getChatParams();

    /**
     * When true, onCreateOptionsMenu gives the info action the icon from getInfoIconRes.
     */
    protected boolean hasInfoAction() {
        return true;
    }

    protected boolean hasOptionAction() {
        return false;
    }

    /**
     * Forwarded to the bottom-panel controller by the album and take-photo click handlers.
     */
    protected boolean isPhotoEnabled() {
        return false;
    }

    /**
     * Applied once to the bottom-panel controller in onCreate, after initChatState, so subclasses
     * can base it on chat state.
     */
    protected boolean isInputEnabled() {
        return true;
    }

    protected int getInfoIconRes() {
        return 0;
    }

    /**
     * Most callers assume a non-null result. Only dataChangeObserver and finish check for null
     * first.
     */
    protected abstract ChatBase getChatBase();

    public abstract void clickOnAvatar(View view);

    /**
     * Invoked from chatObserver after a send succeeded for this chat and the list has been
     * scrolled to the bottom.
     */
    protected abstract void onMessageSent();

    /**
     * Builds the dialog but does not show it. Callers chain .show() on the result. The instance is
     * stored so the delete and retract callbacks can dismiss it later.
     */
    public Dialog showProgressDialog(Context context, String msg, boolean cancel) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancel);
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    /**
     * Binds every widget from activity_base_chat. It must run after setContentView and before any
     * code that touches these fields.
     */
    private void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        deletePanel = (LinearLayout) findViewById(R.id.del_pan);
        chatPanel = (LinearLayout) findViewById(R.id.chat_pan);
        listView = (ListView) findViewById(R.id.list_view);
        newMessageBar = (ChatMoreNewMessageBar) findViewById(R.id.new_messages_bar);

        editText = (EditText) findViewById(R.id.edit_box);
        addEmoticonButton = (ImageButton) findViewById(R.id.add_emoticon);
        sendButton = (ImageButton) findViewById(R.id.send);

        addButton = (ImageView) findViewById(R.id.add);
        addFromPhotoButton = (ImageView) findViewById(R.id.addFromPhoto);
        addVoiceButton = (ImageView) findViewById(R.id.add_voice);
        playVoiceModeText = (TextView) findViewById(R.id.play_voice_mode);
        chatLayerText = (TextView) findViewById(R.id.chat_layer);
        fixedHeader = (FrameLayout) findViewById(R.id.fixed_header);
        avatarView = (ImageView) findViewById(R.id.avatar);
        morphView = findViewById(R.id.morph);
        triangleView = (ImageView) findViewById(R.id.triangle);
        progressView = findViewById(R.id.progress);
    }

    /**
     * Hook called on every edit, after the send button's enabled state has been updated. The base
     * version does nothing.
     */
    protected void onInputChanged(Editable editable) {

    }

    /**
     * The send button is disabled while the box is blank (see the TextWatcher in onCreate), so
     * this normally sends non-blank text.
     */
    public void clickOnSend(View btn) {
        sendTextMessage(editText.getText().toString());
    }

    /**
     * Reads the message from the view's chat_message_tag. A message with no user gets the current
     * user before anything else. A voice message in normal status is played instead of offering
     * actions; any other message gets a resend/delete dialog.
     */
    public void clickOnRetrySend(View btn) {
        final ChatMessage chatMessage = (ChatMessage) btn.getTag(R.id.chat_message_tag);
        if (chatMessage != null) {
            if (chatMessage.getUser() == null) {
                chatMessage.setUser(getCurrentUser());
            }
            if (chatMessage.isVoice() && chatMessage.getStatus() == ChatMessage.STATUS_NORMAL) {
                hideInputPanels();
                playVoiceMessage(chatMessage);
            } else {
                // Keys are the action ids the listener below switches on, and values are label
                // resources: 3 resends through sendMessage, 4 removes the message from the adapter
                // only.
                SimpleArrayMap<Integer, Integer> actionMap = new SimpleArrayMap<Integer, Integer>();
                actionMap.put(3, R.string.message_action_resend);
                actionMap.put(4, R.string.message_action_delete);

                ItemListDialogBuilder itemDialog = new ItemListDialogBuilder(this, displayMetrics, eventBus);
                itemDialog.setTitle(R.string.dialog_title_message);
                itemDialog.showItemDialog(actionMap, new ItemListDialogBuilder.ItemSelectListener() {

                    @Override
                    public void onItemSelected(int actionType) {

                        switch (actionType) {
                            case 4:
                                getMessageAdapter().removeMessage(chatMessage);
                                break;
                            case 3:
                                sendMessage(chatMessage);
                                break;
                            default:
                                break;
                        }

                    }
                });

                // The dialog is skipped when the activity is already finishing.
                if (!isFinishing()) {
                    itemDialog.show();
                }

            }
        }
    }

    /**
     * Reuses the cached dialog and only shows it if it is not already on screen, so repeated
     * refusals do not stack dialogs.
     */
    protected void showPrivilegeDialog(UserPrivilege privilege, String subject) {
        if (privilegeDialog == null) {
            privilegeDialog = DialogFactory.createPrivilegeDialog(this, privilege, subject);
        }

        if (!privilegeDialog.isShowing()) {
            privilegeDialog.show();
        }
    }

    /**
     * The box is cleared right after sendMessage returns, whether or not the privilege check lets
     * the message through.
     */
    private void sendTextMessage(String text) {
        sendMessage(chatSyncManager.createTextMessage(getChatBase().getChatId(), this.getCurrentUser(), text));
        editText.setText("");
    }

    /**
     * autoRemove comes from the image-selection result in onOtherResult and is passed unchanged to
     * the message factory.
     */
    private void sendImage(String path, boolean autoRemove) {
        sendMessage(chatSyncManager.createImageMessage(getChatBase().getChatId(), this.getCurrentUser(), path, autoRemove));
    }

    /**
     * Called for custom emoticons picked in the panel. The id is the emoticon image's id.
     */
    private void sendEmoticon(String emoticonId) {
        sendMessage(chatSyncManager.createEmoticonMessage(getChatBase().getChatId(), this.getCurrentUser(), emoticonId));
    }

    /**
     * Shared path for text, image, emoticon, voice and resent messages. Only when the user's
     * privilege allows chat messages is the request sent, the message appended to the adapter and
     * the list scrolled. Otherwise the privilege dialog is shown and nothing is added.
     */
    private void sendMessage(final ChatMessage chatMessage) {
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile user, UserPrivilege privilege) {
                if (privilege.isCanSendChatMessage()) {
                    chatSyncManager.sendMessageRequest(getChatParams(), chatMessage);
                    getMessageAdapter().addMessage(chatMessage);
                    scrollToBottom();
                } else {
                    showPrivilegeDialog(privilege, "发消息");
                }
            }
        }, false, false);
    }

    /**
     * Hides the soft keyboard using the controller's input field and closes any open bottom panel
     * before playback or message handling.
     */
    private void hideInputPanels() {
        AppUtils.hideSoftInput(inputMethodManager, bottomPanController.getInputEditText().getWindowToken());
        bottomPanController.clearPans();
    }

    /**
     * A null message only hides the mode hint. Tapping the voice that is currently playing stops
     * it. Any other tap releases the player, installs a fresh listener bound to this message and
     * starts playback.
     */
    private void playVoiceMessage(final ChatMessage chatMessage) {

        if (chatMessage == null) {
            voiceModeHint.hideHint();
            return;
        }

        // Read before playback begins, because onPlayStart marks incoming voices as read.
        // onPrepared then uses the captured value: a tap on an unread voice passes needPlay = true
        // to the following unread voices, and a tap on an already read voice passes false.
        final boolean isRead = chatSyncManager.isMessageRead(chatMessage);
        String voiceId = ((ChatMsgVoice) chatMessage.getChatMsgItem()).getVoiceId();
        // Voice ids are compared with StringUtils.equals, so a null playingVoiceId never matches.
        if (VoicePlayer.getInstance().isPlaying() && StringUtils.equals(playingVoiceId, voiceId)) {
            VoicePlayer.getInstance().release();
        } else {
            VoicePlayer.getInstance().release();
            // setListener replaces any earlier listener, so only the most recently tapped
            // message's callbacks stay active.
            VoicePlayer.getInstance().setListener(new VoicePlayer.VoicePlayListener() {

                @Override
                public void onDownloadStarted(ChatMessage msg) {
                    ((ChatMsgVoice) msg.getChatMsgItem()).setStatus(ChatMsgVoice.VoiceStatus.DOWNLOADING);
                    refreshMessageItem(msg);
                }

                @Override
                public void onPrepared(ChatMessage msg) {
                    ((ChatMsgVoice) msg.getChatMsgItem()).setStatus(ChatMsgVoice.VoiceStatus.EXIST);
                    refreshMessageItem(msg);
                    // Persists the tapped message captured by this listener, not necessarily the
                    // prepared one.
                    appFacade.getChatMessageStorage().updateChatMessage(chatMessage);
                    // Matches on server id or local id, so only the tapped message's own
                    // preparation starts the walk over later voices. Preparations of the voices
                    // queued by playNextVoice do not start it again.
                    if (StringUtils.equals(msg.getMsgId(), chatMessage.getMsgId())
                            || StringUtils.equals(msg.getLocalId(), chatMessage.getLocalId())) {
                        playNextVoice(msg, !isRead);
                    }
                }

                @Override
                public void onDownloadFailed(ChatMessage msg) {
                    ((ChatMsgVoice) msg.getChatMsgItem()).setStatus(ChatMsgVoice.VoiceStatus.FAILED);
                    refreshMessageItem(msg);
                }

                @Override
                public void onDownloadCancelled(ChatMessage msg) {
                    ((ChatMsgVoice) msg.getChatMsgItem()).setStatus(ChatMsgVoice.VoiceStatus.INIT);
                    refreshMessageItem(msg);
                }

                @Override
                public void onPlayStart(ChatMessage msg) {
                    // Remembers the playing voice id for the toggle check. For a message not sent
                    // by the login user, it also marks the voice as read in the sync manager and
                    // saves the tapped message.
                    ChatMsgVoice msgVoice = (ChatMsgVoice) msg.getChatMsgItem();
                    playingVoiceId = msgVoice.getVoiceId();
                    msgVoice.setStatus(ChatMsgVoice.VoiceStatus.PLAYING);
                    refreshMessageItem(msg);
                    if (!msg.isFromLoginUser()) {
                        chatSyncManager.setVoiceRead(msg.getMsgId(), msg.getTime());
                        getMessageAdapter().notifyDataSetChanged();
                        appFacade.getChatMessageStorage().updateChatMessage(chatMessage);
                    }
                    // The hint is only adjusted in earpiece mode or while a headset locks it: it
                    // is hidden during playback, otherwise its icon is refreshed.
                    if (!voiceModeHint.isSpeakerMode() || voiceModeHint.isLocked()) {
                        if (VoicePlayer.getInstance().isPlaying()) {
                            voiceModeHint.hideHint();
                        } else {
                            voiceModeHint.refreshIcon();
                        }
                    }
                }

                @Override
                public void onPlayStarted(ChatMessage msg) {
                    resetVoiceState(msg);
                }

                @Override
                public void onPlayCompleted(ChatMessage msg) {
                    resetVoiceState(msg);
                }

                // onPlayStarted and onPlayCompleted both end here. It clears the playing id,
                // returns the voice status to INIT and hides the hint unless speaker mode is
                // active and unlocked.
                private void resetVoiceState(ChatMessage msg) {
                    playingVoiceId = null;
                    if (msg != null && msg.getChatMsgItem() != null) {
                        ((ChatMsgVoice) msg.getChatMsgItem()).setStatus(ChatMsgVoice.VoiceStatus.INIT);
                        refreshMessageItem(msg);
                    }
                    if (!voiceModeHint.isSpeakerMode() || voiceModeHint.isLocked()) {
                        voiceModeHint.hideHint();
                    }
                }

            });
            VoicePlayer.getInstance().playVoice(chatMessage, true);
        }
    }

    /**
     * Walks the adapter's messages in list order. Once the voice with the same voice id is found,
     * every later voice that is still unread is passed to playVoice. Example: for [V1 read, V2
     * tapped, V3 unread, text, V4 read, V5 unread], V3 and V5 are passed, each with the same
     * needPlay.
     */
    private void playNextVoice(ChatMessage chatMessage, boolean needPlay) {
        boolean found = false;
        List<ChatMessage> chatMessages = getMessageAdapter().getMessages();
        for (ChatMessage msg : chatMessages) {
            if (msg.isVoice()) {
                if (StringUtils.equals(((ChatMsgVoice) msg.getChatMsgItem()).getVoiceId(),
                        ((ChatMsgVoice) chatMessage.getChatMsgItem()).getVoiceId())) {
                    found = true;
                } else if (found && !chatSyncManager.isMessageRead(msg)) {
                    VoicePlayer.getInstance().playVoice(msg, needPlay);
                }
            }
        }
    }

    /**
     * Finds the listed voice message that matches the callback's message, by server id when it has
     * one and by local id otherwise. The first match copies the callback's state and the list is
     * redrawn. No match leaves the list unchanged.
     */
    private void refreshMessageItem(ChatMessage chatMessage) {
        List<ChatMessage> chatMessages = getMessageAdapter().getMessages();
        for (ChatMessage msg : chatMessages) {
            if (msg.isVoice() &&
                    ((StringUtils.isNotEmpty(chatMessage.getMsgId()) && StringUtils.equals(chatMessage.getMsgId(), msg.getMsgId()))
                            || (StringUtils.isEmpty(chatMessage.getMsgId()) && StringUtils.equals(chatMessage.getLocalId(), msg.getLocalId())))) {
                msg.update(chatMessage);
                getMessageAdapter().notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Assumes gallery positions follow VoiceAudition.values() order. onOtherResult uses the same
     * mapping when it restores the selection by ordinal.
     */
    public void clickOnVoiceAudition(View view) {
        VoiceAuditionOptionsGallery gallery = getVoiceAuditionGallery();
        if (gallery != null) {
            int selectedIndex = gallery.getSelectedItemPosition();
            VoiceAudition selected = VoiceAudition.values()[selectedIndex];
            VoiceAuditionActivity.start(this, selected);
        }
    }

    public void clickOnMoreNewMessageBar(View view) {
        scrollToBottom();
    }

    /**
     * Order matters: views first, then services and the chat sync manager, the early exit for a
     * missing intent, listeners and the bottom-panel controller, sensors and the wake lock, the
     * headset receiver, subclass chat state, the input-enabled flag, the draft, and finally the
     * observers, which need getChatBase().
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_chat);
        initViews();

        fileHelper = AppFacade.instance().getFileHelper();
        jacksonMapper = AppFacade.instance().getJacksonMapper();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        chatSyncManager = HandlerRegistry.getInstance().getChatSyncManager();
        // With no extras, the activity toasts, finishes and returns before any listener, the
        // controller or the observers are set up.
        if (getIntent().getExtras() == null) {// null intent
            ToastHelper.showToast(this, R.string.toast_operation_expired, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // Sending stays off until the TextWatcher sees non-blank text.
        sendButton.setEnabled(false);
        addEmoticonButton.setEnabled(true);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // isNotBlank treats whitespace-only input as empty, so "   " keeps the send button
                // disabled.
                final boolean hasText = StringUtils.isNotBlank(s.toString());
                sendButton.setEnabled(hasText);
                onInputChanged(s);
                // The app config is loaded on every edit. With voice messages enabled, typed text
                // shows the send button and a different voice icon, and empty text restores the
                // add-voice icon. With voice disabled, the send button is always made visible.
                AppConfigManager.getInstance(BaseChatActivity.this).loadConfig(new AppConfigManager.ConfigListener() {
                    @Override
                    public void onFinish(AppConfigModule configModule) {
                        if (configModule.isVoiceChatMessageEnabled()) {
                            if (hasText) {
                                AppUtils.setVisibilityIfChanged(sendButton, View.VISIBLE);
                                addVoiceButton.setImageResource(R.drawable.ico_jinyan_yuyin);
                            } else {
                                addVoiceButton.setImageResource(R.drawable.ic_voice_add);
                            }
                        } else {
                            AppUtils.setVisibilityIfChanged(sendButton, View.VISIBLE);
                            addVoiceButton.setImageResource(R.drawable.ico_jinyan_yuyin);
                        }
                    }
                });

            }
        });

        // The activity itself is the scroll listener, so onScroll can hide the new-message bar
        // once the bottom is reached.
        listView.setOnScrollListener(this);

        // The panel-state listener only records whether a panel is open. The Runnable lets the
        // controller scroll the list to the bottom. The shared player is handed over for the
        // voice-record panel.
        bottomPanController = new ChatBottomPanController(this, preferencesHelper, listView, editText, new PanelStateListener() {

            @Override
            public void onStateChanged(boolean open, int height) {
                panelOpen = open;
            }
        }, new Runnable() {

            @Override
            public void run() {
                scrollToBottom();
            }
        }, VoicePlayer.getInstance().getPlayer());

        bottomPanController.bindViews((RelativeLayout) morphView, addButton, addFromPhotoButton, addEmoticonButton, addVoiceButton,
                sendButton, editText);
        // Audition callbacks from voice recording. A finished recording becomes a voice message
        // that goes through the same privilege-checked send path. Starting an audition hides the
        // audition gallery and stops any playing voice, and finishing shows the gallery again.
        bottomPanController.setCallback(new VoiceAuditionListener() {

            @Override
            public void onAuditionUpdate(VoiceAudition newVoiceAudition, String tmpVoiceMsgPath, long voiceMsgDuration) {
                AppUtils.setVisibilityIfChanged(getVoiceAuditionGallery(), View.VISIBLE);
                // Uses the login user's id directly rather than getCurrentUser, so the id is null
                // when loginUser is null.
                String userId = loginUser == null ? null : loginUser.getId();
                ChatMessage chatMessage = chatSyncManager.createVoiceMessage(getChatBase().getChatId(), userId, voiceMsgDuration, tmpVoiceMsgPath, newVoiceAudition);
                sendMessage(chatMessage);
            }

            @Override
            public void onAuditionStart() {
                AppUtils.setVisibilityIfChanged(getVoiceAuditionGallery(), View.INVISIBLE);
                if (VoicePlayer.getInstance().isPlaying()) {
                    VoicePlayer.getInstance().getPlayer().stopPlay();
                }
            }

            @Override
            public void onAuditionFinish() {
                AppUtils.setVisibilityIfChanged(getVoiceAuditionGallery(), View.VISIBLE);
            }

        });
        // Avatar images are rounded and sized to the chat bottom avatar dimension. loadAvatar uses
        // these options.
        avatarOptions = AppUtils.roundedDisplayOptions(getResources().getDimensionPixelOffset(R.dimen.chat_bottom_avatar_size));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but not acquired. onSensorChanged takes and drops it.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Power");
        voiceModeHint = new VoiceModeHint(this, preferencesHelper, playVoiceModeText);
        // The controller's panel container is appended to the root container, below the views from
        // the layout.
        container.addView(bottomPanController.getPanContainer());
        registerHeadsetReceiver();
        // Subclass state must exist before the input-enabled flag and the draft below are read.
        initChatState(savedInstanceState);
        bottomPanController.setInputEnabled(isInputEnabled());
        // Restores the draft that onPause saved under this chat id.
        editText.setText(appFacade.getDraftStorage().getChatDraft(getChatBase().getChatId()));
        registerChatObservers();
    }

    /**
     * Shows the app's own explanation dialog first. Only when the user accepts is the system
     * permission request made, and skipping does nothing.
     */
    private void requestRecordPermission() {
        PrePermissionHelper.showRecordAudioPermissionDialog(this, displayMetrics, getEventBus(), new PrePermissionDialog.Callback() {
            @Override
            public void onGranted() {
                requestRecordAudio();
            }

            @Override
            public void onSkipped() {
            }
        });
    }

    /**
     * Asks the system only when RECORD_AUDIO is not yet granted. The answer arrives in
     * onRequestPermissionsResult under PermissionUtil.codeOne.
     */
    private void requestRecordAudio() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PermissionUtil.codeOne);
        }
    }

    /**
     * Only results for PermissionUtil.codeOne with at least one entry are handled. The first entry
     * decides which toast is shown, and an empty result array shows none.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.codeOne && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contextHelper.showToast("权限申请成功", Toast.LENGTH_SHORT);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                contextHelper.showToast("权限申请失败，用户拒绝权限", Toast.LENGTH_SHORT);

            }
        }
    }

    /**
     * Plugging in a headset locks the mode hint, shows the headset hint if a voice is playing and
     * tells AudioManagerHelper. Unplugging unlocks the hint, stops playback and clears the headset
     * flag.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {
            @Override
            public void onHeadsetUnplugged() {
                voiceModeHint.setLocked(false);
                if (VoicePlayer.getInstance().isPlaying()) {
                    voiceModeHint.hideHint();
                }
                VoicePlayer.getInstance().release();
                AudioManagerHelper.getInstance().setHeadsetOn(false);
            }

            @Override
            public void onHeadsetPlugged() {
                voiceModeHint.setLocked(true);
                if (VoicePlayer.getInstance().isPlaying()) {
                    voiceModeHint.showHint(R.drawable.ic_voice_play_mode_headset, R.string.hint_play_voice_headset);
                }
                AudioManagerHelper.getInstance().setHeadsetOn(true);
            }
        });
        // The filter listens for the HEADSET_PLUG broadcast action.
        headsetFilter = new IntentFilter();
        headsetFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, headsetFilter);
    }

    /**
     * Marks this chat as the open one, starts sensor updates, stops any leftover playback and
     * applies the saved speaker/earpiece choice before the user plays anything.
     */
    @Override
    protected void onResume() {
        super.onResume();
        chatSyncManager.setCurrentChatId(getChatBase().getChatId());
        // Requests the fastest delivery rate; onSensorChanged acts only on events from a proximity
        // sensor.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(8), SensorManager.SENSOR_DELAY_FASTEST);
        VoicePlayer.getInstance().release();
        AudioManagerHelper.getInstance().setSpeakerphoneOn(voiceModeHint.isSpeakerMode());
        // Registered here because onPause unregisters the receiver.
        registerReceiver(headsetReceiver, headsetFilter);
    }

    /**
     * Coming back from a stop resets the voice-record panel. The recorder is stopped, the tips
     * panel is hidden, the panel state is set to 1, the timer is cancelled and every bottom panel
     * is closed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (bottomPanController != null && bottomPanController.getVoiceRecordPanel() != null) {
            if (bottomPanController.getVoiceRecordPanel().recorder != null) {
                bottomPanController.getVoiceRecordPanel().recorder.stop(true);
            }
            if (bottomPanController.getVoiceRecordPanel().hintView != null) {
                bottomPanController.getVoiceRecordPanel().hintView.hideTipsPanel();
            }

            bottomPanController.getVoiceRecordPanel().setState(1);
            if (bottomPanController.getVoiceRecordPanel().getTimer() != null) {
                bottomPanController.getVoiceRecordPanel().getTimer().cancel();
            }
            bottomPanController.clearPans();
        }
    }

    /**
     * Saves the draft, stops marking this chat as open, stops playback, restores audio routing and
     * stops headset broadcasts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The text is saved even when it is empty, and onCreate restores whatever is stored here.
        appFacade.getDraftStorage().saveChatDraft(getChatBase().getChatId(), editText.getText().toString());
        chatSyncManager.setCurrentChatId(null);
        VoicePlayer.getInstance().release();
        AudioManagerHelper.getInstance().reset();
        unregisterReceiver(headsetReceiver);
    }

    /**
     * The info and option items come from info_actions. Each is only given an icon when its
     * has-action hook returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.info_actions, menu);

        if (hasInfoAction()) {
            infoMenuItem = menu.findItem(R.id.action_info);
            infoMenuItem.setIcon(getInfoIconRes());
        }

        if (hasOptionAction()) {
            optionMenuItem = menu.findItem(R.id.action_opation);
            optionMenuItem.setIcon(getOptionIconRes());
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides the keyboard and stops playback before the base class finishes on back.
     */
    @Override
    protected void finishOnBack() {
        hideKeyboard();
        VoicePlayer.getInstance().release();
        super.finishOnBack();
    }

    /**
     * Receives send, delete and retract results from the chat sync manager. The send callbacks
     * ignore results whose chat id differs from this chat.
     */
    private ChatObserver chatObserver = new ChatObserver() {
        @Override
        protected void onSendMessageSuc(SendMessageResult result) {
            if (!StringUtils.equals(result.getChatId(), getChatBase().getChatId())) {
                return;
            }

            scrollToBottom();
            onMessageSent();
        }

        @Override
        protected void onSendMessageError(String chatId, int errCode, String errMsg) {
            if (!StringUtils.equals(chatId, getChatBase().getChatId())) {
                return;
            }

            // INADEQUATE_CREDIT_LEVEL opens the privilege dialog, and the two organization codes
            // open organization dialogs. Any other code toasts its message unless the message is
            // blank, the code is FRIEND_DELETED or NeedAuthenticatorActivity flags it as needing
            // validation.
            if (errCode == MobileErrorCode.INADEQUATE_CREDIT_LEVEL.getCode()) {
                showPrivilegeDialog(UserSettingsHelper.getInstance().getPrivilege(), "发起私聊");
            } else if (errCode == MobileErrorCode.CHAT_ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                showOrgRequiredDialog();
            } else if (errCode == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                CircleDialogHelper.showOrgValidationDialog(BaseChatActivity.this, errMsg);
            } else if (errCode != MobileErrorCode.FRIEND_DELETED.getCode() && StringUtils.isNotBlank(errMsg)
                    && !NeedAuthenticatorActivity.isValidationNeeded(errCode)) {
                contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
            }
            // The list is redrawn for every error of this chat so a message's failed state can
            // appear.
            getMessageAdapter().notifyDataSetChanged();
        }

        // Handles the server reply to enterDeleteMode's delete request. The reply's data map
        // carries chatId and a comma-joined "messageId[]". Each id is removed from storage, the
        // list is reloaded from the sync manager and a toast reports the count: "a,b,c" gives 3.
        @Override
        protected void deletedChatList(BaseResponse response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (response != null && response.getData() != null) {
                Map<String, Object> map = (Map) response.getData();
                if (map != null) {
                    String chatId = (String) map.get("chatId");
                    // When this key is absent, no storage or list changes happen, but selection
                    // mode is still exited below.
                    String messageIds = (String) map.get("messageId[]");
                    if (messageIds != null) {
                        String[] ids = messageIds.split(",");
                        for (String messageId : ids) {
                            ChatMessage chatMessage = messageAdapter.findMessageById(messageId);
                            appFacade.getChatMessageStorage().deleMessage(chatMessage);
                        }
                        List<ChatMessage> chatMessages = chatSyncManager.getChatMessages(chatId, true);
                        getMessageAdapter().setMessages(chatMessages);
                        getMessageAdapter().notifyDataSetChanged();
                        ToastHelper.showToast(BaseChatActivity.this, getString(R.string.deletedMessageOver, ids.length + ""), Toast.LENGTH_LONG);
                    }
                }
                // Any reply with data ends selection mode, whatever it contained.
                exitDeleteMode();
            } else {
                // With no response at all, the generic delete-failed string is shown. Otherwise
                // the server's error message is shown.
                String error = response != null ? response.getErrMsg() : getString(R.string.dele_message_chats_failed);
                ToastHelper.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }

        }

        // Handles the server reply to a retract. It dismisses the progress dialog and reloads this
        // chat's messages from storage when the reply has data, otherwise it toasts the error.
        // Unlike the send callbacks, it does not check the chat id.
        @Override
        protected void retracedChatList(BaseResponse response) { //撤回接口回调
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Reloading from storage picks up the retracted message's new state instead of editing
            // the adapter in place.
            if (response != null && response.getData() != null) {
                List<ChatMessage> chatMessages = appFacade.getChatMessageStorage().getChatMessagesByChatId(getChatBase().getChatId(), true);
                getMessageAdapter().setMessages(chatMessages);
                getMessageAdapter().notifyDataSetChanged();
            } else {
                String error = response != null ? response.getErrMsg() : getString(R.string.dele_message_chats_failed);
                ToastHelper.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
            }

        }

    };

    /**
     * Both registrations must be paired with unregisterChatObservers, which onDestroy calls.
     */
    private void registerChatObservers() {
        chatSyncManager.addObserver(chatObserver);
        appFacade.getChatMessageStorage().registerObserver(dataChangeObserver);
    }

    private void unregisterChatObservers() {
        chatSyncManager.deleteObserver(chatObserver);
        appFacade.getChatMessageStorage().unregisterObserver(dataChangeObserver);
    }

    /**
     * Reloads the whole message list from storage whenever storage reports a change for this
     * chat's id. Changes to other chats, and any change while getChatBase() is null, are ignored.
     */
    private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            if (getChatBase() == null) {
                return;
            }
            // The notification's id is compared with the chat id, so only this conversation
            // triggers a reload.
            if (StringUtils.equals(getChatBase().getChatId(), data.getId())) {
                List<ChatMessage> chatMessages = appFacade.getChatMessageStorage().getChatMessagesByChatId(getChatBase().getChatId(), true);
                getMessageAdapter().setMessages(chatMessages);
                getMessageAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * isPhotoEnabled decides inside the controller whether the album panel may be used.
     */
    public void clickOnAlbumBottomPan(View view) {
        bottomPanController.clickOnAddBottomPan(view, isPhotoEnabled());
    }

    public void clickTakePhotoPan(View view) {
        bottomPanController.clickOnPhotoBottomPan(view, isPhotoEnabled());
    }

    public void clickOnEmoticonBottomPan(View view) {
        bottomPanController.clickOnEmoticonBottomPan(view);
    }

    public void clickOnEmoticonItem(View view) {
        EmoticonHelper.clickOnEmoticonItem(editText, view);
    }

    /**
     * A custom emoticon of type -1 opens the custom-emoticon screen. Any other type is sent right
     * away as an emoticon message using its image id.
     */
    public void clickOnCustomEmoticonItem(View view) {
        CustomEmoticon emoticon = (CustomEmoticon) view.getTag();
        if (emoticon.getType() == -1) {
            CustomEmoticonActivity.startCustomEmoticon(this);
        } else {
            sendEmoticon(emoticon.getImage().getId());
        }
    }

    public void clickOnDeleteEmoticonItem(View view) {
        EmoticonHelper.clickOnDeleteEmoticonItem(editText, view);
    }

    /**
     * On devices with runtime permissions where recording is not allowed, the permission flow runs
     * instead of opening the panel. The user must tap again after granting.
     */
    public void clickOnVoicePan(View view) {
        if (!PermissionUtil.canRecordAudio() && PermissionUtil.isRuntimePermissionSupported()) {
            requestRecordPermission();
        } else {
            bottomPanController.clickOnVoiceBottomPan(view);
        }
    }

    /**
     * The path is kept in imagePath and the selection screen is opened. Its answer comes back
     * through onOtherResult, where the image is sent.
     */
    @Override
    protected void onImageReturned(String path) {
        imagePath = path;
        captureHelper.resetCaptureImage();
        ChatSelectImageActivity.start(BaseChatActivity.this, path);
    }

    /**
     * Waits 200 ms before focusing and toggling the soft input. Nothing happens if the edit box is
     * disabled by then.
     */
    protected void showKeyboardDelayed() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (editText.isEnabled()) {
                    editText.requestFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 200);
    }

    /**
     * Jumps to the last row and turns on always-scroll so the redraw stays pinned to the bottom.
     * After 100 ms it restores normal transcript mode, so later updates do not pull a user away
     * from older messages.
     */
    protected void scrollToBottom() {
        listView.setSelection(getMessageAdapter().getCount() - 1);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getMessageAdapter().notifyDataSetChanged();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }, 100);
    }

    /**
     * Results are told apart only by request code. Code 12 carries the selected image, 14 only
     * refreshes the list and 41 returns an audition choice.
     */
    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        if (requestCode == 12) {
            String path = data.getExtras().getString("path");
            if (!TextUtils.isEmpty(path)) {
                imagePath = path;
            }
            // Uses the returned path when it is non-empty, otherwise the path saved in
            // onImageReturned. The autoRemove flag is passed through to the image message.
            sendImage(imagePath, data.getExtras().getBoolean("autoRemove"));
        } else if (requestCode == 14) {
            getMessageAdapter().notifyDataSetChanged();
        } else if (requestCode == 41 && getVoiceAuditionGallery() != null) {
            VoiceAudition selectedAudition = (VoiceAudition) data.getExtras().get("selectedAudition");
            getVoiceAuditionGallery().setSelection(selectedAudition.ordinal());
        }
    }

    /**
     * Back first leaves message-selection mode, then closes an open bottom panel, and only then
     * finishes. This replaces the base behaviour entirely.
     */
    @Override
    public void onBackPressed() {
        if (messageAdapter != null && messageAdapter.isSelectionMode()) {
            exitDeleteMode();
        } else if (bottomPanController != null && bottomPanController.hasPanView()) {
            bottomPanController.clearPans();
        } else {
            finish();
        }
    }

    /**
     * Returns null when the controller has no voice-record panel, so callers check for null before
     * touching the gallery.
     */
    private VoiceAuditionOptionsGallery getVoiceAuditionGallery() {
        VoicePanel voicePanel = bottomPanController.getVoiceRecordPanel();
        return voicePanel == null ? null : voicePanel.getViews().getOptionsGallery();
    }

    /**
     * The session is saved 200 ms after finish is called. getChatBase() is read again when the
     * Runnable runs.
     */
    @Override
    public void finish() {
        if (getChatBase() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatSyncManager.saveChatSession(getChatBase());
                }
            }, 200);
        }
        super.finish();
    }

    /**
     * Removes the observers and stops proximity handling. It releases the wake lock and the morph
     * panel and resets the shared VoicePlayer before the base teardown.
     */
    @Override
    protected void onDestroy() {
        unregisterChatObservers();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // VoicePlayer is a singleton, so resetting it stops any voice this screen left playing.
        VoicePlayer.getInstance().reset();
        if (bottomPanController != null && bottomPanController.getMorphPan() != null) {
            bottomPanController.getMorphPan().release();
        }
        super.onDestroy();
    }

    /**
     * Acts only on proximity events while a voice plays and no headset is on. A reading equal to
     * the sensor's maximum range is treated as far: audio mode is updated, the wake lock is
     * dropped and the hint refreshed. Any smaller reading is treated as near: audio switches away
     * from the speaker and the wake lock turns the screen off.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null != event.values) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY
                    && !AudioManagerHelper.getInstance().isHeadsetOn() && VoicePlayer.getInstance().isPlaying()) {
                float distance = event.values[0];
                // Compares with exact float equality. A sensor reporting only near and far gives
                // its maximum range when far, so any other value takes the near branch.
                if (distance == event.sensor.getMaximumRange()) {
                    AudioManagerHelper.getInstance().updateAudioMode();
                    if (wakeLock != null && wakeLock.isHeld()) {
                        // With reference counting off, a single release frees the lock regardless
                        // of earlier acquire calls.
                        wakeLock.setReferenceCounted(false);
                        wakeLock.release();
                    }
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceModeHint.refreshIcon();
                            if (voiceModeHint.isSpeakerMode()) {
                                voiceModeHint.hideAfter(1000);
                            }
                        }
                    });
                } else {
                    // The speakerphone state is read before updateAudioMode(false) changes it.
                    // Only if the speaker was on is playback paused in the background and playNext
                    // called on the player.
                    boolean speakerphoneOn = AudioManagerHelper.getInstance().isSpeakerphoneOn();
                    AudioManagerHelper.getInstance().updateAudioMode(false);
                    if (speakerphoneOn) {
                        ThreadHelper.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                VoicePlayer.getInstance().pausePlaying();
                            }
                        });
                        VoicePlayer.getInstance().playNext();
                    }
                    // Acquired only when not already held, so staying near does not pile up
                    // acquisitions.
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Builds the adapter on first call and attaches it through setMessageAdapter. A long press
     * opens the message action dialog, a plain click toggles the message's like, and an action
     * click plays voice or opens a transient image only while ChatSyncManager.syncEnabled is true.
     */
    protected final ChatMessageAdapter getMessageAdapter() {
        if (messageAdapter == null) {
            messageAdapter = new ChatMessageAdapter(this, displayMetrics);
            setMessageAdapter(messageAdapter);
            messageAdapter.setOnItemLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Flags the view with the linkify long-click tag before the action dialog
                    // opens.
                    v.setTag(R.id.linkify_text_long_click, true);
                    showMessageActions(v, messageAdapter);
                    return true;
                }
            });
            messageAdapter.setOnItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChatMessage message = (ChatMessage) v.getTag();
                    chatSyncManager.toggleLike(message);
                    getMessageAdapter().notifyDataSetChanged();
                }
            });
            messageAdapter.setOnActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When sync is disabled, action clicks on voice and transient-image messages
                    // do nothing.
                    if (ChatSyncManager.syncEnabled) {
                        handleMessageClick(v);
                    }
                }
            });
        }
        return messageAdapter;
    }

    /**
     * Overridable so subclasses can attach the adapter differently. The base version puts it on
     * the main list view.
     */
    protected void setMessageAdapter(ChatMessageAdapter messageAdapter) {
        listView.setAdapter(messageAdapter);
    }

    /**
     * Closes the keyboard and panels first so they do not cover the player or viewer. A view
     * without a chat_message_tag is logged and ignored.
     */
    protected void handleMessageClick(View v) {

        hideInputPanels();
        final ChatMessage chatMessage = (ChatMessage) v.getTag(R.id.chat_message_tag);
        if (chatMessage == null) {
            LOG.error("chatMessage == null!!!");
            return;
        }
        if (chatMessage.isTransientImage()) {
            openTransientImage(chatMessage);
        } else if (chatMessage.isVoice()) {
            playVoiceMessage(chatMessage);
        }
    }

    /**
     * Acts only on an unread transient image in normal status. The sender, or a user whose
     * settings allow reading transient images, gets the viewer. Everyone else gets a notice
     * dialog, and read or failed messages do nothing.
     */
    private void openTransientImage(ChatMessage chatMessage) {
        ChatMsgTransientImg chatMsgTransientImg = (ChatMsgTransientImg) chatMessage.getChatMsgItem();
        // The message item is cast to ChatMsgTransientImg before this check, so callers must only
        // pass transient-image messages.
        if (chatMessage.getStatus() == ChatMessage.STATUS_NORMAL && !chatMsgTransientImg.isRead()) {
            if (chatMessage.isFromLoginUser() || userService.getUserSettings().isTransientImageReadEnabled()) {
                TransientImageActivity.start(BaseChatActivity.this, getChatBase().getChatId(),
                        chatMsgTransientImg.getUrl(), chatMsgTransientImg.getThumbUrl(), chatMessage.getMsgId(), false);
            } else {
                TextSizedAlertDialogBuilder alertDialogBuilder = new TextSizedAlertDialogBuilder(BaseChatActivity.this, displayMetrics, eventBus);

                alertDialogBuilder.setMessage(R.string.image_read_disable);
                alertDialogBuilder.setNeutralButton(R.string.default_negative_button_text_only, null);
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Builds the action map from the message's type, sender, status and chat kind, then shows a
     * dialog. Keys are the action ids handled in the listener below: 2 copy, 4 retract or remove,
     * 5 switch speaker, 6 report, 7 delete mode, 8 save emoticon.
     */
    protected void showMessageActions(View v, ChatMessageAdapter messageAdapter) {

        final ChatMessage message = (ChatMessage) v.getTag(R.id.chat_message_tag);

        SimpleArrayMap<Integer, Integer> actionMap = new SimpleArrayMap<Integer, Integer>();
        if (message.getType() == ChatMessage.Type.TEXT) {
            actionMap.put(2, R.string.message_action_copy);
        }
        // GroupApplicationChatActivity gets neither retract nor delete-for-me.
        if (getClass() != GroupApplicationChatActivity.class) {
            if (message.isFromLoginUser() && !(getChatBase() instanceof GroupChat)) {
                // Retract is offered only for the login user's messages outside group chats and
                // within the configured window, measured on the server clock. Example: with a 120
                // s window, a message sent 90 s ago gives 90000 < 120000 and is offered, while one
                // sent 150 s ago is not.
                int timeSecond = AppConfigManager.getInstance(getApplicationContext()).getConfigModule().getChatMessageRetractSeconds();
                long msgTime = message.getTime();
                // timeSecond * 1000 is int arithmetic before being compared with the long
                // difference.
                if ((ServerClock.getInstance().currentTime() - msgTime) < (timeSecond * 1000)) {
                    actionMap.put(4, R.string.message_action_delete);
                }
            }
            if (message.getStatus() != ChatMessage.STATUS_FAILED && !(getChatBase() instanceof GroupChat)) {
                actionMap.put(7, R.string.message_delete_by_me);
            }
        }

        if (message.isVoice()) {
            boolean isSpeakerMode = voiceModeHint.isSpeakerMode();
            actionMap.put(5,
                    isSpeakerMode ? R.string.message_action_play_voice_earpiece : R.string.message_action_play_voice_speaker);
        }

        if (!message.isFromLoginUser()) {
            actionMap.put(6, R.string.message_action_report);
        }
        // Only image and emoticon bodies supply an id and URL. Other messages keep empty strings,
        // and the save action below is then ruled out by the type check.
        ChatMsgItemBase chatMsgBody = message.getChatMsgItem();
        String emoticonId = "";
        String imageUrl = "";
        if (chatMsgBody instanceof ChatMsgImg) {
            emoticonId = ((ChatMsgImg) chatMsgBody).getId();
            imageUrl = ((ChatMsgImg) chatMsgBody).getUrl();
        } else if (chatMsgBody instanceof ChatMsgEmoticon) {
            emoticonId = ((ChatMsgEmoticon) chatMsgBody).getId();
            imageUrl = ((ChatMsgEmoticon) chatMsgBody).getUrl();
        }
        // Looks up the cached file for the image URL, so a picture not yet downloaded gives null
        // and counts as not over size.
        File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        AppConfigModule configModule = AppConfigManager.getInstance(this).getConfigModule();
        int emoticonImageUploadSize = configModule.getEmoticonImageUploadSize();
        // The configured upload size is in megabytes. A limit of 2 allows files up to 2,097,152
        // bytes.
        boolean overSize = (file != null && file.length() > 1024 * 1024 * emoticonImageUploadSize);
        if (!EmoticonHelper.isCustomEmoticon(emoticonId) && !overSize
                && (message.getType() == ChatMessage.Type.EMOTICON || message.getType() == ChatMessage.Type.IMAGE)) {
            actionMap.put(8, R.string.action_save_emoticon);
        }

        ItemListDialogBuilder itemDialog = new ItemListDialogBuilder(this, displayMetrics, eventBus);
        itemDialog.setTitle(R.string.dialog_title_group_chat_action);
        final String eid = emoticonId;
        itemDialog.showItemDialog(actionMap, new ItemListDialogBuilder.ItemSelectListener() {

            @Override
            public void onItemSelected(int actionType) {

                // Each case matches a key put in the action map above. A selected id without a
                // case does nothing.
                switch (actionType) {
                    case 2:
                        if (message.isText()) {
                            AppUtils.copyToClipboard(((ChatMsgText) message.getChatMsgItem()).getContent());
                        }
                        break;
                    case 1:
                        chatSyncManager.toggleLike(message);
                        getMessageAdapter().notifyDataSetChanged();
                        break;
                    case 4:
                        // A failed message never reached the server, so it is only removed from
                        // the adapter. Any other message is retracted after confirmation, and the
                        // progress dialog shown here is dismissed in retracedChatList.
                        if (message.getStatus() == ChatMessage.STATUS_FAILED) {
                            getMessageAdapter().removeMessage(message);
                        } else {
                            TextSizedAlertDialogBuilder deleSingleDialog = new TextSizedAlertDialogBuilder(BaseChatActivity.this, displayMetrics, eventBus);
                            deleSingleDialog.setMessage(getString(R.string.areYouRetracted));
                            deleSingleDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            final ChatMessage finalMessage = message;
                            deleSingleDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog(BaseChatActivity.this, "撤回消息中...", false).show();
                                    chatSyncManager.retractMessage(getChatBase().getChatId(), finalMessage.getMsgId());
                                }
                            });
                            deleSingleDialog.show();
                        }
                        break;
                    // Flips speaker mode, updates the hint unless a headset locks it, and routes
                    // audio to match.
                    case 5:
                        boolean toSpeakerMode = !voiceModeHint.isSpeakerMode();
                        voiceModeHint.setSpeakerMode(toSpeakerMode);
                        if (!voiceModeHint.isLocked()) {
                            voiceModeHint.refreshIcon();
                            voiceModeHint.hideAfter(2500);
                        }
                        AudioManagerHelper.getInstance().setSpeakerphoneOn(toSpeakerMode);
                        break;
                    // Group and private chats report through different paths. The sender's
                    // anonymity picks the set of violation types offered.
                    case 6:
                        if (getChatBase() instanceof GroupChat) {
                            new ReportDialog(BaseChatActivity.this, displayMetrics, eventBus).showReportDialogWithTarget("chat/message/report",
                                    "mid", message.getMsgId(), Violation.getGroupReportTypeAboutChat(message.getUser().isAnonymous()));
                        } else {
                            new ReportDialog(BaseChatActivity.this, displayMetrics, eventBus).showReportDialogWithTarget("chat/report", "mid",
                                    message.getMsgId(), Violation.getReportTypeAboutChat(message.getUser().isAnonymous()));

                        }
                        break;
                    case 7:
                        enterDeleteMode();
                        break;
                    case 8:
                        // Saves the emoticon by liking it through the emoticon handler, using the
                        // id captured before the dialog was built.
                        HandlerRegistry.getInstance().getEmoticonLikeHandler().likeEmoticon(null, eid, "", null);
                        break;
                    default:
                        break;
                }
            }
        });

        // The dialog is shown only while the activity is alive and has at least one action to
        // offer.
        if (!isFinishing() && actionMap.size() > 0) {
            itemDialog.show();
        }

    }

    /**
     * Swaps the delete panel back for the chat panel, drops its click handler and leaves selection
     * mode in the adapter.
     */
    private void exitDeleteMode() {
        deletePanel.setVisibility(View.GONE);
        chatPanel.setVisibility(View.VISIBLE);
        deletePanel.setOnClickListener(null);
        messageAdapter.exitSelectionMode();
    }

    /**
     * Shows the delete panel and puts the adapter in selection mode. Tapping the panel asks for
     * confirmation with the current selection count. With no selection it only toasts, otherwise
     * the ids go to the sync manager and the reply arrives in deletedChatList.
     */
    private void enterDeleteMode() {
        chatPanel.setVisibility(View.GONE);
        deletePanel.setVisibility(View.VISIBLE);
        deletePanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog(getString(R.string.areYouDeleted, messageAdapter.getSelectedMessages().size() + ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The count is checked again at confirm time, because the selection may
                        // change while the dialog is open.
                        if (messageAdapter.getSelectedMessages().size() > 0) {
                            showProgressDialog(BaseChatActivity.this, "删除消息中...", false).show();
                            chatSyncManager.deleteMessages(getChatBase().getChatId(), messageAdapter.getSelectedMessages());
                        } else {
                            ToastHelper.showToast(BaseChatActivity.this, "请选择要删除的记录。", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });

        messageAdapter.enterSelectionMode();
    }

    /**
     * True when the last visible row is the list's last row, meaning the user is at the bottom.
     */
    protected boolean isLastItemVisible() {
        final int lastVisiblePosition = listView.getLastVisiblePosition();
        return lastVisiblePosition == listView.getCount() - 1;
    }

    /**
     * Falls back to anonymousUser while loginUser is null.
     */
    protected ScopedUser getCurrentUser() {
        return loginUser == null ? anonymousUser : loginUser;
    }

    private void hideKeyboard() {
        AppUtils.hideSoftInput(inputMethodManager, editText.getWindowToken());
        editText.clearFocus();
    }

    /**
     * Hides the new-message bar once the last row is on screen: with 40 rows above, 10 visible and
     * 50 in total, 40 + 10 == 50 hides it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (newMessageBar.getVisibility() == View.VISIBLE && firstVisibleItem + visibleItemCount == totalItemCount) {
            newMessageBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The bottom position is checked before the data is replaced, so the decision reflects what
     * the user saw. The list is always reloaded from storage, and the passed list is used only to
     * choose the bar's message.
     */
    protected void refreshMessages(List<ChatMessage> chatMessages) {
        boolean isLastItemVisible = isLastItemVisible();
        List<ChatMessage> chatMessageList = appFacade.getChatMessageStorage().getChatMessagesByChatId(getChatBase().getChatId());
        getMessageAdapter().setMessages(chatMessageList);

        // Scrolled up: the newest user message in the passed list, found by scanning from the end,
        // goes into the bar. With no user message or an empty list, the bar is left as it was.
        if (!isLastItemVisible) {
            for (int i = chatMessages.size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = chatMessages.get(i);
                if (chatMessage.isUserMessage()) {
                    newMessageBar.setMessage(chatMessage);
                    break;
                }
            }
        } else {
            scrollToBottom();
        }
    }

    /**
     * Uses the rounded avatar options prepared in onCreate.
     */
    protected void loadAvatar(String avatarUrl) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, avatarOptions);
    }

    /**
     * Cancel only dismisses. Confirm runs the given listener, and the dialog is shown immediately.
     */
    protected void showConfirmDialog(String tip, DialogInterface.OnClickListener onClickListener) {
        TextSizedAlertDialogBuilder alertDialogBuilder = new TextSizedAlertDialogBuilder(BaseChatActivity.this, displayMetrics, eventBus);
        alertDialogBuilder.setMessage(tip);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.confirm, onClickListener);
        alertDialogBuilder.show();
    }

    /**
     * 未开通圈子
     */
    abstract void showOrgRequiredDialog();

}
