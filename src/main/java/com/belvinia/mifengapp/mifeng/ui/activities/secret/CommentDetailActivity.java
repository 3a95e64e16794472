/*
 * Shows one root comment of a secret with its replies, and lets the user reply with text and an
 * optional image, pick a sender role, and run per-reply actions. onCreate reads the ids, registers
 * on the event bus and with the secret storage, and asks the comment service to load the detail.
 * Results come back through the onEvent overloads, which change rootComment's reply list in place
 * and rebind commentView. The edit box's tag holds the comment being answered; showReplyHint sets
 * it, and onClick and scrollToBottom read it. onDestroy trims the replies and writes them back to
 * both comment storages.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CommentActionManager;
import com.belvinia.mifengapp.mifeng.services2.FeedRequestHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ImageUploadTask;
import com.belvinia.mifengapp.mifeng.tasks.OrgValidationTask;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CanCommentReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventBlockComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCommentDetail;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRemoveComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventReplyComment;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.PanelStateListener;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.CommentActionDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.SecretCommentView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BottomPanMorphController;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.CommentDetailHeaderView;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.SharePopupWindow;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.ChatBottomPanController;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for four response events (block, load detail, remove, reply) and acts as the morph-pan
 * callback that reports sender-role choices. View clicks for the send and delete-image buttons
 * come in through onClick.
 */
public class CommentDetailActivity extends BaseImageHandlerActivity implements View.OnClickListener,
        RespEventBlockComment.Listener,
        RespEventLoadCommentDetail.Listener,
        RespEventRemoveComment.Listener,
        RespEventReplyComment.Listener,
        BottomPanMorphController.MorphCallback {

    private static final Logger logger = LoggerFactory.getLogger(CommentDetailActivity.class);

    /**
     * Uses the keys "secretId", "commentId" and "feedType", which onCreate reads back. onCreate
     * finishes at once if either id is missing.
     */
    public static Intent newIntent(Context context, String secretId, String commentId, FeedType feedType) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("secretId", secretId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("feedType", feedType);
        return intent;
    }

    /**
     * Starts for a result with request code 57. The returned data is built lazily by
     * setResultFlags and carries the secret under "secret".
     */
    public static void start(Activity activity, String secretId, String commentId, FeedType feedType) {
        activity.startActivityForResult(newIntent(activity, secretId, commentId, feedType), 57);
    }

    /**
     * Either the cached secret from storage or a placeholder built from only the id.
     * SecretDataObserver replaces it when storage reports a change.
     */
    private Secret secret;
    private String commentId;
    private FeedType feedType;
    /**
     * Taken from the load event and cleared after any successful reply. clickOnMorphPan reads it
     * to decide whether to show the cannot-change-avatar warning.
     */
    private boolean canTransfigure;
    private ScopedUser loginUser;
    private String avatarId;
    private SenderRole senderRole;
    /**
     * Kept in public preferences under "keyboard_height" and updated whenever a different positive
     * height is reported. onReply subtracts it when working out how far to scroll.
     */
    private int keyboardHeight;
    private boolean keyboardVisible;
    private FeedRequestHandler commentStorage;
    private CommentActionManager commentService;
    private ScrollView scrollView;
    private CommentDetailHeaderView headerView;
    private SecretCommentView commentView;
    private RelativeLayout loadingView;
    private ImageView reloadView;
    private LinearLayout bottomBar;
    private ImageButton emoticonButton;
    private ImageButton pictureButton;
    private ImageView bottomCommentImage;
    private RelativeLayout commentImageLayout;
    private ImageView deleteImageButton;
    private EditText editBox;
    private View avatarLayout;
    private ImageView avatarImage;
    private ImageView avatarTriangle;
    private ImageButton sendButton;
    /**
     * Registered only after the id check in onCreate passes, and unregistered in onDestroy.
     */
    private SecretDataObserver secretObserver = new SecretDataObserver();
    /**
     * Stays null until a load succeeds. Sending, reply, remove and block events all change its
     * reply list in place and rebind commentView.
     */
    private Comment rootComment;
    private ChatBottomPanController inputPanel;
    /**
     * Created on the first setResultFlags call. Later calls only add flags to it.
     */
    private Intent resultIntent;
    /**
     * Filled by the upload callback and read by the next sendComment, which resets it to "" so a
     * later text-only reply carries no image.
     */
    private String uploadedImageUrl;
    /**
     * Local path of the picked image, where an empty string means no image. It is cleared after an
     * upload and by the delete-image button.
     */
    private String imagePath;
    /**
     * These are final fields with constant initializers, so they can serve as switch case labels.
     * They key the retry dialog's items and select the upload mode in uploadImageThenSend.
     */
    private final int actionRemove = 1;
    private final int actionResend = 2;
    /**
     * Both dialogs are built on first use and then reused.
     */
    private AlertDialog orgDialog;
    private AlertDialog privilegeDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers before the id check, so it runs even when the screen finishes straight away;
        // onDestroy unregisters it.
        EventBusHelper.register(this);
        // Starts from the saved role. updateSenderAvatar overrides it once the logged-in user has
        // an id.
        senderRole = BottomPanMorphController.getAvailableSenderRole();

        setContentView(R.layout.activity_comment_detail);

        Intent intent = getIntent();
        String secretId = intent.getStringExtra("secretId");
        commentId = intent.getStringExtra("commentId");
        feedType = (FeedType) intent.getSerializableExtra("feedType");
        // A missing id ends the screen before the observer, views and services are set up. That is
        // why onDestroy checks commentService for null.
        if (secretId == null || commentId == null) {
            finish();
            return;
        }
        appFacade.getSecretStorage().registerObserver(secretObserver);

        scrollView = ((ScrollView) findViewById(R.id.scroll_view));
        headerView = ((CommentDetailHeaderView) findViewById(R.id.comment_detail_header));
        // Tapping the header opens the full secret screen and closes this one.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecretActivity.launchWithBgColor(CommentDetailActivity.this, secret.getId(), feedType, secret.getBgColor());
                finish();
            }
        });

        loadingView = ((RelativeLayout) findViewById(R.id.loading));
        reloadView = ((ImageView) findViewById(R.id.reload));

        // With no cached secret, a placeholder holding only the id is shown with the loading
        // spinner until the load event arrives.
        secret = appFacade.getSecretStorage().getSecret(secretId);
        if (secret == null) {
            secret = new Secret(secretId);
            setLoading(true);
        } else {
            setLoading(false);
        }

        headerView.bindSecret(secret);

        commentView = ((SecretCommentView) findViewById(R.id.secret_comment));
        commentView.setSecretCommentViewClickListener(new SecretCommentClickHandler());

        bottomBar = ((LinearLayout) findViewById(R.id.bottom_bar));
        emoticonButton = ((ImageButton) findViewById(R.id.add_emoticon));
        pictureButton = ((ImageButton) findViewById(R.id.add_picture));
        bottomCommentImage = ((ImageView) findViewById(R.id.img_bottom_comment));
        commentImageLayout = ((RelativeLayout) findViewById(R.id.rl_comment_img));
        deleteImageButton = ((ImageView) findViewById(R.id.img_del_bottom_comment));
        editBox = ((EditText) findViewById(R.id.edit_box));
        avatarImage = (ImageView) findViewById(R.id.avatar_img);
        avatarLayout = findViewById(R.id.avatar_layout);
        avatarTriangle = (ImageView) findViewById(R.id.avatar_triangle);
        sendButton = (ImageButton) findViewById(R.id.send);

        sendButton.setOnClickListener(this);
        deleteImageButton.setOnClickListener(this);

        // The header starts in the same state clickOnReload sets. A successful load moves it to
        // (false, false, false) and a failed one to (false, false, true).
        headerView.setLoadingState(true, false, false);

        // Saves only positive heights that differ from the stored one. For example, with 0 stored,
        // a report of 820 saves 820, and a second report of 820 writes nothing.
        keyboardHeight = preferencesHelper.getPublic(int.class, "keyboard_height", 0);
        AppUtils.addKeyboardListener(this, displayMetrics, new PanelStateListener() {
            @Override
            public void onStateChanged(boolean panelState, int panelHeight) {
                if (panelHeight > 0 && CommentDetailActivity.this.keyboardHeight != panelHeight) {
                    CommentDetailActivity.this.keyboardHeight = panelHeight;
                    preferencesHelper.savePublic(CommentDetailActivity.this.keyboardHeight, "keyboard_height");
                }
                // Tracks the reported state even when the height is zero or unchanged.
                keyboardVisible = panelState;
            }
        });
        // The state listener gates input when the panel opens. The Runnable scrolls to the bottom
        // through scrollToBottom.
        inputPanel = new ChatBottomPanController(this,
                preferencesHelper,
                scrollView,
                editBox,
                new PanelStateListener() {
                    @Override
                    public void onStateChanged(boolean panelState, int panelHeight) {
                        // The organization check comes first: if it applies, the dialog shows and
                        // input is disabled. The privilege check runs only when that check passes,
                        // and it shows its dialog without changing whether input is enabled.
                        if (panelState && needsOrganizationValidation()) {
                            showOrgValidationDialog();
                            setInputEnabled(false);
                        } else if (panelState && userService.getUserSettings().getPrivilege() != null && !userService.getUserSettings().getPrivilege().isCanComment()) {
                            showPrivilegeDialog(userService.getUserSettings().getPrivilege(), "发表评论");
                        } else {
                            setInputEnabled(true);
                        }


                        // Once the keyboard and all pans are closed with nothing typed, the reply
                        // target goes back to the root comment.
                        if (!inputPanel.hasPanView() && !panelState && editBox.getText().toString().isEmpty()) {
                            showReplyHint(rootComment);
                        }
                    }
                }, new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, null);
        ((LinearLayout) findViewById(R.id.container)).addView(inputPanel.getPanContainer());
        // A touch or drag on the list closes the keyboard and any pan. Returning false lets the
        // scroll still happen.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE)
                        && (keyboardVisible || inputPanel.hasPanView())) {
                    AppUtils.hideSoftInput(inputMethodManager, editBox.getWindowToken());
                    hideInputPanel();
                    keyboardVisible = false;
                }
                return false;
            }
        });
        // Send is enabled when the text is not blank or an image is chosen. For example, "   "
        // with no image gives disabled, and "   " with an image gives enabled.
        editBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(StringUtils.isNotBlank(s.toString())
                        || !TextUtils.isEmpty(imagePath));
            }
        });
        // The detail answer arrives later as RespEventLoadCommentDetail.
        commentStorage = HandlerRegistry.getInstance().getFeedRequestHandler();
        commentService = HandlerRegistry.getInstance().getCommentActionManager();
        commentService.loadCommentDetail(commentId);
        // Send and typing stay off until a load succeeds and calls setInputEnabled(true).
        sendButton.setEnabled(false);
        setInputEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, using raw screen coordinates to match the screen-space
        // rectangles.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Point point = new Point((int) ev.getRawX(), (int) ev.getRawY());
            if (inputPanel.isPointInsidePan(point)) {
                return super.dispatchTouchEvent(ev);
            }

            // Presses inside the bottom bar are passed on so its buttons and edit box keep working
            // while the keyboard is open.
            Point bottomLocation = AppUtils.getScreenLocation(bottomBar);
            Rect bottomRect = new Rect(bottomLocation.x, bottomLocation.y,
                    bottomLocation.x + bottomBar.getWidth(),
                    bottomLocation.y + bottomBar.getHeight());
            if (bottomRect.contains(point.x, point.y)) {
                return super.dispatchTouchEvent(ev);
            }

            // Elsewhere, when the keyboard or a pan is open, the press closes them and is
            // consumed, so it never reaches the view underneath.
            if (keyboardVisible || inputPanel.hasPanView()) {
                AppUtils.hideSoftInput(inputMethodManager, editBox.getWindowToken());
                hideInputPanel();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open pan. Only when no pan is open does it leave the screen.
        if (inputPanel.hasPanView()) {
            inputPanel.clearPans();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        appFacade.getSecretStorage().unregisterObserver(secretObserver);
        // Null only when onCreate finished early because an id was missing.
        if (commentService != null) {
            commentService.reloadCommentDetail();
        }

        if (rootComment != null) {
            // keep only the first two replies when leaving
            List<Comment> comments = new ArrayList<>();
            // For example, 5 replies leave the first 2, and 1 reply stays as is. This changes
            // rootComment itself before it is written to both storages.
            List<Comment> replies = rootComment.getReplies();
            long count = Math.min(replies.size(), 2);
            for (int i = 0; i < count; i++) {
                comments.add(replies.get(i));
            }
            rootComment.setReplies(comments);
            appFacade.getCommentStorage().updateCommentReplies(secret.getId(), rootComment);
            appFacade.getAuthorCommentStorage().updateCommentReplies(secret.getId(), rootComment);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == sendButton.getId()) {
            // The tag is set by showReplyHint, so it stays null until a load has succeeded or a
            // reply target has been chosen.
            final Comment repliedComment = (Comment) editBox.getTag();

            if (repliedComment == null) {
                logger.error("Replied comment can not be null!!!");
                return;
            }

            // The local comment is added to the list with SENDING status at once so it shows right
            // away. The reply event later finds this same object with indexOf.
            final Comment send = new Comment(editBox.getText().toString());
            send.setRootCommentId(rootComment.getId());
            send.setRepliedCommentId(repliedComment.getId());
            send.setRepliedScopedUser(repliedComment.getScopedUser());
            send.setScopedUser(loginUser);
            send.setStatus(Comment.CommentStatus.SENDING);

            rootComment.getReplies().add(send);
            commentView.bind(rootComment, loginUser, secret.getCircle());

            // With an image, the upload runs first; in actionResend mode its callback then calls
            // sendComment.
            if (!TextUtils.isEmpty(imagePath)) {
                uploadImageThenSend(send, actionResend);
            } else {
                sendComment(send);
            }
            editBox.setText("");
            AppUtils.hideSoftInput(inputMethodManager, editBox.getWindowToken());
            hideInputPanel();

        } else if (view.getId() == R.id.img_del_bottom_comment) {
            imagePath = "";
            updateSendButton();
            commentImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(RespEventLoadCommentDetail event) {
        // The spinner is hidden on both success and failure.
        setLoading(false);
        if (event.isSuc()) {
            AppUtils.setVisibilityIfChanged(commentView, View.VISIBLE);
            rootComment = event.getComment();
            loginUser = event.getLoginUser();
            commentView.bind(rootComment, loginUser, secret.getCircle());
            headerView.setLoadingState(false, false, false);
            showReplyHint(rootComment);
            setInputEnabled(true);

            // The avatar picker depends on loginUser and the secret's comment permission, so it is
            // refreshed only after both are loaded.
            canTransfigure = event.isCanTransfigure();
            avatarId = event.getAvatarId();
            updateSenderAvatar();
            setResultFlags(1);
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                ToastHelper.showToast(CommentDetailActivity.this, R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                ToastHelper.showToast(CommentDetailActivity.this, event.getErrMsg(), Toast.LENGTH_LONG);
            }

            // A deleted comment still sets result flag 1 before the screen closes.
            if (event.getStatusCode() == MobileErrorCode.COMMENT_DELETED.getCode()) {
                setResultFlags(1);
                finish();
            } else {
                // With no cached secret, a reload icon appears, and tapping it sends the load
                // request again. With a cached secret, only the header shows the failure state.
                Secret cachedSecret = appFacade.getSecretStorage().getSecret(secret.getId());
                if (cachedSecret == null) {
                    AppUtils.setVisibilityIfChanged(reloadView, View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setLoading(true);
                            commentService.loadCommentDetail(commentId);
                            headerView.setLoadingState(false, false, true);
                        }
                    });
                } else {
                    headerView.setLoadingState(false, false, true);
                }
            }
        }
    }

    @Override
    public void onEvent(RespEventReplyComment event) {
        Comment localComment = event.getLocalReplyComment();
        // Is -1 when the local comment is gone, for example after the retry dialog removed it.
        int index = rootComment.getReplies().indexOf(localComment);
        // On success the server copy replaces the local one at the same position. The image
        // preview, the transfigure permission and the role-picker arrow are all cleared.
        if (event.isSuc()) {
            commentImageLayout.setVisibility(View.GONE);
            canTransfigure = false;
            if (index != -1) {
                rootComment.getReplies().set(index, event.getComment());
            }
            // The count goes up even when the local copy was not found in the list.
            rootComment.setReplyCount(rootComment.getReplyCount() + 1);
            commentView.bind(rootComment, loginUser, secret.getCircle());
            AppUtils.setVisibilityIfChanged(avatarTriangle, View.GONE);
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }

            // The FAILED status is shown only when the local comment is still in the list.
            if (index != -1) {
                localComment.setStatus(Comment.CommentStatus.FAILED);
                commentView.bind(rootComment, loginUser, secret.getCircle());
            }
        }
    }

    @Override
    public void onEvent(RespEventRemoveComment event) {
        if (event.isSuc()) {
            Comment comment = event.getComment();
            // Only the first reply with a matching id is removed, and the count drops once. With
            // no match, the list and count stay as they were, but the view is rebound anyway.
            Iterator<Comment> iterator = rootComment.getReplies().iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().getId(), comment.getId())) {
                    iterator.remove();
                    rootComment.setReplyCount(rootComment.getReplyCount() - 1);
                    break;
                }
            }
            commentView.bind(rootComment, loginUser, secret.getCircle());
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onEvent(RespEventBlockComment event) {
        if (event.isSuc()) {
            Comment comment = event.getComment();
            // Flips the flag on the event's comment object. The rebind shows the change only where
            // that object belongs to rootComment's tree.
            comment.setBlocked(!comment.isBlocked());
            commentView.bind(rootComment, loginUser, secret.getCircle());
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Not called from this file. Each has the public void (View) shape that an android:onClick
     * layout attribute calls.
     */
    @SuppressWarnings("unused")
    public void clickOnEmoticonBottomPan(View view) {
        inputPanel.clickOnEmoticonBottomPan(view);
    }

    @SuppressWarnings("unused")
    public void clickOnAddBottomPan(View view) {
        // Passes true as the second argument to the panel controller.
        inputPanel.clickOnAddBottomPan(view, true);
    }

    @SuppressWarnings("unused")
    public void clickOnEmoticonItem(View view) {
        EmoticonHelper.clickOnEmoticonItem(editBox, view);
    }

    @SuppressWarnings("unused")
    public void clickOnDeleteEmoticonItem(View view) {
        EmoticonHelper.clickOnDeleteEmoticonItem(editBox, view);
    }

    @SuppressWarnings("unused")
    public void clickOnReload(View view) {
        // Sends the load request again without showing the full-screen spinner.
        commentService.loadCommentDetail(commentId);
        headerView.setLoadingState(true, false, false);
    }

    private void setResultFlags(int flags) {
        // The first call creates the result intent with the secret and sets RESULT_OK. Every later
        // call only adds flags.
        if (resultIntent == null) {
            resultIntent = new Intent();
            resultIntent.putExtra("secret", secret);
            setResult(RESULT_OK, resultIntent);
        }
        resultIntent.addFlags(flags);
    }

    /**
     * Returns whether a pan was open and cleared. Both callers ignore the result.
     */
    private boolean hideInputPanel() {
        if (editBox.getText().toString().isEmpty()) {
            showReplyHint(rootComment);
        }

        boolean hasPanel;
        if (inputPanel.hasPanView()) {
            inputPanel.clearPans();
            hasPanel = true;
        } else {
            hasPanel = false;
        }
        return hasPanel;
    }

    private void scrollToBottom() {
        Comment replied = (Comment) editBox.getTag();
        // Scrolls only when replying to the root or to no one. When a nested reply is chosen,
        // onReply handles the positioning instead.
        if (replied == null || TextUtils.equals(replied.getId(), rootComment.getId())) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Only the edit box and emoticon button are toggled. The picture and send buttons keep their
     * own state.
     */
    private void setInputEnabled(boolean enabled) {
        editBox.setEnabled(enabled);
        emoticonButton.setEnabled(enabled);
    }

    /**
     * Both branches hide the reload icon. Only the failure path in the load event shows it again.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            AppUtils.setVisibilityIfChanged(loadingView, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
        } else {
            AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
            AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
        }
    }

    private void showReplyHint(Comment replied) {
        // A null argument leaves both the hint and the current reply target unchanged.
        if (replied != null) {
            String name = replied.getScopedUser().getName();
            editBox.setHint("回复 " + name + ":");
            editBox.setTag(replied);
        }
    }

    private void showOrgValidationDialog() {
        // Built once and reused, and show is skipped while the dialog is already open.
        if (orgDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this,
                    getResources().getDisplayMetrics(),
                    new EventBus());
            builder.setMessage(getString(R.string.dialog_msg_set_org_validation));
            builder.setMessageGravity(Gravity.CENTER);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming starts organization validation, passing null.
                    new OrgValidationTask(CommentDetailActivity.this).requestValidation(null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            orgDialog = builder.create();
        }

        if (!orgDialog.isShowing()) {
            orgDialog.show();
        }
    }

    private void showPrivilegeDialog(UserPrivilege privilege, String action) {
        // Built on first use with the privilege level and action text from that call, then reused.
        if (privilegeDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this,
                    getResources().getDisplayMetrics(),
                    new EventBus());
            builder.setMessage(getString(R.string.dialog_msg_privilege_validation__level_action, privilege.getLevel(), action));
            builder.setPositiveButton(R.string.dialog_btn_privilege_validation_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens the "app/credit" web page.
                    WebViewActivity.startWithPath(CommentDetailActivity.this, "app/credit");
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            privilegeDialog = builder.create();
        }

        if (!privilegeDialog.isShowing()) {
            privilegeDialog.show();
        }
    }

    /**
     * All three must hold. With no circle, or with the preference missing (default false), no
     * validation is needed.
     */
    private boolean needsOrganizationValidation() {
        return secret.getCircle() != null
                && secret.getCircle().isOrganizationValidationNeeded()
                && preferencesHelper.getPrivate(boolean.class, "organizationValidationNeeded", false);
    }

    /**
     * Uploads a one-item set, then looks up the uploaded URL in the result map using the local
     * path as key. Only actionResend goes on to send, and imagePath is cleared in every mode.
     */
    private void uploadImageThenSend(final Comment comment, final int mode) {
        ImageUploadTask imageUploadTask = new ImageUploadTask(this);
        Set<String> input = new HashSet<>();
        input.add(imagePath);
        imageUploadTask.uploadImages(input, new ImageUploadTask.UploadListener() {
            @Override
            public void onUploaded(HashMap<String, String> ret) {
                uploadedImageUrl = ret.get(imagePath);
                switch (mode) {
                    case actionRemove:
                        break;
                    case actionResend:
                        sendComment(comment);
                        break;
                    default:
                        break;
                }
                imagePath = "";
            }
        });
    }

    private void sendComment(final Comment comment) {
        // Closes the input before the privilege check, which reports back through a callback.
        AppUtils.hideSoftInput(inputMethodManager, editBox.getWindowToken());
        hideInputPanel();
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                if (privilege.isCanComment()) {
                    // Resetting to SENDING matters for a retry of a FAILED reply. The check skips
                    // comments that are no longer in the list.
                    if (rootComment.getReplies().indexOf(comment) != -1) {
                        comment.setStatus(Comment.CommentStatus.SENDING);
                        commentView.bind(rootComment, loginUser, secret.getCircle());
                    }
                    // The third argument is true for every role except NAMED_USER; for example,
                    // GROUP_OWNER and ANONYMOUS_USER both give true. The uploaded URL is passed
                    // and then reset.
                    commentService.replyComment(comment, avatarId, senderRole != SenderRole.NAMED_USER, uploadedImageUrl);
                    uploadedImageUrl = "";
                } else {
                    // When the user may not comment, the reply is marked FAILED here without a
                    // rebind, and the privilege dialog explains why.
                    comment.setStatus(Comment.CommentStatus.FAILED);
                    showPrivilegeDialog(privilege, "发表评论");
                }
            }
        }, false);
    }

    /**
     * Only removes the reply from the local list, with no server call and no change to the reply
     * count. The retry dialog uses it to drop an unsent reply.
     */
    private void removeReply(Comment comment) {
        int index = rootComment.getReplies().indexOf(comment);
        if (index != -1) {
            rootComment.getReplies().remove(comment);
            commentView.bind(rootComment, loginUser, secret.getCircle());
        }
    }

    @SuppressWarnings("unused")
    public void clickOnMorphPan(View view) {
        // The arrow is visible only when loginUser has no id, and only then does a tap open the
        // role picker.
        if (avatarTriangle.getVisibility() == View.VISIBLE) {
            inputPanel.clickOnMorphPan(view);
        } else if (!canTransfigure || loginUser.getId() != null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this,
                    this.displayMetrics,
                    new EventBus());
            builder.setMessage(getString(R.string.dialog_message_warning_can_not_change_avatar_in_secret,
                    loginUser.isAnonymous() ? "花名" : loginUser.getName()))
                    .setNeutralButton(R.string.default_negative_button_text_only, null);
            builder.show();
        }
    }

    private void loadAvatar(String avatarUrl) {
        // Shows the avatar in the bottom bar, rounded to the chat bottom-avatar size.
        ImageLoader.getInstance().displayImage(avatarUrl, avatarImage,
                AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_bottom_avatar_size)));
    }

    @Override
    public boolean onOwnerClicked(String avatarUrl) {
        setSenderRole(SenderRole.GROUP_OWNER);
        loadAvatar(avatarUrl);
        return true;
    }

    @Override
    public boolean onAnonymousClicked(String avatarUrl) {
        // Returns true once the role and avatar are applied.
        setSenderRole(SenderRole.ANONYMOUS_USER);
        loadAvatar(avatarUrl);
        return true;
    }

    @Override
    public boolean onNamedUserClicked(NamedUser namedUser) {
        // With no named user, this opens the profile setup screen and returns false without
        // changing the role.
        if (namedUser == null) {
            startActivity(new Intent(this, SetUserInfoActivity.class));
            return false;
        } else {
            setSenderRole(SenderRole.NAMED_USER);
            loadAvatar(namedUser.getAvatar());
            return true;
        }
    }

    /**
     * Keeps three places in step: the field used when sending, the morph pan, and the saved role
     * that onCreate reads on the next launch.
     */
    private void setSenderRole(SenderRole senderRole) {
        this.senderRole = senderRole;
        inputPanel.getMorphPan().setSenderRole(senderRole);
        BottomPanMorphController.saveCurrentSenderRole(senderRole);
    }

    private void updateSenderAvatar() {

        // check if login user can comment or not
        int canCommentReason = secret.getCanCommentReason();
        // CAN_COMMENT is the only value this screen treats as "may comment". For any other value
        // the avatar picker is hidden.
        if (canCommentReason != CanCommentReason.CAN_COMMENT) {
            AppUtils.setVisibilityIfChanged(avatarLayout, View.GONE);
        } else {
            AppUtils.setVisibilityIfChanged(avatarLayout, View.VISIBLE);
            // For the author, the owner URL is loginUser's avatar or the default and the anonymous
            // URL is null; for anyone else it is the other way round.
            final String ownersAvatarUrl = secret.isAuthor() ?
                    loginUser.getAvatar() == null ?
                            AvatarUtils.getDefaultAvatarUrl() :
                            loginUser.getAvatar() :
                    null;
            final String anonymousAvatarUrl = secret.isAuthor() ?
                    null :
                    loginUser.getAvatar();
            // The role-picker arrow shows only when loginUser has no id yet.
            AppUtils.setVisibilityIfChanged(avatarTriangle, loginUser.getId() == null ? View.VISIBLE : View.GONE);
            // With an id, the role is fixed by two facts. Author and anonymous gives GROUP_OWNER;
            // not author and anonymous gives ANONYMOUS_USER; any non-anonymous user gives
            // NAMED_USER.
            if (loginUser.getId() != null) {
                senderRole = secret.isAuthor() ?
                        loginUser.isAnonymous() ? SenderRole.GROUP_OWNER : SenderRole.NAMED_USER :
                        loginUser.isAnonymous() ? SenderRole.ANONYMOUS_USER : SenderRole.NAMED_USER;
            }
            // The morph pan needs the user's named identity, so it is filled in the privilege
            // callback, which then shows the avatar for the current role.
            UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                @Override
                public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                    BottomPanMorphController controller = inputPanel.getMorphPan();
                    controller.update(ownersAvatarUrl,
                            R.string.morph_anonymous_user,
                            anonymousAvatarUrl,
                            R.string.morph_anonymous_user,
                            userProfile.getNamedUser(),
                            SenderRole.ANONYMOUS_USER);
                    controller.setCallback(CommentDetailActivity.this);
                    if (senderRole == SenderRole.GROUP_OWNER) {
                        loadAvatar(ownersAvatarUrl);
                    } else if (senderRole == SenderRole.ANONYMOUS_USER) {
                        loadAvatar(anonymousAvatarUrl);
                    } else if (senderRole == SenderRole.NAMED_USER) {
                        loadAvatar(userProfile.getNamedUser().getAvatar());
                    }
                }
            }, false);
        }
    }

    @Override
    protected void onImageReturned(String imagePath) {
        super.onImageReturned(imagePath);
        // A non-empty path enables Send even when no text has been typed.
        if (!TextUtils.isEmpty(imagePath)) {
            sendButton.setEnabled(true);
        }
        this.imagePath = imagePath;
        commentImageLayout.setVisibility(View.VISIBLE);
        // GIFs are shown centre-cropped with Glide's GIF loader. Other files go through
        // ImageLoader as a file URL with corners rounded by 5 dp.
        if (imagePath.endsWith(".gif")) {
            ((RequestBuilder) Glide.with(CommentDetailActivity.this)
                    .asGif()
                    .load(this.imagePath)
                    .centerCrop())
                    .into(bottomCommentImage);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(imagePath),
                    bottomCommentImage,
                    AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 5f)));
        }
    }

    private void updateSendButton() {
        // Uses the same rule as the text watcher and is run after the image is removed.
        sendButton.setEnabled(StringUtils.isNotBlank(editBox.getText().toString())
                || !TextUtils.isEmpty(imagePath));
    }

    private class SecretDataObserver implements BaseStorage.DataChangeObserver {

        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            // Ignores changes to other secrets. A deletion closes the screen; any other change
            // reloads the secret from storage and rebinds the header.
            if (StringUtils.equals(data.getId(), secret.getId())) {
                if (data.getChangeType() == BaseStorage.ChangeType.DELETE) {
                    finish();
                } else {
                    secret = appFacade.getSecretStorage().getSecret(secret.getId());
                    headerView.bindSecret(secret);
                }
            }
        }
    }

    private class SecretCommentClickHandler implements SecretCommentView.OnSecretCommentViewClickListener {

        @Override
        public void onReplyItemClick(View view, Comment root, final Comment reply) {
            Point location = AppUtils.getScreenLocation(view);
            Rect anchor = new Rect(location.x, location.y, location.x + view.getWidth(), location.y + view.getHeight());

            // The actions are added in a fixed order: REPLY, COPY, then CHAT, REMOVE, BLOCK or
            // UNBLOCK, and REPORT. COPY is always offered.
            List<CommentActionDialog.CommentAction> actions = new ArrayList<>();
            // Reply needs both CAN_COMMENT and a stored privilege that allows commenting.
            // A missing privilege hides it.
            boolean canComment = secret.getCanCommentReason() == CanCommentReason.CAN_COMMENT;
            if (canComment && userService.getUserSettings().getPrivilege() != null
                    && userService.getUserSettings().getPrivilege().isCanComment()) {
                actions.add(CommentActionDialog.CommentAction.REPLY);
            }

            actions.add(CommentActionDialog.CommentAction.COPY);
            if (reply.isAllowConversation()) {
                actions.add(CommentActionDialog.CommentAction.CHAT);
            }

            if (reply.isCanDelete()) {
                actions.add(CommentActionDialog.CommentAction.REMOVE);
            }
            // Block and unblock appear only for the secret's author, only on other people's
            // replies, and only once a reply has reached SUCCESS.
            if (secret.isAuthor() && !reply.isSecretAuthor() && reply.getStatus() == Comment.CommentStatus.SUCCESS) {
                if (reply.isBlocked()) {
                    actions.add(CommentActionDialog.CommentAction.UNBLOCK);
                } else {
                    actions.add(CommentActionDialog.CommentAction.BLOCK);
                }
            }

            // Report needs a sent reply with a known author, a loaded loginUser, and an author
            // other than the logged-in user.
            if (reply.getStatus() == Comment.CommentStatus.SUCCESS
                    && reply.getScopedUser() != null
                    && loginUser != null
                    && !TextUtils.equals(loginUser.getId(), reply.getScopedUser().getId())) {
                actions.add(CommentActionDialog.CommentAction.REPORT);
            }

            CommentMenuHandler handler = new CommentMenuHandler(CommentDetailActivity.this, getEventBus());
            SharePopupWindow sharePopupWindow = new SharePopupWindow(CommentDetailActivity.this);
            sharePopupWindow.setTitleVisibility(View.GONE);
            LinearLayout popupLayout = sharePopupWindow.getContainer();
            // The dialog returns a view that goes first in the share popup's container. When it
            // returns null, nothing is shown.
            HorizontalScrollView popupView = CommentActionDialog.instance.show(CommentDetailActivity.this, anchor, root, reply, actions, handler, sharePopupWindow);
            if (popupView != null) {
                popupLayout.addView(popupView, 0);
                sharePopupWindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
            }

        }

        @Override
        public void onRetryClick(final Comment comment) {
            // Keys are the action constants, so the selected key can be switched on directly
            // below.
            SimpleArrayMap<Integer, Integer> items = new SimpleArrayMap<>();
            items.put(actionResend, R.string.comment_action_resend);
            items.put(actionRemove, R.string.comment_action_remove);

            ItemListDialogBuilder itemListDialogBuilder = new ItemListDialogBuilder(CommentDetailActivity.this,
                    CommentDetailActivity.this.displayMetrics,
                    CommentDetailActivity.this.eventBus);
            itemListDialogBuilder.setTitle(R.string.dialog_title_comment);

            itemListDialogBuilder.showItemDialog(items, new ItemListDialogBuilder.ItemSelectListener() {
                @Override
                public void onItemSelected(int what) {
                    switch (what) {
                        case actionRemove:
                            removeReply(comment);
                            break;
                        case actionResend:
                            sendComment(comment);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Skips showing the dialog when the activity is already finishing.
            if (!isFinishing()) {
                itemListDialogBuilder.show();
            }
        }

        @Override
        public void onLikeClick(Comment root, Comment clicked, boolean isReply) {
            // Records the like in storage. Tapping a reply rebinds the root, while tapping the
            // root rebinds the clicked comment.
            commentStorage.likeComment(secret.getId(), clicked);
            if (isReply) {
                commentView.bind(root, loginUser, secret.getCircle());
            } else {
                commentView.bind(clicked, loginUser, secret.getCircle());
            }
        }

        @Override
        public void onDislikeClick(Comment root, Comment clicked, boolean isReply) {
            commentStorage.dislikeComment(secret.getId(), clicked);
            if (isReply) {
                commentView.bind(root, loginUser, secret.getCircle());
            } else {
                commentView.bind(clicked, loginUser, secret.getCircle());
            }
        }

        @Override
        public void onMoreRepliesClick(Comment root) {

        }

        @Override
        public void onFoldedCommentClick(String commentId) {

        }

        @Override
        public void onReportClick(Comment comment, boolean fromSecretDetail) {
            ReportDialog reportDialog = new ReportDialog(CommentDetailActivity.this,
                    CommentDetailActivity.this.displayMetrics,
                    CommentDetailActivity.this.eventBus);
            // Files the report against "comment/report" with the comment id under "cid". The type
            // depends on whether it came from the secret detail.
            reportDialog.showReportDialogWithTarget("comment/report", "cid", comment.getId(), Violation.getReportTypeAboutComment(fromSecretDetail));
        }
    }

    /**
     * Supplies this screen's remove, block, chat and reply behaviour to the action popup built in
     * onReplyItemClick.
     */
    private class CommentMenuHandler extends CommentActionDialog.CommentActionHandler {

        public CommentMenuHandler(Context context, EventBus eventBus) {
            super(context, eventBus);
        }

        @Override
        protected void onRemove(final Comment target, final Comment comment) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(CommentDetailActivity.this,
                    CommentDetailActivity.this.displayMetrics,
                    CommentDetailActivity.this.eventBus);
            builder.setMessage(R.string.remove_dialog_message);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The last argument is true when the removed comment is not the target itself;
                    // for example, removing a reply under root t gives true.
                    boolean isTargetSelf = TextUtils.equals(comment.getId(), target.getId());
                    commentService.removeComment(CommentDetailActivity.this, secret.getId(), comment, !isTargetSelf);
                }
            });
            builder.show();
        }

        @Override
        protected void onBlock(final Comment comment) {
            // The result comes back in onEvent(RespEventBlockComment), which flips the local
            // blocked flag.
            commentService.toggleCommentBlock(CommentDetailActivity.this, comment);
        }

        @Override
        protected void onChat(final Comment comment) {
            // The organization check runs first. The privilege check runs only when no
            // organization validation is needed.
            if (needsOrganizationValidation()) {
                showOrgValidationDialog();
            } else {
                UserSettingsHelper.getInstance().checkPrivilege(CommentDetailActivity.this, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        if (privilege.isCanSendChatMessage()) {
                            // The chat carries the secret's id, content and image, and opens with
                            // the reply author's id.
                            SecretSingleChat secretSingleChat = new SecretSingleChat();
                            secretSingleChat.setSecretId(secret.getId());
                            secretSingleChat.setSecretContent(secret.getContent());
                            secretSingleChat.setSecretImageUrl(secret.getImageUrl());
                            SingleChatActivity.startWithScopedUser(CommentDetailActivity.this,
                                    secretSingleChat,
                                    comment.getScopedUser().getId(),
                                    loginUser);
                        } else {
                            showPrivilegeDialog(privilege, "发起私聊");
                        }
                    }
                }, false);
            }
        }

        @Override
        protected void onReply(final Rect anchor, Comment rootComment, Comment replied) {
            editBox.requestFocus();
            showReplyHint(replied);
            // For example, with the bottom bar at y 1700, anchor top 600 and keyboard 800, offset
            // is 300. With an anchor 120 tall, the scroll is by -300 + 120 = -180.
            final int offset = AppUtils.getScreenLocation(bottomBar).y - anchor.top - keyboardHeight;
            // The keyboard opens in adjust-resize mode after 100 ms, and the scroll runs later, at
            // 400 ms.
            editBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommentDetailActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    AppUtils.toggleSoftInput(editBox);
                }
            }, 100);

            editBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(0, -offset + anchor.height());
                }
            }, 400);
        }
    }
}
