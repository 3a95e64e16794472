/*
 * Shows one secret with its comment list, and lets the user comment, reply, vote, share and act on
 * the secret. onCreate takes the secret id from a link's query or from the intent extras. It shows
 * any stored copy at once, registers storage observers and the feed request observer, builds the
 * header and CommentListAdapter, and then requests the detail. Server results come back through
 * secretObserver and the onEvent listeners, which update the shared secret, loginUser, senderTag
 * and paging fields and rebuild the adapter from storage. onDestroy saves the draft and each
 * section's scroll floor, then unregisters the event bus and the observers; flags gathered by
 * addResultFlag reach the calling screen as the activity result.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SimpleArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CommentActionManager;
import com.belvinia.mifengapp.mifeng.services2.FeedRequestHandler;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.BlockChatTask;
import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;
import com.belvinia.mifengapp.mifeng.tasks.ImageUploadTask;
import com.belvinia.mifengapp.mifeng.tasks.OrgValidationTask;
import com.belvinia.mifengapp.mifeng.tasks.PostTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CanCommentReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentListType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedDisplayReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.LoadPageCommentDirection;
import com.belvinia.mifengapp.mifeng.models.entities.secret.SecretCommentResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.SecretResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventBlockComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadSecretSurveyDetails;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventMadeSurveyResult;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRemoveComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventReplyComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSendComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSurveyVote;
import com.belvinia.mifengapp.mifeng.models.observers.secret.SecretObserver;
import com.belvinia.mifengapp.mifeng.models.share.AbsBaseShareController;
import com.belvinia.mifengapp.mifeng.models.share.SecretShareController;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.PanelStateListener;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.ShareSecretContactListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.CommentListAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.SaveImageDialogFragment;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.widgets.CommentActionDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiDividerLineView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.SecretCommentView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BottomPanMorphController;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.CommentsPinnedHeaderListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretDetailHeaderView;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.SharePopupWindow;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.ChatBottomPanController;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The response-event listener interfaces are served after EventBusHelper.register in onCreate. The
 * morph callback receives the sender identity chosen in the avatar switcher that updateMorphAvatar
 * configures.
 */
public class SecretActivity extends BaseImageHandlerActivity implements View.OnClickListener, RespEventBlockComment.Listener, RespEventLoadSecretSurveyDetails.Listener, RespEventMadeSurveyResult.Listener, RespEventRemoveComment.Listener, RespEventReplyComment.Listener, RespEventSendComment.Listener, RespEventSurveyVote.Listener, BottomPanMorphController.MorphCallback {
    static final Logger LOGGER = LoggerFactory.getLogger(SecretActivity.class);
    private View bottomBar;
    private EditText commentEditText;
    private ImageButton emoticonButton;
    private ImageButton pictureButton;
    private ImageView bottomCommentImage;
    private RelativeLayout commentImageLayout;
    private ImageView deleteCommentImage;
    private ImageButton sendButton;
    private View avatarLayout;
    private ImageView avatarView;
    private ImageView triangleView;
    /**
     * Local path of the image attached to the next comment. Null or empty means a text-only
     * comment, and the send button is enabled when either this path or the input text is
     * non-blank.
     */
    private String imageUrl;
    private RelativeLayout loadingLayout;
    /**
     * Shown only by onLoadSecretDetailError when no stored copy of the secret exists; showLoading
     * hides it in both of its branches.
     */
    ImageView reloadView;
    private ShareDialogHelper shareDialog;
    SecretDetailHeaderView headerView;
    private ChatBottomPanController inputPanelHelper;
    CommentListAdapter commentAdapter;
    private FeedActionTask secretActionRequest;
    /**
     * The secret on screen. onCreate sets it before any observer is registered, either to the
     * stored copy or to an id-only placeholder. refreshSecret merges fresh data into this same
     * object, while secretDataObserver replaces it with the stored copy. Most handlers read it
     * without a null check.
     */
    Secret secret;
    private SecretSurvey secretSurvey;
    /**
     * Read from the "scrollToBottom" extra. refreshComments uses it to jump to the last row once
     * comments are present.
     */
    private boolean scrollToBottom;
    private FeedType feedType;
    String openId;
    int bgColor;
    private TextWatcher inputTextWatcher;
    /**
     * Server key of the uploaded image for the comment being sent. It is set in
     * uploadImageThenSend, passed with the send or reply, and reset to an empty string right after
     * the request is made.
     */
    private String pendingImageKey;
    /**
     * Taken from the detail's isCanTransfigure flag and cleared after a successful send;
     * clickOnMorphPan reads it.
     */
    boolean commentPending;
    /**
     * The current user's identity inside this secret. It comes from the detail response and is
     * replaced by the identity on a successfully sent comment. It stays null until one of them
     * arrives, and updateMorphAvatar dereferences it.
     */
    ScopedUser loginUser;
    /**
     * Avatar id from the detail response, passed unchanged with every new comment and reply.
     */
    String senderTag;
    private View guidanceView;
    /**
     * Gates scroll-triggered paging together with hasNext. It is false until
     * onLoadSecretDetailSuccess accepts a response for this secret.
     */
    boolean hasPrev;
    /**
     * Whether more rows may exist below. Paging responses set it, a DOWN request sets it true, and
     * posting a comment, scrolling to the latest comment or a paging error clears it.
     */
    boolean hasNext;
    /**
     * Created on the first addResultFlag call and kept for the rest of the screen's life.
     */
    private Intent resultIntent;
    private boolean wechatInstalled;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    FeedRequestHandler commentRequester;
    private CommentActionManager commentSender;
    private FriendHandler navigator;
    private ProgressingDialog loadingDialog;
    private AlertDialog orgValidationDialog;
    private AlertDialog privilegeDialog;
    private AlertDialog setOrgDialog;
    private BlockChatTask chatAction;
    private PopupWindow sharePopup;
    /**
     * Floor to restore when switching back to all comments. onCommentHeaderClicked writes it when
     * leaving that section, and onDestroy saves it if the author section is showing.
     */
    private int allCommentPosition;
    /**
     * Same as allCommentPosition for the author-comments section. It defaults to 0, so onDestroy
     * stores floor 0 for the author list when the user never left it.
     */
    private int authorCommentPosition;
    /**
     * Last keyboard height in pixels, restored from the "keyboard_height" preference and updated
     * by the keyboard listener; onReply uses it to compute how far to scroll.
     */
    private int keyboardHeight;
    private boolean keyboardShown;
    /**
     * Identity that the next comment is sent as. Any role other than NAMED_USER sends the comment
     * as anonymous.
     */
    private SenderRole senderRole;
    private int source;
    GuideView guideView;
    private LinearLayout container;
    CommentsPinnedHeaderListView commentListView;
    /**
     * Set by buildMenuItems whenever a secret is present. It selects the popup layout that
     * includes the share header and the divider.
     */
    private boolean menuShown = false;
    /**
     * Receives the results of every commentRequester call made by this screen; it is added in
     * onCreate before the first request and removed in onDestroy.
     */
    private SecretObserver secretObserver = new SecretObserver() {
        // Called with the server copy; refreshSecret merges it, and updateMorphAvatar then
        // reconfigures the identity switcher for the new comment permission.
        public void onSecretLoaded(Secret loadedSecret) {
            showLoading(false);
            refreshSecret(loadedSecret);
            updateMorphAvatar();
        }

        // unfilteredAll is true for stored data shown before the server answers and false for a
        // server response; refreshComments uses it to choose the empty-state flag and whether to
        // page further.
        public void onCommentsLoaded(boolean hasPrev, boolean hasNext, boolean unfilteredAll) {
            dismissLoading();
            refreshComments(hasPrev, hasNext, unfilteredAll);
        }

        // Before the server answers, the stored copy and its comments are shown.
        @Override
        protected void onLoadSecretDetailStart() {
            // Passing true makes refreshComments treat an empty stored list as "nothing earlier"
            // and skip the automatic DOWN page, which waits for the server's answer.
            onCommentsLoaded(secret.hasPrev(), secret.hasNext(), true);
        }

        // A response for another secret is dropped. The login user and sender tag come with the
        // detail and are set before the views are refreshed.
        @Override
        protected void onLoadSecretDetailSuccess(BaseResponse baseResponse) {
            SecretResultData data = (SecretResultData) baseResponse.getData();
            if (data.getSecret() == null || !secret.getId().equals(data.getSecret().getId())) {
                return;
            }
            // This is the only place hasPrev becomes true, so paging in the scroll listener stays
            // off until a detail response for this secret has arrived.
            hasPrev = true;
            secret.setNac(data.getNac());
            commentPending = data.isCanTransfigure();
            // loginUser must be assigned before onSecretLoaded below, because updateMorphAvatar
            // dereferences it when the secret allows comments.
            loginUser = data.getLoginUser();
            senderTag = data.getAvatarId();
            commentAdapter.setCurrentUser(loginUser);
            headerView.setLoginUser(loginUser);
            onSecretLoaded(data.getSecret());
            // Secret fields are merged first and the comment list is rebuilt afterwards, with the
            // server's paging flags and unfilteredAll false.
            onCommentsLoaded(data.hasPrev(), data.hasNext(), false);
        }

        // The reload view is offered only when no stored copy exists to keep showing.
        @Override
        protected void onLoadSecretDetailError(BaseResponse baseResponse) {
            handleLoadError(baseResponse);
            showLoading(false);
            if (appFacade.getSecretStorage().getSecret(secret.getId()) == null) {
                AppUtils.setVisibilityIfChanged(reloadView, View.VISIBLE);
            }
        }

        // The server flags follow list order: under ASC "next" is below on screen, under DESC
        // "prev" is. A DOWN page updates the flag below, any other the flag above.
        @Override
        protected void onLoadCommentSuccess(BaseResponse baseResponse) {
            SecretCommentResultData data = (SecretCommentResultData) baseResponse.getData();
            Sort sort = secret.getSort();
            boolean moreBelow = sort == Sort.ASC ? data.hasNext() : data.hasPrev();
            if (data.getDirection() == LoadPageCommentDirection.DOWN) {
                // Example: with sort DESC, a DOWN page answering hasPrev true and hasNext false
                // gives moreBelow true, so secret.hasNext becomes true.
                secret.setHasNext(moreBelow);
            } else {
                secret.setHasPrev(sort == Sort.ASC ? data.hasPrev() : data.hasNext());
            }
            // Storage has already merged the new page, so the adapter is rebuilt from storage for
            // the current sort instead of from the response.
            Map<CommentListType, List<Comment>> commentMap = appFacade.getCommentStorage().get(secret.getId(), sort);
            commentAdapter.setComments(commentMap.get(CommentListType.HOT_COMMENT), commentMap.get(CommentListType.COMMENT), secret.hasPrev(), secret.hasNext(), sort);
            // Runs after setComments so that the list already contains the added rows when the
            // offset is applied.
            keepPositionAfterPageAbove(data);
            // Whichever direction was loaded, hasNext takes the "more below" flag of this
            // response.
            hasNext = moreBelow;
        }

        @Override
        protected void onLoadCommentError(BaseResponse baseResponse) {
            handleLoadError(baseResponse);
            SecretCommentResultData data = (SecretCommentResultData) baseResponse.getData();
            // The response data can be null on error. Only when a direction is known does that
            // direction's load row switch to a reload row.
            if (data != null) {
                commentAdapter.setLoadState(data.getDirection(), CommentListAdapter.LoadState.RELOAD);
            }
            // Scroll paging stops until loadPageComments sets hasNext again for a DOWN request.
            hasNext = false;
        }

        // The opposite of the current sort was requested; it becomes the secret's sort and the
        // list starts again from the top.
        @Override
        protected void onLoadSortCommentSuccess(BaseResponse baseResponse) {
            SecretCommentResultData data = (SecretCommentResultData) baseResponse.getData();
            Sort sort = secret.getSort() == Sort.ASC ? Sort.DESC : Sort.ASC;
            boolean moreBelow = sort == Sort.DESC ? data.hasPrev() : data.hasNext();
            secret.setSort(sort);
            // The list restarts at the top under the new sort, so nothing can be above it.
            secret.setHasPrev(false);
            secret.setHasNext(moreBelow);
            // Persisting the secret keeps the new sort for the next time this secret is opened.
            appFacade.getSecretStorage().updateSecret(secret);
            Map<CommentListType, List<Comment>> commentMap = appFacade.getCommentStorage().get(secret.getId(), sort);
            commentAdapter.setComments(commentMap.get(CommentListType.HOT_COMMENT), commentMap.get(CommentListType.COMMENT), false, moreBelow, sort);
            hasNext = moreBelow;
            dismissLoading();
            // Hot comments stay above, and the view jumps to the first row of the re-sorted list
            // only if that row is above the visible area.
            scrollToHeader();
        }

        @Override
        protected void onLoadSortCommentError(BaseResponse baseResponse) {
            dismissLoading();
            // A blank server message shows no toast, and the list keeps its old sort.
            if (StringUtils.isNotBlank(baseResponse.getErrMsg())) {
                contextHelper.showToast(baseResponse.getErrMsg(), Toast.LENGTH_SHORT);
            }
        }

        // The loading placeholder shows only while no author comments are stored.
        @Override
        protected void onLoadAuthorCommentsStart() {
            List<Comment> comments = appFacade.getAuthorCommentStorage().getComments(secret.getId());
            if (comments.isEmpty()) {
                commentAdapter.setAuthorSort(appFacade.getAuthorCommentStorage().getSort(secret.getId()));
                commentAdapter.setAuthorComments(comments, CommentListAdapter.LoadState.LOADING, false);
            }
        }

        @Override
        protected void onLoadAuthorCommentsSuccess(BaseResponse baseResponse) {
            SecretCommentResultData data = (SecretCommentResultData) baseResponse.getData();
            // The author-comments list keeps its own sort in author storage, separate from the
            // secret's sort.
            Sort sort = appFacade.getAuthorCommentStorage().getSort(secret.getId());
            boolean moreBelow = sort == Sort.ASC ? data.hasNext() : data.hasPrev();
            if (data.getDirection() == LoadPageCommentDirection.DOWN) {
                commentAdapter.setAuthorHasNextPage(moreBelow);
            } else {
                // The "more above" flag uses the mirror mapping: under DESC, the server's "next"
                // is above on screen.
                commentAdapter.setAuthorHasPreviousPage(sort == Sort.ASC ? data.hasPrev() : data.hasNext());
            }
            List<Comment> comments = appFacade.getAuthorCommentStorage().getComments(secret.getId());
            commentAdapter.setAuthorComments(comments, CommentListAdapter.LoadState.SUCCESS, false);
            keepPositionAfterPageAbove(data);
            hasNext = moreBelow;
        }

        // The error state shows only while no author comments are listed.
        @Override
        protected void onLoadAuthorCommentsError(BaseResponse baseResponse) {
            // Unlike the start callback, this checks the adapter's list rather than storage.
            List<Comment> comments = commentAdapter.getAuthorCommentList();
            if (comments.isEmpty()) {
                commentAdapter.setAuthorComments(comments, CommentListAdapter.LoadState.ERROR, false);
            }
        }

        @Override
        protected void onLoadAuthorSortCommentSuccess(BaseResponse baseResponse) {
            SecretCommentResultData data = (SecretCommentResultData) baseResponse.getData();
            Sort sort = appFacade.getAuthorCommentStorage().getSort(secret.getId());
            // Unlike the all-comments case, the new sort is read back from author storage here
            // rather than flipped locally.
            boolean moreBelow = sort == Sort.DESC ? data.hasPrev() : data.hasNext();
            // Paging flags are reset both in storage and in the adapter, so reopening the author
            // section from storage shows the same state.
            appFacade.getAuthorCommentStorage().setHasPrev(secret.getId(), false);
            appFacade.getAuthorCommentStorage().setHasNext(secret.getId(), moreBelow);
            commentAdapter.setAuthorHasPreviousPage(false);
            commentAdapter.setAuthorHasNextPage(moreBelow);
            commentAdapter.setAuthorSort(sort);
            commentAdapter.setAuthorComments(appFacade.getAuthorCommentStorage().getComments(secret.getId()), CommentListAdapter.LoadState.SUCCESS, true);
            hasNext = moreBelow;
            dismissLoading();
            scrollToHeader();
        }

        @Override
        protected void onLoadAuthorSortCommentError(BaseResponse baseResponse) {
            // Author sort failures get the same handling: the progress dialog closes and any
            // server message is shown.
            onLoadSortCommentError(baseResponse);
        }

        // After rows are added above, the list moves down by the added count so the rows in view
        // stay in place.
        private void keepPositionAfterPageAbove(SecretCommentResultData data) {
            if (data.getDirection() != LoadPageCommentDirection.DOWN && commentListView.getChildCount() > 0) {
                // Example: 10 rows added while row 3 is first visible gives 13, or 12 when the
                // response reports no earlier page.
                int position = data.getIncreCount() + commentListView.getFirstVisiblePosition();
                if (!data.hasPrev()) {
                    position--;
                }
                // Keeping the first child's top offset stops the view from jumping by a partially
                // shown row; the child-count check guards getChildAt(0).
                commentListView.setSelectionFromTop(position, commentListView.getChildAt(0).getTop());
            }
        }

        // A deleted secret closes the screen; any other failure shows the server's message or a
        // general one.
        private void handleLoadError(BaseResponse baseResponse) {
            String msg = baseResponse.getErrMsg();
            // For a deleted secret, any server message is toasted and the screen closes, which
            // skips the reload view and the remaining error handling in the caller.
            if (baseResponse.getStatusCode() == MobileErrorCode.SECRET_DELETED.getCode()) {
                if (StringUtils.isNotBlank(msg)) {
                    ToastHelper.showToast(SecretActivity.this, msg, Toast.LENGTH_SHORT);
                }
                finish();
            } else if (StringUtils.isNotBlank(msg)) {
                contextHelper.showToast(msg, Toast.LENGTH_SHORT);
            } else {
                contextHelper.showToast(getString(R.string.toast_load_failed), Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Cleared and rebuilt by buildMenuItems each time the share menu opens.
     */
    private List<MimiMenuItem> menuItems = new ArrayList<MimiMenuItem>();
    /**
     * Action codes that uploadImageThenSend uses to choose between sendNewComment and
     * sendReplyComment once the upload finishes.
     */
    private final int SEND_NEW_COMMENT = 1;
    private final int SEND_REPLY_COMMENT = 2;
    /**
     * Notifications for other secrets are ignored. For this secret, the list is rebuilt from
     * storage with the current sort and the secret's paging flags.
     */
    private BaseStorage.DataChangeObserver commentDataObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            if (StringUtils.equals(notifyData.getId(), secret.getId())) {
                Map<CommentListType, List<Comment>> commentMap = appFacade.getCommentStorage().get(secret.getId(), secret.getSort());
                List<Comment> hotComments = commentMap.get(CommentListType.HOT_COMMENT);
                List<Comment> comments = commentMap.get(CommentListType.COMMENT);
                commentAdapter.setComments(hotComments, comments, secret.hasPrev(), secret.hasNext(), secret.getSort());
            }
        }
    };
    /**
     * Redraws the author section from storage with its stored sort, always in the SUCCESS load
     * state.
     */
    private BaseStorage.DataChangeObserver authorCommentObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            if (StringUtils.equals(notifyData.getId(), secret.getId())) {
                List<Comment> comments = appFacade.getAuthorCommentStorage().getComments(secret.getId());
                Sort authorCommentSort = appFacade.getAuthorCommentStorage().getSort(secret.getId());
                commentAdapter.setAuthorSort(authorCommentSort);
                commentAdapter.setAuthorComments(comments, CommentListAdapter.LoadState.SUCCESS, false);
            }
        }
    };
    /**
     * A DELETE for this secret closes the screen. Any other change reloads the stored copy, puts
     * back the background color from the intent, and rebinds the header card.
     */
    private BaseStorage.DataChangeObserver secretDataObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            if (StringUtils.equals(notifyData.getId(), secret.getId())) {
                if (notifyData.getChangeType() == BaseStorage.ChangeType.DELETE) {
                    finish();
                } else {
                    secret = appFacade.getSecretStorage().getSecret(secret.getId());
                    secret.setBgColor(bgColor);
                    headerView.bindSecretCard(secret, feedType);
                }
            }
        }
    };
    /**
     * Survey option results from the last survey-detail response, filled by
     * onEvent(RespEventLoadSecretSurveyDetails).
     */
    ArrayList<MobileSecretSurveyOption> surveyOptionResults = null;

    public SecretActivity() {
    }

    /**
     * Started for a result with request code 1, so the caller receives the flags set through
     * addResultFlag.
     */
    public static void launch(Activity activity, String secretId, FeedType feedType, boolean scrollToBottom, String eventType) {
        activity.startActivityForResult(createIntent(activity, secretId, feedType, scrollToBottom, eventType), 1);
    }

    public static void launchDefault(Activity activity, String secretId, FeedType feedType, boolean scrollToBottom) {
        launch(activity, secretId, feedType, scrollToBottom, null);
    }

    /**
     * The options travel under "IS_SURVEY". onCreate builds a SecretSurvey from them when none is
     * stored, and the event type is fixed to NOTIFICATION_LIST.
     */
    public static void launchWithSurvey(Activity activity, String secretId, FeedType feedType, boolean scrollToBottom, ArrayList<SecretSurveyOption> options) {
        Intent intent = createIntent(activity, secretId, feedType, scrollToBottom, EventReporter.TrackingEvent.NOTIFICATION_LIST.toString());
        intent.putExtra("IS_SURVEY", options);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Opens with feed type ALL and scrollToBottom true. onCreate copies the "lastCommentFloor"
     * extra into the secret's floor.
     */
    public static void launchAtFloor(Activity activity, String secretId, int lastCommentFloor) {
        Intent intent = createDefaultIntent(activity, secretId, FeedType.ALL, true);
        intent.putExtra("lastCommentFloor", lastCommentFloor);
        activity.startActivityForResult(intent, 1);
    }

    public static void launchWithBgColor(Activity activity, String secretId, FeedType feedType, int bgColor) {
        launchWithBgColorAndSource(activity, secretId, feedType, bgColor, null);
    }

    /**
     * bgColor becomes the "bgColor" extra; onCreate reads it with -1 as the default when absent.
     */
    public static void launchWithBgColorAndSource(Activity activity, String secretId, FeedType feedType, int bgColor, String eventType) {
        Intent intent = createIntent(activity, secretId, feedType, false, eventType);
        intent.putExtra("bgColor", bgColor);
        activity.startActivityForResult(intent, 1);
    }

    public static Intent createIntent(Context context, String secretId, FeedType feedType, boolean scrollToBottom, String eventType) {
        // Reports an entry event chosen by the feed type; feed types not listed here report
        // nothing.
        if (feedType != null) {
            if (feedType == FeedType.ALL) {
                EventReporter.reportV2Event(EventReporter.V2Event._Guanzhu_JinRu);
            } else if (feedType == FeedType.MOVING) {
                EventReporter.reportV2Event(EventReporter.V2Event._DongTai_JinRuMiMiXiangQing);
            } else if (feedType == FeedType.CIRCLE) {
                EventReporter.reportV2Event(EventReporter.V2Event._Quanzi_JinRuMiMi);
            } else if (feedType == FeedType.SAME_CITY || feedType == FeedType.NEARBY) {
                EventReporter.reportV2Event(EventReporter.V2Event._TongCheng_MimiDianji);
            } else if (feedType == FeedType.SUBJECT || feedType == FeedType.SUBJECT_RECOMMEND || feedType == FeedType.SUBJECT_EARLIEST || feedType == FeedType.SUBJECT_NEWEST) {
                EventReporter.reportV2Event(EventReporter.V2Event._HuaTi_MimiDianji);
            }
        }

        Intent intent = new Intent(context, SecretActivity.class);
        intent.putExtra("secretId", secretId);
        intent.putExtra("feedType", feedType);
        intent.putExtra("scrollToBottom", scrollToBottom);
        // An existing instance of this screen in the task is brought forward and the screens
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String secretEventType = feedType.getEvent().toString();
        // A non-empty eventType from the caller wins; otherwise the feed type's own event name is
        // used.
        intent.putExtra("EXTRA_SECRET_EVENT_TYPE", TextUtils.isEmpty(eventType) ? secretEventType : eventType);
        return intent;
    }

    public static Intent createDefaultIntent(Context context, String secretId, FeedType feedType, boolean scrollToBottom) {
        return createIntent(context, secretId, feedType, scrollToBottom, null);
    }

    /**
     * Requests one more page in the given direction for whichever section is showing.
     */
    private void loadPageComments(LoadPageCommentDirection direction) {
        CommentListAdapter.LoadMoreItem loadItem = commentAdapter.findLoadItem(direction);
        // Nothing is sent when the adapter has no load row for that direction or the row is
        // already loading. This stops repeated scrolls or taps from sending duplicate requests.
        if (loadItem == null || loadItem.getLoadState() == CommentListAdapter.LoadState.LOADING) {
            return;
        }
        // The load row is marked as loading before the request, so the guard above applies until a
        // response changes its state.
        commentAdapter.setLoading(direction);
        if (direction == LoadPageCommentDirection.DOWN) {
            hasNext = true;
        }
        // The author endpoint gets no sort argument because the author list's sort is kept in
        // author storage.
        if (commentAdapter.getFilter() == CommentListAdapter.CommentFilter.AUTHOR_COMMENTS) {
            commentRequester.loadAuthorComments(secret.getId(), direction);
        } else {
            commentRequester.loadPageComments(secret.getId(), direction, secret.getSort());
        }
    }

    /**
     * Puts the locally stored comments for this secret into the adapter as the user's own
     * comments, then selects the last row so they are in view; an empty or null list changes
     * nothing.
     */
    final void loadLocalComments() {
        List<Comment> comments = appFacade.getCommentStorage().getLocalCommentsBySecretId(secret.getId());
        if (!AppUtils.isNullOrEmpty(comments)) {
            commentAdapter.setUserComments(comments);
            commentListView.setSelectionFromTop(commentAdapter.getCount() - 1, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity for the onEvent callbacks; onDestroy unregisters it first.
        EventBusHelper.register(this);
        displayMetrics = getResources().getDisplayMetrics();
        commentRequester = HandlerRegistry.getInstance().getFeedRequestHandler();
        commentSender = HandlerRegistry.getInstance().getCommentActionManager();
        this.navigator = HandlerRegistry.getInstance().getFriendHandler();
        // The initial sender role comes from the morph controller. updateMorphAvatar later
        // overrides it once loginUser has an id.
        this.senderRole = BottomPanMorphController.getAvailableSenderRole();
        setContentView(R.layout.activity_secret);

        // Must run before the text watcher and the other listeners below touch the views.
        bindViews();
        this.inputTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled when the text has a non-blank character or an image is attached.
                sendButton.setEnabled(StringUtils.isNotBlank(s.toString()) || !TextUtils.isEmpty(imageUrl));
            }
        };
        commentEditText.addTextChangedListener(inputTextWatcher);
        commentRequester = HandlerRegistry.getInstance().getFeedRequestHandler();
        // The observer is added before loadSecretDetail further down, so no response can arrive
        // before it is registered.
        commentRequester.addObserver(secretObserver);
        Uri uri = getIntent().getData();
        this.source = getIntent().getIntExtra("source", 0);
        String secretId;
        // A link supplies the id and openId as query parameters; a link without "id" logs the data
        // and closes the screen.
        if (uri != null) {
            secretId = uri.getQueryParameter("id");
            if (secretId == null) {
                LOGGER.error("Get null secret id from intent data " + getIntent().getData());
                finish();
                return;
            }
            this.openId = uri.getQueryParameter("openId");
        } else {
            try {
                Bundle extras = getIntent().getExtras();
                secretId = extras.getString("secretId");
                this.scrollToBottom = extras.getBoolean("scrollToBottom");
            } catch (RuntimeException e) {
                String msg = e.getMessage();
                // The exception is swallowed only if it is a NullPointerException, if its message
                // contains both "Parcelable" and "Serializable", or if its message contains
                // "Unmarshalling unknown type code". In those cases an expired-operation toast is
                // shown and the screen closes; any other RuntimeException is rethrown.
                if (!(e instanceof NullPointerException) && (msg == null || (!msg.contains("Parcelable") || !msg.contains("Serializable")) && !msg.contains("Unmarshalling unknown type code"))) {
                    throw e;
                }

                ToastHelper.showToast(this, R.string.toast_operation_expired, Toast.LENGTH_SHORT);
                finish();
                return;
            }
        }

        this.feedType = (FeedType) getIntent().getSerializableExtra("feedType");
        this.bgColor = getIntent().getIntExtra("bgColor", -1);
        // A stored copy is shown immediately without the spinner. Otherwise a placeholder holding
        // only the id is shown under the loading layout until the detail arrives.
        secret = appFacade.getSecretStorage().getSecret(secretId);
        if (secret == null) {
            secret = new Secret(secretId);
            showLoading(true);
        } else {
            showLoading(false);
        }
        secret.setBgColor(bgColor);
        // The three storage observers are removed again in onDestroy.
        appFacade.getCommentStorage().registerObserver(commentDataObserver);
        appFacade.getAuthorCommentStorage().registerObserver(authorCommentObserver);
        appFacade.getSecretStorage().registerObserver(secretDataObserver);

        getActionBarHelper().getActionBarView().getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getActionBarHelper().getActionBarView().getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title jumps back to the top of the list.
                commentListView.setSelection(0);
            }
        });
        refreshCommentInput();
        setSendButtonVisible(true);
        sendButton.setEnabled(false);
        // refreshCommentInput may have enabled the input just above; it is disabled again here
        // until the panel listener or refreshSecret enables it.
        setCommentInputEnabled(false);
        // headerView exists only from this line on. Callbacks that rebind the header assume they
        // run after onCreate.
        headerView = new SecretDetailHeaderView(this);
        headerView.setOnSecretCardClickListener(new SecretCardView.OnSecretCardClickListener(this) {
            @Override
            protected void onCardClick(Secret secret, FeedType feedType) {
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                // After the base like handling, the header is rebound and result flag 2 is added
                // for the caller.
                boolean liked = super.likeSecret(secret);
                headerView.bindSecret(secret, SecretActivity.this.feedType);
                addResultFlag(2);
                return liked;
            }

            @Override
            protected void onDelete(Secret secret) {
                // After the base handling, the remove confirmation dialog opens; confirming it
                // sends the REMOVE action.
                super.onDelete(secret);
                showRemoveDialog();
            }
        });
        CommentHeaderClickListener commentHeaderClickListener = new CommentHeaderClickListener();
        CommentListAdapter.ListActionListener actionListener = new CommentListAdapter.ListActionListener() {
            @Override
            public void onReload() {
                // Reload always asks for the author comments going DOWN. The adapter calls it from
                // its reload state.
                commentRequester.loadAuthorComments(secret.getId(), LoadPageCommentDirection.DOWN);
            }

            @Override
            public void onLoadMore(LoadPageCommentDirection direction) {
                loadPageComments(direction);
                // Loading more also hides the keyboard.
                AppUtils.hideSoftInput(inputMethodManager, commentEditText.getWindowToken());
            }
        };
        // The adapter receives the secret's circle at creation time; for a placeholder secret this
        // is whatever the id-only object holds.
        commentAdapter = new CommentListAdapter(this, secret.getCircle(), actionListener, commentHeaderClickListener, new CommentViewListener());
        // Initial paging flags come from the stored secret, or from the placeholder's defaults.
        commentAdapter.setHasPreviousPage(secret.hasPrev());
        commentAdapter.setHasNextPage(secret.hasNext());
        // The header is added before setAdapter, which older ListView versions require.
        commentListView.addHeaderView(headerView);
        commentListView.setAdapter(commentAdapter);
        commentListView.setPinHeaders(true);
        commentListView.setOnCommentSectionHeaderClickListener(commentHeaderClickListener);
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads only when both paging flags are set, the adapter allows it,
                // and the last row is on screen.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (hasPrev && hasNext && commentAdapter.isLoadMoreAllowed() && commentListView.getLastVisiblePosition() >= commentAdapter.getCount() - 1) {
                        loadPageComments(LoadPageCommentDirection.DOWN);
                    } else if (scrollState == SCROLL_STATE_FLING) {
                        AppUtils.hideSoftInput(inputMethodManager, commentEditText.getWindowToken());
                        closeInputPanels();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        if (getIntent().getExtras() != null) {
            // Read as a boxed value so that an absent extra stays null and leaves the secret's
            // floor unchanged.
            Integer lastCommentFloor = (Integer) getIntent().getExtras().get("lastCommentFloor");
            if (lastCommentFloor != null) {
                secret.setFloor(lastCommentFloor);
            }
        }

        this.wechatInstalled = AppUtils.isPackageInstalled(this, "com.tencent.mm");
        if (!this.wechatInstalled) {
            setSendButtonVisible(true);
        }

        inputPanelHelper = new ChatBottomPanController(this, preferencesHelper, commentListView, commentEditText, new PanelStateListener() {
            @Override
            public void onStateChanged(boolean opened, int keyboardHeight) {
                // An opened panel first checks organization validation, but only when loginUser
                // has an id. Next it checks the comment privilege; otherwise it enables input.
                if (opened && needOrgValidation() && loginUser != null && loginUser.getId() != null) {
                    showOrgValidationDialog();
                    setCommentInputEnabled(false);
                } else if (opened && userService.getUserSettings().getPrivilege() != null && !userService.getUserSettings().getPrivilege().isCanComment()) {
                    // The privilege dialog is shown here without disabling the input again.
                    showPrivilegeDialog(userService.getUserSettings().getPrivilege(), "发表评论");
                } else {
                    setCommentInputEnabled(true);
                }

                setSendButtonVisible(opened || commentEditText.getEditableText().toString().length() != 0 || inputPanelHelper.hasPanView());
                // When the keyboard and every panel are closed and the text is empty, the reply
                // target is cleared, so the next send is a new top-level comment.
                if (!inputPanelHelper.hasPanView() && !opened && commentEditText.getText().toString().isEmpty()) {
                    setReplyTarget(null, null);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                setSendButtonVisible(true);
                // The second callback given to the panel controller scrolls to the latest comment.
                scrollToLatestComment();
            }
        }, null);
        // Restores the saved keyboard height, or 0 if none has been saved.
        this.keyboardHeight = preferencesHelper.getPublic(Integer.TYPE, "keyboard_height", 0).intValue();
        AppUtils.addKeyboardListener(this, displayMetrics, new PanelStateListener() {
            @Override
            public void onStateChanged(boolean opened, int keyboardHeight) {
                keyboardShown = opened;
                // Only a positive, changed height is stored and written to preferences; a 0 report
                // for a closed keyboard keeps the last real height.
                if (keyboardHeight > 0 && SecretActivity.this.keyboardHeight != keyboardHeight) {
                    SecretActivity.this.keyboardHeight = keyboardHeight;
                    preferencesHelper.savePublic(SecretActivity.this.keyboardHeight, "keyboard_height");
                }
            }
        });
        // The controller's panel container goes under the list in the root layout.
        container.addView(inputPanelHelper.getPanContainer());
        // The first server request. Its callbacks update the secret, loginUser and comment list
        // through secretObserver.
        this.commentRequester.loadSecretDetail(secret, this.openId);
        secretSurvey = AppFacade.instance().getSecretSurveyStorage().getSecretSurvey(secret.getId());
        this.headerView.bindSecretCard(secret, feedType);
        ArrayList<SecretSurveyOption> options = (ArrayList<SecretSurveyOption>) getIntent().getSerializableExtra("IS_SURVEY");
        // Survey details are loaded when a survey is stored for this secret or options came with
        // the intent. In the second case a new SecretSurvey is built from the secret and those
        // options.
        if (secretSurvey != null || options != null) {
            if (secretSurvey == null) {
                secretSurvey = new SecretSurvey(secret);
                secretSurvey.setOptions(options);
            }
            secretSurvey.setBgColor(secret.getBgColor());
            HandlerRegistry.getInstance().getSurveyService().loadSecretSurveyDetail(this, secret.getId());
        }
        String secretEventType = getIntent().getStringExtra("EXTRA_SECRET_EVENT_TYPE");
        String secretContent = secret.getContent();
        // For a PREMIUM entry, the event type reported is the secret's own.
        if (EventReporter.TrackingEvent.PREMIUM.toString().equals(secretEventType)) {
            secretEventType = secret.getEventType();
        }

        String secretTag = null;
        // Example: content "#abc#rest" gives indexOf("#", 1) = 4 and tag "#abc#". Content without
        // a second "#" leaves the tag null.
        if (secretContent != null && secretContent.startsWith("#")) {
            int startIndex = secretContent.indexOf("#", 1);
            if (startIndex > 0) {
                secretTag = secretContent.substring(0, startIndex + 1);
            }
        }

        EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createViewSecretEvent(secretId, secretEventType, secretTag));
    }

    private boolean needOrgValidation() {
        // Both the circle's flag and the private "organizationValidationNeeded" preference must be
        // true; a secret without a circle needs no validation.
        if (secret.getCircle() != null && secret.getCircle().isOrganizationValidationNeeded()) {
            return preferencesHelper.getPrivate(Boolean.TYPE, "organizationValidationNeeded", false).booleanValue();
        }
        return false;
    }

    private void bindViews() {
        container = (LinearLayout) findViewById(R.id.container);
        commentListView = (CommentsPinnedHeaderListView) findViewById(R.id.list_view);
        bottomBar = findViewById(R.id.bottom_bar);
        commentEditText = ((EditText) findViewById(R.id.edit_box));
        emoticonButton = ((ImageButton) findViewById(R.id.add_emoticon));
        pictureButton = ((ImageButton) findViewById(R.id.add_picture));
        bottomCommentImage = (ImageView) findViewById(R.id.img_bottom_comment);
        commentImageLayout = (RelativeLayout) findViewById(R.id.rl_comment_img);
        deleteCommentImage = (ImageView) findViewById(R.id.img_del_bottom_comment);
        sendButton = ((ImageButton) findViewById(R.id.send));
        avatarView = ((ImageView) findViewById(R.id.avatar));
        avatarLayout = findViewById(R.id.avatar_layout);
        triangleView = ((ImageView) findViewById(R.id.triangle));
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        reloadView = (ImageView) findViewById(R.id.reload);
        // Only the remove-image button is wired to this activity's onClick here.
        deleteCommentImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comment sender is told about this secret only while the screen is in the foreground;
        // onPause clears it.
        commentSender.setCommentId(secret.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        commentSender.setCommentId(null);
    }

    private void setSendButtonVisible(boolean visible) {
        AppUtils.setVisibilityIfChanged(sendButton, View.VISIBLE);
    }

    private void setCommentInputEnabled(boolean enabled) {
        // When the secret has extend info, its canComment value overrides the argument and the
        // hint is emptied. Example: a call with true still disables the input if the extend info
        // forbids comments.
        if (this.secret.getSecretExtend() != null) {
            enabled = this.secret.getSecretExtend().getCanComment();
            commentEditText.setHint("");
        }
        commentEditText.setEnabled(enabled);
        emoticonButton.setEnabled(enabled);
    }

    /**
     * Deletes the comment from both comment storages and the adapter, recounts comments as all
     * comments plus replies, rebinds the header card, and sets result flag 2.
     */
    private void removeComment(Comment comment) {
        appFacade.getCommentStorage().deleteComment(secret.getId(), comment);
        appFacade.getAuthorCommentStorage().deleteComment(secret.getId(), comment);
        commentAdapter.deleteComment(comment);
        headerView.setLoadingStatus(false, commentAdapter.isCommentListEmpty(), false);
        secret.setCommentCount(commentAdapter.getAllCommentCount() + commentAdapter.getReplyCount());
        headerView.bindSecretCard(secret, feedType);
        this.addResultFlag(2);
    }

    /**
     * Removes the given reply from the adapter only; storage is not touched.
     */
    private void addReplyComment(Comment comment) {
        commentAdapter.removeReply(comment);
    }

    final void refreshCommentInput() {
        // When commenting is allowed, input is enabled, the reply target is cleared, and any saved
        // draft for this secret is put back into the box.
        if (secret.isCanComment()) {
            setCommentInputEnabled(true);
            sendButton.setEnabled(StringUtils.isNotBlank(commentEditText.getText().toString()) || !TextUtils.isEmpty(imageUrl));
            setReplyTarget(null, null);
            String commentDraft = appFacade.getDraftStorage().getCommentDraft(secret.getId());
            if (commentDraft != null) {
                commentEditText.setText(commentDraft);
            }
        } else {
            setCommentInputEnabled(false);
            // BLOCKED_BY_SECRET_AUTHOR shows the author-forbidden hint; every other reason shows
            // the not-in-circle hint.
            if (this.secret.getCanCommentReason() == CanCommentReason.BLOCKED_BY_SECRET_AUTHOR) {
                commentEditText.setHint(R.string.comment_forbidden_by_author);
            } else {
                commentEditText.setHint(R.string.comment_forbidden_not_in_circle);
            }
        }
    }

    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    private void showShareMenu() {
        sharePopup = new SharePopupWindow(this);
        buildMenuItems();

        LinearLayout content = ((SharePopupWindow) sharePopup).getContainer();
        // When menuShown is set, the share header goes on top, then a divider, then the action
        // row; otherwise the popup holds only the action row.
        if (menuShown) {
            int index = 0;
            if (createShareHeader() != null) {
                content.addView(createShareHeader(), index++);
            }
            MimiDividerLineView divideLine = new MimiDividerLineView(this);
            content.addView(divideLine, index++);
            content.addView(createMenuView(menuItems), index++);
        } else {
            content.addView(createMenuView(menuItems), 0);
        }

        sharePopup.showAtLocation(commentListView, Gravity.BOTTOM, 0, 0);
    }

    private HorizontalScrollView createShareHeader() {
        ShareDialogHelper dialog = getShareDialog();
        String shareMessage = getString(R.string.dialog_title_share_secret);
        // The share popup is given a bitmap of the header card drawn at full screen width.
        return dialog.buildSecretSharePopup(shareMessage, this, captureCardBitmap(), secret, sharePopup);
    }

    /**
     * Items depend on whether the user wrote the secret. Example: an author gets remove (when the
     * secret has a source), the conversation toggle, subscribe and possibly survey results. Other
     * users get chat, friend request when allowed, subscribe, block when the secret was shown
     * through a circle, report and possibly survey results.
     */
    private void buildMenuItems() {
        if (secret != null) {
            menuItems.clear();
            menuShown = true;

            if (secret.isAuthor() && secret.getSource() != null) {
                menuItems.add(new MimiMenuItem("menuRemove", R.drawable.ico_fx_shanchu, getString(R.string.menu_remove)));
            }
            if (!secret.isAuthor()) {
                menuItems.add(new MimiMenuItem("menuChat", R.drawable.ico_fx_siliao, getString(R.string.action_chat)));
            }
            if(!secret.isAuthor() && secret.isCanApplicationFriend()) {
                menuItems.add(new MimiMenuItem("APPLY_FRIEND", R.drawable.ico_fx_shenqin, getString(R.string.action_apply_friend)));
            }
            if (secret.isAuthor()) {
                // The label and icon show the action that would change the current state: block
                // while conversations are allowed, allow while they are blocked.
                int textResId = secret.isAllowConversation() ? R.string.action_block_conversation : R.string.action_allow_conversation;
                int iconResId = secret.isAllowConversation() ? R.drawable.ico_fx_pinbi : R.drawable.ico_fx_yunxu;
                menuItems.add(new MimiMenuItem("menuAllowConversation", iconResId, getString(textResId)));
            }

            int subscribedResId = secret.isSubscribed() ? R.string.menu_unsubscribe_secret : R.string.menu_subscribe_secret;
            menuItems.add(new MimiMenuItem("menuSubscribe", R.drawable.ico_fx_guanzhu, getString(subscribedResId)));

            if (secret.getFeedDisplayReason() == FeedDisplayReason.CIRCLE && !secret.isAuthor()) {
                int blockResId = secret.isBlocked() ? R.string.unblock : R.string.block;
                menuItems.add(new MimiMenuItem("menuBlock", R.drawable.ico_fx_ciren, getString(blockResId)));
            }
            if (!secret.isAuthor()) {
                menuItems.add(new MimiMenuItem("report", R.drawable.ico_fx_jubao, getString(R.string.menu_report)));
            }
            // The survey-result item needs a survey with at least one vote that the user has
            // already voted in.
            if ((this.secretSurvey != null) && (this.secretSurvey.getVoteSum() > 0L) && (this.secretSurvey.isSurveyed())) {
                menuItems.add(new MimiMenuItem("made_survey", R.drawable.ico_fx_toupiao, getString(R.string.create_survey)));
            }
        }
    }

    private HorizontalScrollView createMenuView(List<MimiMenuItem> menuItems) {
        return createShareMenuView("", menuItems, null);
    }

    public HorizontalScrollView createShareMenuView(String shareMsg, List<MimiMenuItem> menuItems, AbsBaseShareController shareController) {
        HorizontalScrollView scrollView = (HorizontalScrollView) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Each item becomes a TextView tagged with its MimiMenuItem. A tap dispatches it to
        // onShareMenuItemClick and then dismisses the share popup if it is still showing.
        for (int i = 0; i < menuItems.size(); i++) {
            MimiMenuItem item = menuItems.get(i);
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.share_dialog_item, null);
            textView.setText(item.getLabel());
            textView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            textView.setTag(item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MimiMenuItem item = (MimiMenuItem) view.getTag();
                    onShareMenuItemClick(item);
                    if ((sharePopup != null) && (sharePopup.isShowing())) {
                        sharePopup.dismiss();
                    }
                }
            });
            linearLayout.addView(textView);
        }
        scrollView.addView(linearLayout);
        return scrollView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only action bar action; onMenuItemClick opens the share popup for it.
        addActionBarAction("menuShare", R.drawable.ic_action_more, getString(R.string.menu_share));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem item) {
        super.onMenuItemClick(item);
        if ("menuShare".equals(item.getKey())) {
            showShareMenu();
        }
    }

    public void onShareMenuItemClick(MimiMenuItem menuItem) {
        String tag = menuItem.getKey();
        if ("menuAt".equals(tag)) {
            ShareSecretContactListActivity.startWithSecret(this, secret);
            EventReporter.onEvent(EventReporter.TrackingEvent.SECRET_AT);
        } else {
            if ("menuShare".equals(tag)) return;

            if ("menuChat".equals(tag)) {
                // If conversation is not allowed, the server's nac text is shown, or a default
                // message when nac is null. Otherwise organization validation is checked, then the
                // chat privilege, before a chat with the author opens.
                if (!secret.isAllowConversation()) {
                    String nac = getString(R.string.toast_msg_allow_conversation);
                    Toast.makeText(this, secret.getNac() != null ? secret.getNac() : nac, Toast.LENGTH_SHORT).show();
                } else if (needOrgValidation()) {
                    showOrgValidationDialog();
                } else {
                    UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                        @Override
                        public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                            if (privilege.isCanSendChatMessage()) {
                                SecretSingleChat chat = new SecretSingleChat();
                                chat.setSecretId(secret.getId());
                                if (null != secretSurvey) {
                                    chat.setSurvey(secretSurvey.isSurvey());
                                }
                                chat.setSecretContent(secret.getContent());
                                chat.setSecretImageUrl(secret.getImageUrl());
                                SingleChatActivity.startWithScopedUser(SecretActivity.this, chat, secret.getAuthorScopedUser().getId(), loginUser);
                            } else {
                                showPrivilegeDialog(privilege, "发起私聊");
                            }
                        }
                    }, false);
                }
            } else if ("APPLY_FRIEND".equals(tag)){
                // A friend request from the menu targets the secret id with type "sid"; from a
                // comment it targets the comment id with "coid".
                openPage(secret.getId(), "sid");
            } else if ("menuSubscribe".equals(tag)) {
                performSecretAction(secret.isSubscribed() ? FeedActionTask.FeedAction.UNSUBSCRIBE : FeedActionTask.FeedAction.SUBSCRIBE);
            } else if ("menuRemove".equals(tag)) {
                showRemoveDialog();
            } else if ("menuBlock".equals(tag)) {
                showBlockDialog();
            } else if ("menuAllowConversation".equals(tag)) {
                // The current allow state is sent; getSecretChatAction flips the local flag when
                // the response arrives.
                getSecretChatAction().blockChat(secret.getId(), secret.isAllowConversation());
            } else if ("report".equals(tag)) {
                // The report types offered depend on whether the author posted anonymously.
                new ReportDialog(this, displayMetrics, getEventBus()).showReportDialogWithTarget("secret/report", "sid", secret.getId(), Violation.getReportTypeAboutSecret(secret.getAuthorScopedUser().isAnonymous()));
            } else if ("copy".equals(tag)) {
                copySecretLink();
            } else if("made_survey".equals(tag)){
                this.openSurveyResult();
            }
        }
    }

    private void openPage(String key, String type) {
        this.navigator.checkFriend(this, key, type);
    }

    private void openSurveyResult(){
        // The result comes back as RespEventMadeSurveyResult, which shows the generated image.
        this.commentSender.loadMadeSurveyResult(this, this.secretSurvey.getId(), null);
    }

    private void copySecretLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // The link is the secret share prefix plus the id. A secret whose survey has options gets
        // the survey prefix instead.
        String link = AppConfigManager.getInstance(this).getConfigModule().getSecretSharePrefix() + secret.getId();
        if (secret != null && secret.getSurvey() != null && secret.getSurvey().getOptions() != null) {
            link = AppConfigManager.getInstance(this).getConfigModule().getSurveySharePrefix() + secret.getId();
        }
        clipboardManager.setText(link);
        Toast.makeText(this, getString(R.string.copy_ok), Toast.LENGTH_LONG).show();
    }

    /**
     * Created once and reused. Each response flips allowConversation, refreshes the menu and
     * stores the secret.
     */
    protected BlockChatTask getSecretChatAction() {
        if (this.chatAction == null) {
            this.chatAction = new BlockChatTask(this) {
                @Override
                protected void onDataReceived(JsonNode data, JsonNode errorData) {
                    // The toast is chosen from the state before the flip: the first message when
                    // conversation was allowed, the second when it was not.
                    if (secret.isAllowConversation()) {
                        ToastHelper.showToast(SecretActivity.this, "已屏蔽私聊\n别人不会通过这条秘密私聊你", Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToast(SecretActivity.this, "已开启私聊\n别人可以通过这条秘密私聊你", Toast.LENGTH_SHORT);
                    }
                    secret.setAllowConversation(secret.isAllowConversation() ? false : true);
                    invalidateOptionsMenu();
                    app.getSecretStorage().updateSecret(secret);
                }
            };
        }
        return this.chatAction;
    }

    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        super.onOtherResult(requestCode, data);
        // With request code 52, the number of contacts shared with is toasted, and a missing count
        // (the -1 default) is only logged. Request code 9 reloads the detail.
        if (requestCode == 52) {
            int sharedNum = data.getIntExtra("shared_contact_num", -1);
            if (-1 == sharedNum) {
                LOGGER.warn("Shared contact num == -1!!!");
            } else {
                String msg = getString(R.string.toast_notification_friends_num, "" + sharedNum);
                contextHelper.showToast(msg, Toast.LENGTH_LONG);
            }
        } else if (requestCode == 9) {
            this.commentRequester.loadSecretDetail(secret, this.openId);
        }
    }

    @Override
    protected void onImageReturned(String imageUrl) {
        super.onImageReturned(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Send is enabled as soon as an image is attached, even with empty text.
            sendButton.setEnabled(true);
        }
        // Kept until send; uploadImageThenSend uploads it and clears it after sending.
        this.imageUrl = imageUrl;
        commentImageLayout.setVisibility(View.VISIBLE);
        // GIFs load through Glide as animated images; other files go through ImageLoader as file
        // URLs with 5 dp rounded corners.
        if (imageUrl.endsWith(".gif")) {
            ((RequestBuilder) Glide.with(this).asGif().load(this.imageUrl).centerCrop()).into(bottomCommentImage);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(imageUrl), bottomCommentImage, AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 5.0f)));
        }
    }

    /**
     * Both fade animations are loaded on first use and cached.
     */
    private Animation getFadeInAnimation() {
        if (this.fadeInAnimation == null) {
            this.fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        }
        return this.fadeInAnimation;
    }

    private Animation getFadeOutAnimation() {
        if (this.fadeOutAnimation == null) {
            this.fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        }
        return this.fadeOutAnimation;
    }

    private void showBlockDialog() {
        // Unblocking runs at once, while blocking asks for confirmation first.
        if (secret.isBlocked()) {
            performSecretAction(FeedActionTask.FeedAction.UNBLOCK);
        } else {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            builder.setTitle(R.string.block_dialog_title);
            builder.setMessage(R.string.block_dialog_message);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performSecretAction(FeedActionTask.FeedAction.BLOCK);
                }
            });
            builder.show();
        }
    }

    private void showConfirmDialog(DialogInterface.OnClickListener confirmListener) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(R.string.remove_dialog_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, confirmListener);
        builder.show();
    }

    private void showRemoveDialog() {
        showConfirmDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performSecretAction(FeedActionTask.FeedAction.REMOVE);
            }
        });
    }

    final void deleteSecret() {
        // The flag is added before finish so the caller receives it; the secret goes from survey
        // storage or secret storage depending on its type.
        addResultFlag(4);
        if (secret.isSurvey()) {
            this.appFacade.getSecretSurveyStorage().removeSecretSurvey(secret.getId());
        } else {
            this.appFacade.getSecretStorage().removeSecret(secret.getId());
        }
        finish();
    }

    @Override
    public void onEvent(RespEventMadeSurveyResult event) {
        if(event.isSuc()){
            // Nothing happens for a failed event. A successful one is decoded from base64 and
            // shown in a save-image dialog.
            Bitmap bitmap = AppUtils.decodeBase64Bitmap(event.getImageBase64());
            if(bitmap != null) {
                SaveImageDialogFragment dialog = SaveImageDialogFragment.newInstance(bitmap);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // A failed event shows nothing; only a failed decode shows a toast.
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(ft, "df");
            } else {
                ToastHelper.showToast(this, "生成失败", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onEvent(RespEventSurveyVote resp) {

    }

    @Override
    public void onEvent(RespEventSecretSurveyVote resp) {
        if (!resp.isSuc()) {
            if (TextUtils.isEmpty(resp.getErrMsg())) {
                this.contextHelper.showToast(R.string.toast_survey_load_error, Toast.LENGTH_LONG);
            } else {
                // With an error message present, status 127 opens VoteSetBirthdayActivity with
                // that message and any other status shows it as a toast; an empty message gets the
                // generic survey error.
                if (resp.getStatusCode() == 127) {
                    Intent intent = new Intent(SecretActivity.this, VoteSetBirthdayActivity.class);
                    intent.putExtra("msg", resp.getErrMsg());
                    startActivity(intent);
                } else {
                    this.contextHelper.showToast(resp.getErrMsg(), Toast.LENGTH_LONG);
                }
            }
        } else {
            // After a successful vote, the header shows the survey and the details are reloaded,
            // so the option results update through onEvent(RespEventLoadSecretSurveyDetails).
            headerView.bindSecretCard(secretSurvey, feedType);
            HandlerRegistry.getInstance().getSurveyService().loadSecretSurveyDetail(SecretActivity.this, secret.getId());
        }
    }

    private void performSecretAction(final FeedActionTask.FeedAction action) {
        // One task is created lazily and reused for every action; actions other than these four do
        // nothing.
        if (this.secretActionRequest == null) {
            this.secretActionRequest = new FeedActionTask(this);
        }
        switch (action) {
            case REMOVE: {
                // A removed secret is dropped from storage and the screen closes through
                // deleteSecret; SecretErrorHandler does the same when the server reports it as
                // already deleted.
                this.secretActionRequest.start(action.getPath(), secret.getId(), new SecretErrorHandler() {
                    public void onDone() {
                        deleteSecret();
                    }
                });
                break;
            }
            case SUBSCRIBE:
            case UNSUBSCRIBE: {
                this.secretActionRequest.start(action.getPath(), secret.getId(), new SecretErrorHandler() {
                    public void onDone() {
                        // refreshSecret is given the screen's own secret, so its change check
                        // compares the object with itself and adds no result flag; it rebinds the
                        // header, input and menu.
                        refreshSecret(secret);
                    }
                });
                break;
            }
            case BLOCK: {
                this.secretActionRequest.start(action.getPath(), secret.getId(), new SecretErrorHandler() {
                    public void onDone() {
                        // The block state is written through secret storage before the views are
                        // refreshed.
                        appFacade.getSecretStorage().blockSecret(true, secret);
                        refreshSecret(secret);
                    }
                });
                break;
            }
            case UNBLOCK: {
                this.secretActionRequest.start(action.getPath(), secret.getId(), new SecretErrorHandler() {
                    public void onDone() {
                        appFacade.getSecretStorage().blockSecret(false, secret);
                        refreshSecret(secret);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    private ShareDialogHelper getShareDialog() {
        // Created on first use and reused by createShareHeader.
        if (this.shareDialog == null) {
            this.shareDialog = new ShareDialogHelper(this, displayMetrics, eventBus);
        }
        return this.shareDialog;
    }

    /**
     * The first flag creates the result intent with the secret and sets RESULT_OK; later
     * flags are OR-ed into the same intent.
     */
    private void addResultFlag(int flag) {
        if (resultIntent == null) {
            resultIntent = new Intent();
            resultIntent.putExtra("secret", secret);
            // setResult runs once; later addFlags calls change the same Intent object, so flags
            // add up. Example: flag 2 then flag 4 gives 6.
            setResult(RESULT_OK, resultIntent);
        }
        resultIntent.addFlags(flag);
    }

    private int getVisibleCommentPosition() {
        // Converts the first visible list position to an adapter position by removing header
        // views, then asks the adapter for the floor at that row.
        int position = this.commentListView.getFirstVisiblePosition() - this.commentListView.getHeaderViewsCount();
        return commentAdapter.getFloorAt(position, this.commentListView.hasPinnedHeader());
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        if (secret != null) {
            // The draft is saved even when empty, so a cleared box replaces an earlier draft.
            appFacade.getDraftStorage().saveCommentDraft(secret.getId(), commentEditText.getText().toString());
        }
        this.appFacade.getCommentStorage().unregisterObserver(this.commentDataObserver);
        this.appFacade.getAuthorCommentStorage().unregisterObserver(this.authorCommentObserver);
        this.appFacade.getSecretStorage().unregisterObserver(this.secretDataObserver);
        HandlerRegistry.getInstance().getFeedRequestHandler().deleteObserver(secretObserver);
        if (commentAdapter != null) {
            commentAdapter.release();
            int allFloor;
            int authorFloor;
            // The section on screen uses its live scroll floor, or -1 when its list is empty; the
            // hidden section uses the floor remembered when the user left it. Example: all
            // comments showing with rows present gives allFloor from the view, while authorFloor
            // stays authorCommentPosition (0 if never switched).
            if (commentAdapter.getFilter() == CommentListAdapter.CommentFilter.ALL_COMMENTS) {
                allFloor = !AppUtils.isNullOrEmpty(commentAdapter.getAllCommentList()) ? getVisibleCommentPosition() : -1;
                authorFloor = this.authorCommentPosition;
            } else {
                allFloor = this.allCommentPosition;
                if (!AppUtils.isNullOrEmpty(commentAdapter.getAuthorCommentList())) {
                    authorFloor = getVisibleCommentPosition();
                } else {
                    authorFloor = -1;
                }
            }
            // -1 skips saving. Otherwise the comments are saved with that floor and sort, and the
            // floor is stored on the secret so that refreshComments can restore it next time.
            if (allFloor != -1) {
                appFacade.getCommentStorage().save(secret, allFloor, secret.getSort());
                secret.setFloor(allFloor);
                appFacade.getSecretStorage().updateSecret(secret);
            }
            if (authorFloor != -1) {
                appFacade.getAuthorCommentStorage().save(secret.getId(), authorFloor);
                appFacade.getAuthorCommentStorage().setFloor(secret.getId(), authorFloor);
            }
        }
        // The watcher is removed and the morph controller released after the adapter work, since
        // the draft above still reads the box.
        commentEditText.removeTextChangedListener(inputTextWatcher);
        if ((inputPanelHelper != null) && (inputPanelHelper.getMorphPan() != null)) {
            inputPanelHelper.getMorphPan().release();
        }
        super.onDestroy();
    }

    private void uploadImageThenSend(final Comment comment, final int action) {
        // Only the single attached image is uploaded; the success map is looked up by its local
        // path to get the server key.
        ImageUploadTask task = new ImageUploadTask(this);
        Set<String> urls = new HashSet<String>();
        urls.add(imageUrl);
        task.uploadImages(urls, new ImageUploadTask.UploadListener() {
            @Override
            public void onUploaded(HashMap<String, String> success) {
                pendingImageKey = success.get(imageUrl);
                if (action == SEND_NEW_COMMENT) {
                    sendNewComment(comment);
                } else if (action == SEND_REPLY_COMMENT) {
                    sendReplyComment(comment);
                }
                // The path is cleared after the send is started, so the next comment is text-only
                // unless a new image is picked.
                imageUrl = "";
            }
        });
    }

    private void sendNewComment(final Comment comment) {
        AppUtils.hideSoftInput(inputMethodManager, commentEditText.getWindowToken());
        closeInputPanels();

        // The privilege check answers asynchronously. The comment already sits in the adapter, and
        // here it becomes SENDING or FAILED, which allows a retry.
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                if (privilege.isCanComment()) {
                    commentAdapter.setCommentStatus(comment, Comment.CommentStatus.SENDING);
                    // The comment is sent as anonymous for any role other than NAMED_USER; the
                    // outcome arrives as RespEventSendComment.
                    commentSender.sendComment(secret.getId(), comment, feedType, SecretActivity.this.senderTag, ((SecretActivity.this.senderRole != SenderRole.NAMED_USER)), pendingImageKey);
                    pendingImageKey = "";
                    sendButton.setEnabled(false);
                } else {
                    showPrivilegeDialog(privilege, "发表评论");
                    commentAdapter.setCommentStatus(comment, Comment.CommentStatus.FAILED);
                }
            }
        }, false);
    }

    private void sendReplyComment(final Comment comment) {
        AppUtils.hideSoftInput(inputMethodManager, commentEditText.getWindowToken());
        closeInputPanels();

        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                if(privilege.isCanComment()) {
                    // Reply status is tracked under the root comment's id, since replies are
                    // nested under it in the adapter.
                    commentAdapter.setReplyStatus(comment.getRootCommentId(), comment, Comment.CommentStatus.SENDING);
                    commentSender.replyComment(comment, senderTag, ((SecretActivity.this.senderRole != SenderRole.NAMED_USER)), pendingImageKey);
                    pendingImageKey = "";
                    sendButton.setEnabled(false);
                } else {
                    commentAdapter.setReplyStatus(comment.getRootCommentId(), comment, Comment.CommentStatus.FAILED);
                    showPrivilegeDialog(privilege, "发表评论");
                }
            }
        }, false);
    }

    private void showPrivilegeDialog(UserPrivilege privilege, String action) {
        // The dialog is built and cached on the first call, so later calls show it again with the
        // level and action text of that first call.
        if(privilegeDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(getString(R.string.dialog_msg_privilege_validation__level_action, privilege.getLevel(), action));
            builder.setPositiveButton(R.string.dialog_btn_privilege_validation_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WebViewActivity.startWithPath(SecretActivity.this, "app/credit");
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            privilegeDialog = builder.create();
        }
        if (!privilegeDialog.isShowing()) privilegeDialog.show();
    }

    public void clickOnSend(View view) {
        String value = commentEditText.getText().toString();

        // A reply target stored on the input by setReplyTarget makes this a reply to that comment,
        // nested under the root comment.
        Comment willReplyComment = (Comment) commentEditText.getTag(R.id.will_be_replied_comment);
        if (willReplyComment != null) {
            Comment rootComment = (Comment) commentEditText.getTag(R.id.root_comment);

            final Comment comment = new Comment(value);
            comment.setRootCommentId(rootComment.getId());
            comment.setRepliedCommentId(willReplyComment.getId());
            comment.setRepliedScopedUser(willReplyComment.getScopedUser());
            comment.setScopedUser(loginUser);
            comment.setCanDelete(true);
            // The reply appears in the adapter before any upload or privilege check; failure later
            // marks it FAILED rather than removing it.
            commentAdapter.addReply(comment.getRootCommentId(), comment);
            commentEditText.setText(null);

            if (!TextUtils.isEmpty(imageUrl)) {
                uploadImageThenSend(comment, SEND_REPLY_COMMENT);
            } else {
                sendReplyComment(comment);
            }
        } else {
            // The first time a comment equal to "m" (ignoring case and surrounding spaces) is
            // sent, a one-off prompt is shown instead and nothing is sent; the text stays in the
            // box.
            if (StringUtils.equalsIgnoreCase(value.trim(), "m") && appFacade.getCommonStorage().isFirstMCommentPrompt()) {
                appFacade.getCommonStorage().setMCommentPrompted();
                TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
                builder.setMessage(R.string.dialog_content_m_comment_prompt);
                builder.setNegativeButton(R.string.default_negative_button_text_only, null);
                builder.show();
                return;
            }
            final Comment comment = new Comment(value);
            comment.setSecretAuthor(secret.isAuthor());
            comment.setAllowConversation(false);
            comment.setCanDelete(true);
            commentAdapter.addUserComment(comment);
            // With no listed comments yet, the header's empty state is cleared and sections are
            // rebuilt. Otherwise hasNext is cleared so scrolling does not page in rows around the
            // new comment.
            if (AppUtils.isNullOrEmpty(commentAdapter.getAllCommentList())) {
                headerView.setLoadingStatus(false, false, false);
                commentAdapter.rebuildSections();
            } else {
                hasNext = false;
            }
            commentEditText.setText(null);

            if (!TextUtils.isEmpty(imageUrl)) {
                uploadImageThenSend(comment, SEND_NEW_COMMENT);
            } else {
                sendNewComment(comment);
            }
        }
    }

    public void clickOnEmoticonBottomPan(View view) {
        inputPanelHelper.clickOnEmoticonBottomPan(view);
    }

    public void clickOnAddBottomPan(View view) {
        inputPanelHelper.clickOnAddBottomPan(view, true);
    }

    @Override
    public void clickOnCamera(View view) {
        super.clickOnCamera(view);
    }

    @Override
    public void clickOnAlbum(View view) {
        super.clickOnAlbum(view);
    }

    public void clickOnEmoticonItem(View view) {
        EmoticonHelper.clickOnEmoticonItem(commentEditText, view);
    }

    public void clickOnDeleteEmoticonItem(View view) {
        EmoticonHelper.clickOnDeleteEmoticonItem(commentEditText, view);
    }

    public void clickOnReload(View view) {
        // Retries the detail request with the same secret and openId.
        this.commentRequester.loadSecretDetail(secret, this.openId);
    }

    private void onCommentHeaderClicked(View v) {
        String tag = (String) v.getTag();

        if (tag != null) {
            CommentListAdapter.CommentFilter previousFilter = commentAdapter.getFilter();
            CommentListAdapter.CommentFilter currentFilter = CommentListAdapter.CommentFilter.valueOf(tag);
            // Tapping the section that is already showing does nothing.
            if (previousFilter == currentFilter)
                return;

            // remember where the list was before leaving the current section
            if (currentFilter == CommentListAdapter.CommentFilter.ALL_COMMENTS) {
                authorCommentPosition = getVisibleCommentPosition();
            } else {
                allCommentPosition = getVisibleCommentPosition();
            }
            commentAdapter.setFilter(currentFilter);

            if (currentFilter == CommentListAdapter.CommentFilter.ALL_COMMENTS) {
                // Restores the remembered floor, offset by the section header height so the row
                // sits below the pinned header.
                commentListView.setSelectionFromTop(findCommentPosition(allCommentPosition), getResources().getDimensionPixelSize(R.dimen.comment_section_header_height));
                commentAdapter.setCommentSort(this.secret.getSort());
                commentAdapter.rebuildSections();
            } else if (!commentAdapter.getAuthorCommentList().isEmpty() && commentAdapter.getAuthorCommentList().size() != 0) {
                commentListView.setSelectionFromTop(findCommentPosition(authorCommentPosition), getResources().getDimensionPixelSize(R.dimen.comment_section_header_height));
                commentAdapter.rebuildSections();
            } else {
                List<Comment> comments = appFacade.getAuthorCommentStorage().getComments(secret.getId());
                if (!comments.isEmpty() && comments.size() != 0) {
                    commentAdapter.setAuthorSort(appFacade.getAuthorCommentStorage().getSort(secret.getId()));
                    commentAdapter.setAuthorHasPreviousPage(appFacade.getAuthorCommentStorage().hasPrev(secret.getId()));
                    commentAdapter.setAuthorHasNextPage(appFacade.getAuthorCommentStorage().hasNext(secret.getId()));
                    commentAdapter.setAuthorComments(comments, CommentListAdapter.LoadState.SUCCESS, false);
                    commentListView.setSelectionFromTop(findCommentPosition(appFacade.getAuthorCommentStorage().getFloor(secret.getId())), getResources().getDimensionPixelSize(R.dimen.comment_section_header_height));
                } else {
                    commentRequester.loadAuthorComments(secret.getId(), LoadPageCommentDirection.DOWN);
                }
                commentAdapter.rebuildSections();
            }
        }
    }

    final void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Returns true when an input panel was open and cleared. An empty box also drops the reply
     * target.
     */
    private boolean closeInputPanels() {
        if (commentEditText.getText().toString().isEmpty())
            setReplyTarget(null, null);

        if (this.inputPanelHelper.hasPanView()) {
            this.inputPanelHelper.clearPans();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts outside the input panel and the bottom bar while the keyboard or a
        // panel is open only closes them and is consumed, so it does not reach the list.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            if (inputPanelHelper.isPointInsidePan(point))
                return super.dispatchTouchEvent(event);

            Point loc = AppUtils.getScreenLocation(bottomBar);
            Rect rect = new Rect(loc.x, loc.y, loc.x + bottomBar.getWidth(), loc.y + bottomBar.getHeight());
            if (rect.contains(point.x, point.y))
                return super.dispatchTouchEvent(event);

            if (keyboardShown || inputPanelHelper.hasPanView()) {
                AppUtils.hideSoftInput(inputMethodManager, commentEditText.getWindowToken());
                closeInputPanels();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the guidance overlay first, then any open input panel, and leaves the screen
        // only when neither is showing.
        if (this.guidanceView != null && this.guidanceView.getVisibility() == View.VISIBLE) {
            AppUtils.animateVisibility(this.guidanceView, getFadeOutAnimation(), View.GONE);
        } else if (this.inputPanelHelper.hasPanView()) {
            this.inputPanelHelper.clearPans();
        } else {
            super.onBackPressed();
        }
    }

    private void refreshSecret(Secret freshSecret) {
        if (freshSecret != null) {
            // The old reason is kept so a change can be detected after the merge.
            int canCommentReason = secret.getCanCommentReason();
            // Fields are copied onto the screen's own secret rather than replacing it, so its
            // sort, floor and paging flags stay.
            secret.setContent(freshSecret.getContent());
            secret.setAllowConversation(freshSecret.isAllowConversation());
            secret.setCanCommentReason(freshSecret.getCanCommentReason());
            secret.setAuthor(freshSecret.isAuthor());
            secret.setImage(freshSecret.getImage());
            secret.setThumbnail(freshSecret.getThumbnail());
            // A change in any counted field adds result flag 2. Example: a liked count of 3
            // locally and 4 from the server updates all four fields and sets the flag.
            if ((freshSecret.getCommentCount() != secret.getCommentCount()) ||
                    (freshSecret.getLikedCount() != secret.getLikedCount()) ||
                    (freshSecret.isLikedByCurUser() != secret.isLikedByCurUser()) ||
                    (freshSecret.isSubscribed() != secret.isSubscribed())) {
                secret.setCommentCount(freshSecret.getCommentCount());
                secret.setLikedCount(freshSecret.getLikedCount());
                secret.setLikedByCurUser(freshSecret.isLikedByCurUser());
                secret.setSubscribed(freshSecret.isSubscribed());
                this.addResultFlag(2);
            }
            // A changed reason gets a full input refresh (draft, hint, reply target). Otherwise
            // only the enabled state is recomputed, with CAN_COMMENT also counted as allowed.
            if (secret.getCanCommentReason() != canCommentReason) {
                refreshCommentInput();
            } else {
                setCommentInputEnabled(secret.isCanComment() || secret.getCanCommentReason() == CanCommentReason.CAN_COMMENT);
            }
            headerView.bindSecretCard(secret, feedType);
            invalidateOptionsMenu();
        }
    }

    private void refreshComments(boolean hasPrev, boolean hasNext, boolean unfilteredAll) {
        Map<CommentListType, List<Comment>> commentMap = appFacade.getCommentStorage().get(secret.getId(), secret.getSort());
        List<Comment> hotComments = commentMap.get(CommentListType.HOT_COMMENT);
        List<Comment> comments = commentMap.get(CommentListType.COMMENT);
        secret.setHasPrev(hasPrev);
        secret.setHasNext(hasNext);
        commentAdapter.setComments(hotComments, comments, hasPrev, hasNext, secret.getSort());
        boolean noMoreData = commentAdapter.isCommentListEmpty();
        // Example: a server response (unfilteredAll false) with an empty list sets the "no more
        // next" state; stored data with an empty list sets "no more previous".
        boolean hasNoMorePrevious = unfilteredAll && noMoreData;
        boolean hasNoMoreNext = !unfilteredAll && noMoreData;
        headerView.setLoadingStatus(hasNoMorePrevious, hasNoMoreNext, false);
        this.hasNext = hasNext;
        // When asked to scroll to the bottom and rows exist, the last row is selected, and a
        // server response with more below requests the next page at once. Otherwise a non-zero
        // saved floor is restored.
        if (scrollToBottom && !noMoreData) {
            commentListView.setSelection(commentListView.getCount());
            if (!unfilteredAll && hasNext) {
                loadPageComments(LoadPageCommentDirection.DOWN);
            }
        } else if (this.secret.getFloor() != 0) {
            commentListView.setSelectionFromTop(findCommentPosition(secret.getFloor()), getResources().getDimensionPixelSize(R.dimen.comment_section_header_height));
        }
    }

    private int findCommentPosition(int floor) {
        int actualPosition;
        List<Comment> list;
        if (commentAdapter.getFilter() == CommentListAdapter.CommentFilter.AUTHOR_COMMENTS) {
            list = commentAdapter.getAuthorCommentList();
        } else {
            list = commentAdapter.getAllCommentList();
        }
        int length = list.size();
        // Walks the section's list from the end and stops at the last row whose floor is at or
        // before the target in list order: at most the target under ASC, at least it under DESC.
        // Example: ASC floors 1 to 20 with target 8 stops at i = 7.
        for (int i = length - 1; i >= 0; i--) {
            boolean isInfoFound = false;
            if (commentAdapter.getFilter() == CommentListAdapter.CommentFilter.AUTHOR_COMMENTS) {
                if (appFacade.getAuthorCommentStorage().getSort(secret.getId()) == Sort.ASC) {
                    isInfoFound = list.get(i).getFloor() <= floor;
                } else {
                    isInfoFound = list.get(i).getFloor() >= floor;
                }
            } else {
                if (secret.getSort() == Sort.ASC) {
                    isInfoFound = list.get(i).getFloor() <= floor;
                } else {
                    isInfoFound = list.get(i).getFloor() >= floor;
                }
            }
            if (isInfoFound) {
                int headerSize = commentListView.getHeaderViewsCount();
                // Example: 25 adapter rows, a list of 20, 1 header and i = 7 give 25 - 20 + 1 + 7
                // = 33, and 32 when an UP load row exists. Returns -1 when no row matches.
                actualPosition = commentAdapter.getCount() - length + headerSize + i;
                if (commentAdapter.findLoadItem(LoadPageCommentDirection.UP) != null) {
                    actualPosition--;
                }
                return actualPosition;
            }
        }
        return -1;
    }

    final void maybeShowGuide() {
        // If mask guidance 5 is already recorded, only the GIF tip is offered; otherwise the
        // avatar guide runs first and shows the tip when dismissed.
        if (appFacade.getCommonStorage().isMaskGuicanceShown(5)) {
            showGuideTip();
        } else {
            showAvatarGuide();
        }
    }

    private void showAvatarGuide() {
        // Waits 500 ms for the list to lay out, then looks for the first visible comment by an
        // anonymous user; without one, no guide is shown.
        commentListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ImageView avatar = null;
                Comment anonymousComment = null;
                int startIndex = commentListView.getHeaderViewsCount() + 1;
                for (int i = startIndex; i < commentListView.getChildCount(); i++) {
                    View childView = commentListView.getChildAt(i);
                    if ((childView instanceof SecretCommentView)) {
                        SecretCommentView commentView = (SecretCommentView) childView;
                        Comment comment = commentView.getComment();
                        if ((comment != null) && (comment.getScopedUser() != null) && (comment.getScopedUser().isAnonymous())) {
                            avatar = (ImageView) commentView.findViewById(R.id.user_avatar);
                            anonymousComment = comment;
                            break;
                        }
                    }
                }
                if ((avatar == null) || (anonymousComment == null)) {
                    return;
                }
                Point pos = AppUtils.getScreenLocation(avatar);
                int startX = pos.x;
                // Bottom margin is the distance from the avatar's bottom to the screen bottom.
                // Example: height 1920, avatar top 800 and avatar height 120 give 1000, reduced by
                // the action bar height when the bar overlays the content.
                int endY = displayMetrics.heightPixels - pos.y - avatar.getHeight();
                if (getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY)) {
                    endY = endY - getActionBar().getHeight();
                }
                ViewStub stub = (ViewStub) findViewById(R.id.guidance_stub);
                // findViewById returns null once the stub is inflated, so the overlay is built
                // once per screen.
                if (stub != null) {
                    guidanceView = stub.inflate();
                    RelativeLayout indicator = (RelativeLayout) guidanceView.findViewById(R.id.indicator);
                    FrameLayout container = (FrameLayout) indicator.findViewById(R.id.indicator_content);
                    ViewGroup.LayoutParams params = avatar.getLayoutParams();
                    ImageView indicatorAvatar = new ImageView(SecretActivity.this);
                    indicatorAvatar.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
                    ImageLoader.getInstance().displayImage(anonymousComment.getScopedUser().getAvatar(), indicatorAvatar, AppUtils.roundedDisplayOptions(getResources().getDimensionPixelOffset(R.dimen.comment_item_avatar_size)));
                    container.addView(indicatorAvatar);
                    RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                    indicatorParams.leftMargin = startX;
                    indicatorParams.bottomMargin = endY;
                    TextView contentText = (TextView) guidanceView.findViewById(R.id.content);
                    contentText.setText(R.string.guidance_avatar);
                    AppUtils.animateVisibility(guidanceView, getFadeInAnimation(), View.VISIBLE);
                    // Recording guidance 5 makes maybeShowGuide skip this guide from now on.
                    appFacade.getCommonStorage().setMaskGuidanceShown(5);
                    guidanceView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.animateVisibility(guidanceView, getFadeOutAnimation(), View.GONE);
                            showGuideTip();
                        }
                    });
                }
            }
        }, 500L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_del_bottom_comment:
                // Removing the image clears the path and recomputes the input through
                // refreshCommentInput, which also clears any reply target.
                imageUrl = "";
                refreshCommentInput();
                commentImageLayout.setVisibility(View.GONE);
                break;
            case R.id.share_timeline:
                EventReporter.onEvent(EventReporter.TrackingEvent.SHARE_TO_WEIXIN_TIME_LINE);
                new SecretShareController(secret, this, null, false).share(ShareAction.WEIXIN_TIMELINE);
                break;
            default:
                break;
        }
    }

    private void showLoading(boolean show) {
        // The reload view is hidden in both cases; only onLoadSecretDetailError shows it.
        if (show) {
            AppUtils.setVisibilityIfChanged(loadingLayout, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
        } else {
            AppUtils.setVisibilityIfChanged(loadingLayout, View.GONE);
            AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
        }
    }

    @Override
    protected void returnToFeed() {
        NavigationActivity.startWithLoadType(this, 0);
    }

    final void scrollToHeader() {
        int position = 0;

        int hotCommentCount = commentAdapter.getHotCommentCount();
        // The target is the first row after the hot comments. Example: 3 hot comments and 1 header
        // give 3 + 1 + 1 = 5. The list only moves up to it, never down.
        if (hotCommentCount == 0) {
            position = commentListView.getHeaderViewsCount();
        } else {
            // as the SecretCardView is also a header view
            position = hotCommentCount + commentListView.getHeaderViewsCount() + 1;
        }
        if (position < commentListView.getFirstVisiblePosition()) {
            commentListView.setSelection(position);
        }

    }

    private void scrollToLatestComment() {
        // Scroll paging is turned off first, and nothing scrolls while a reply target is set.
        hasNext = false;
        if (commentEditText.getTag(R.id.will_be_replied_comment) != null) return;
        // Under ASC the newest comment is at the end of the list; under DESC it is the first row
        // after the hot comments.
        if (this.secret.getSort() == Sort.ASC) {
            commentListView.setSelection(commentListView.getCount());
        } else {
            int hotCommentCount = commentAdapter.getHotCommentCount();
            if (hotCommentCount == 0) {
                commentListView.setSelection(commentListView.getHeaderViewsCount());
            } else {
                // as the SecretCardView is also a header view
                commentListView.setSelection(hotCommentCount + commentListView.getHeaderViewsCount() + 1);
            }
        }
    }

    private void showOrgValidationDialog() {
        // Built once and cached. Its message depends on whether the user already has an
        // organization when the dialog is first shown.
        if (null == orgValidationDialog) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
            if (userService.getMyOrganizationV2() != null) {
                userService.getMyOrganizationV2().getName();
                builder.setMessage(getString(R.string.dialog_msg_org_validation));
            } else {
                builder.setMessage(getString(R.string.dialog_msg_set_org_validation));
            }
            builder.setPositiveButton(R.string.dialog_btn_org_validation_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new OrgValidationTask(SecretActivity.this).requestValidation(null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            orgValidationDialog = builder.create();

        }
        if (!orgValidationDialog.isShowing()) {
            orgValidationDialog.show();
        }
    }

    private void showSetOrgDialog(String msg) {
        // The dialog is cached, so later calls keep the message from the first call.
        if (null == setOrgDialog) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(msg);

            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SetOrgActivity.launch(SecretActivity.this, false);
                }
            });
            builder.setNegativeButton(R.string.no_post, null);
            setOrgDialog = builder.create();

        }
        if (!setOrgDialog.isShowing()) {
            setOrgDialog.show();
        }
    }

    private Bitmap captureCardBitmap() {
        Bitmap fullSizeBitmap = null;
        try {
            SecretCardView headerCardView = headerView.getSecretHeaderCardView();
            int width = getResources().getDisplayMetrics().widthPixels;
            // The card is measured at the exact screen width with no height limit, and the bitmap
            // takes the measured size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headerCardView.measure(widthSpec, heightSpec);
            headerCardView.requestLayout();
            fullSizeBitmap = Bitmap.createBitmap(headerCardView.getMeasuredWidth(), headerCardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fullSizeBitmap);
            int left = headerCardView.getWidth();
            int top = headerCardView.getHeight();
            headerCardView.layout(0, 0, left, top);
            headerCardView.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullSizeBitmap;
    }

    @Override
    public void onEvent(RespEventLoadSecretSurveyDetails resp) {
        // Responses that arrive while this screen has no survey are ignored.
        if(null != resp && null != this.secretSurvey) {
            this.surveyOptionResults = new ArrayList<MobileSecretSurveyOption>();
            for(MobileSecretSurveyOption mobileSecretSurveyOption : resp.getSurveyAnalysis()) {
                this.secretSurvey.setOptionsResult(mobileSecretSurveyOption);
                this.surveyOptionResults.add(mobileSecretSurveyOption);
            }
            this.secretSurvey.setBgColor(this.bgColor);
            if (this.secret.getSurvey() != null) {
                // Only the first two results go into the secret's own survey. Example: four
                // options give results for indices 0 and 1.
                for (int i = 0; i < Math.min(2, surveyOptionResults.size()); i++) {
                    this.secret.getSurvey().setOptionsResult(surveyOptionResults.get(i));
                }
            }
            this.refreshSecret(secret);
        }
    }

    @Override
    public void onEvent(RespEventSendComment event) {
        // Events for other secrets are ignored.
        if (StringUtils.equals(secret.getId(), event.getSecretId())) {
            if (event.isSuc()) {
                commentImageLayout.setVisibility(View.GONE);
                commentPending = false;
                loginUser = event.getComment().getScopedUser();
                commentAdapter.setCurrentUser(loginUser);

                // The identity used on this secret is cached in feed storage under the secret id.
                appFacade.getFeedStorage().getIsTrueName().put(secret.getId(), loginUser);

                // A user who is not the author is moved to the all-comments section, where the new
                // comment is listed.
                if ((!secret.isAuthor()) && (commentAdapter.getFilter() == CommentListAdapter.CommentFilter.AUTHOR_COMMENTS)) {
                    commentAdapter.setFilter(CommentListAdapter.CommentFilter.ALL_COMMENTS);
                }

                Comment finalComment = event.getComment();
                // The count is raised by one locally instead of being reloaded, and result flag 2
                // tells the caller.
                secret.setCommentCount(1 + secret.getCommentCount());
                commentAdapter.updateSentComment(finalComment, event.getLocalComment());
                headerView.setLoginUser(loginUser);
                headerView.setLoadingStatus(false, false, false);
                headerView.bindSecretCard(secret, feedType);
                addResultFlag(2);
                EmoticonHelper.recordRecentEmoticons(finalComment.getContent());
                updateMorphAvatar();
                setSendButtonVisible(false);
                invalidateOptionsMenu();
            } else {
                // Three "set organization" codes open the set-organization dialog. The remaining
                // codes are handled one by one below, and each failure that does not return marks
                // the local comment FAILED.
                if ((event.getStatusCode() != MobileErrorCode.COMMENT_NEED_SET_ORGANIZATION.getCode()) && (event.getStatusCode() != MobileErrorCode.COMMENT_NEED_SET_ORGANIZATION_BY_ORGANIZATION.getCode()) && (event.getStatusCode() != MobileErrorCode.COMMENT_NEED_SET_ORGANIZATION_BY_CATEGORY.getCode())) {
                    if (event.getStatusCode() == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                        CircleDialogHelper.showOrgValidationDialog(this, event.getErrMsg());
                    } else if (event.getStatusCode() == MobileErrorCode.SECRET_COMMENT_TOO_LONG.getCode()) {
                        // For a comment that is too long, the text goes back into the box with the
                        // cursor at its end, the keyboard is shown, and the local comment is
                        // removed instead of being marked failed.
                        commentEditText.setText(event.getLocalComment().getContent());
                        commentEditText.setSelection(event.getLocalComment().getContent().length());
                        commentEditText.requestFocus();
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        removeComment(event.getLocalComment());
                        return;
                    } else if (event.getStatusCode() == MobileErrorCode.SECRET_DELETED.getCode()) {
                        // For a deleted secret, it is removed from storage and the screen closes.
                        appFacade.getSecretStorage().removeSecret(secret.getId());
                        finish();
                    } else if (NeedAuthenticatorActivity.launchIfValidationNeeded(this, event.getStatusCode())) {
                        return;
                    } else {
                        if (StringUtils.isNotEmpty(event.getErrMsg())) {
                            ToastHelper.showToast(this, event.getErrMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    showSetOrgDialog(event.getErrMsg());
                }
                commentAdapter.setCommentStatus(event.getLocalComment(), Comment.CommentStatus.FAILED);
            }
        }
    }

    @Override
    public void onEvent(RespEventRemoveComment event) {
        if (event.isSuc()) {
            // A removed top-level comment updates storage, counts and the header; a removed reply
            // only leaves the adapter.
            if (!(event.isRemoveReplyComment())) {
                removeComment(event.getComment());
            } else {
                addReplyComment(event.getComment());
            }
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onEvent(RespEventReplyComment event) {
        Log.e("onEvent", "RespEventReplyComment");
        if (!(event.isSuc())) {
            // When the authenticator screen was launched, no toast is shown, but the reply is
            // still marked failed below.
            if (NeedAuthenticatorActivity.launchIfValidationNeeded(this, event.getStatusCode())) {
            } else if (TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                if ((event.getStatusCode() != MobileErrorCode.COMMENT_NEED_SET_ORGANIZATION.getCode()) && (event.getStatusCode() != MobileErrorCode.COMMENT_NEED_SET_ORGANIZATION_BY_ORGANIZATION.getCode()) && (event.getStatusCode() != MobileErrorCode.COMMENT_NEED_SET_ORGANIZATION_BY_CATEGORY.getCode())) {
                    contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
                } else {
                    showSetOrgDialog(event.getErrMsg());
                }
            }
            commentAdapter.setReplyStatus(event.getLocalReplyComment().getRootCommentId(), event.getLocalReplyComment(), Comment.CommentStatus.FAILED);
        } else {
            commentImageLayout.setVisibility(View.GONE);
            // The server reply replaces the local one in the adapter, and the box and the switcher
            // triangle are cleared.
            commentAdapter.applySentComment(event.getComment(), event.getLocalReplyComment());
            commentEditText.setText(null);
            AppUtils.setVisibilityIfChanged(triangleView, View.GONE);
        }
    }

    @Override
    public void onEvent(RespEventBlockComment event) {
        if (event.isSuc()) {
            Comment comment = event.getComment();
            // The server toggled the block, so the local flag is flipped to match before the
            // adapter redraws the comment.
            comment.setBlocked(!comment.isBlocked());
            commentAdapter.updateBlockedState(comment);
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    private void setReplyTarget(Comment rootComment, Comment repliedComment) {
        // Both tags are read by clickOnSend to decide between a reply and a new comment; null for
        // both restores the default hint.
        commentEditText.setTag(R.id.root_comment, rootComment);
        commentEditText.setTag(R.id.will_be_replied_comment, repliedComment);
        if (repliedComment == null) {
            updateInputHint();
        } else {
            commentEditText.setHint("回复 " + repliedComment.getScopedUser().getName() + ":");
        }
    }

    private void updateInputHint() {
        // The hint only changes when no reply target is set. A named sender sees their name, from
        // loginUser once it has an id and otherwise from the profile; any other role gets the
        // anonymous hint.
        if (commentEditText.getTag(R.id.will_be_replied_comment) == null) {
            if (senderRole == SenderRole.NAMED_USER) {
                if (loginUser != null && loginUser.getId() != null) {
                    commentEditText.setHint(loginUser.getName() + "评论");
                } else {
                    NamedUser namedUser = UserSettingsHelper.getInstance().getProfile().getNamedUser();
                    commentEditText.setHint(namedUser.getName() + "评论");
                }
            } else {
                commentEditText.setHint(R.string.anonymous_comment);
            }
        }
    }

    public void clickOnMorphPan(View view) {
        // The triangle is visible only while loginUser has no id, as set in updateMorphAvatar.
        // After that, the switcher is replaced by a notice naming the fixed identity, or a fixed
        // label if it is anonymous.
        if (triangleView.getVisibility() == View.VISIBLE) {
            inputPanelHelper.clickOnMorphPan(view);
        } else if (!commentPending || loginUser.getId() != null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, new EventBus());
            builder.setMessage(getString(R.string.dialog_message_warning_can_not_change_avatar_in_secret,
                    loginUser.isAnonymous() ? "花名" : loginUser.getName()))
                    .setNeutralButton(R.string.default_negative_button_text_only, null);
            builder.show();
        }
    }

    private void showMorphAvatar(String avatarUrl) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView,
                AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_bottom_avatar_size)));
    }

    @Override
    public boolean onOwnerClicked(String avatarUrl) {
        setSenderRole(SenderRole.ANONYMOUS_USER);
        showMorphAvatar(avatarUrl);
        updateInputHint();
        return true;
    }

    @Override
    public boolean onAnonymousClicked(String avatarUrl) {
        // Picking the anonymous identity stores the role, shows its avatar and resets the hint.
        setSenderRole(SenderRole.ANONYMOUS_USER);
        showMorphAvatar(avatarUrl);
        updateInputHint();
        return true;
    }

    @Override
    public boolean onNamedUserClicked(NamedUser user) {
        boolean selected;
        // Without a named user the profile setup screen opens, and false tells the switcher that
        // nothing was selected.
        if (user == null) {
            startActivity(new Intent(this, SetUserInfoActivity.class));
            selected = false;
        } else {
            setSenderRole(SenderRole.NAMED_USER);
            showMorphAvatar(loginUser.getId() == null ? user.getAvatar() : loginUser.getAvatar());
            updateInputHint();
            selected = true;
        }
        return selected;
    }

    private void setSenderRole(SenderRole role) {
        senderRole = role;
        inputPanelHelper.getMorphPan().setSenderRole(senderRole);
        // The role is pushed to the switcher and saved through userService as the current sender
        // role.
        userService.saveCurrentSenderRole(senderRole);
    }

    final void updateMorphAvatar() {
        String anonymousAvatar = null;
        // The avatar switcher shows only for CAN_COMMENT. The author's owner avatar falls back to
        // the default avatar.
        if (secret.getCanCommentReason() != CanCommentReason.CAN_COMMENT) {
            AppUtils.setVisibilityIfChanged(avatarLayout, View.GONE);
        } else {
            AppUtils.setVisibilityIfChanged(avatarLayout, View.VISIBLE);
            // The author's owner avatar falls back to the default avatar when loginUser has none.
            // Someone who is not the author gets no owner avatar and uses loginUser's avatar as
            // the anonymous one.
            String ownerAvatar = secret.isAuthor() ? loginUser.getAvatar() == null ? AvatarUtils.getDefaultAvatarUrl() : loginUser.getAvatar()
                    : null;
            if (!secret.isAuthor()) {
                anonymousAvatar = loginUser.getAvatar();
            }
            AppUtils.setVisibilityIfChanged(triangleView, loginUser.getId() != null ? View.GONE : View.VISIBLE);
            // Once loginUser has an id, the role is fixed from it. Example: an anonymous author
            // becomes GROUP_OWNER, an anonymous non-author becomes ANONYMOUS_USER, and anyone
            // named becomes NAMED_USER.
            if (loginUser.getId() != null) {
                if (loginUser.isAnonymous()) {
                    senderRole = secret.isAuthor() ? SenderRole.GROUP_OWNER : SenderRole.ANONYMOUS_USER;
                } else {
                    senderRole = SenderRole.NAMED_USER;
                }
            }
            final String groupOwnerAvatar = ownerAvatar;
            final String anonymousUserAvatar = anonymousAvatar;
            // The switcher is filled inside the privilege callback because it needs the profile's
            // named user; the matching avatar and hint follow.
            UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                @Override
                public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                    BottomPanMorphController morphController = inputPanelHelper.getMorphPan();
                    morphController.update(groupOwnerAvatar, R.string.morph_anonymous_user, anonymousUserAvatar,
                            R.string.morph_anonymous_user, userProfile.getNamedUser(), senderRole);
                    morphController.setCallback(SecretActivity.this);
                    if (senderRole == SenderRole.GROUP_OWNER) {
                        showMorphAvatar(groupOwnerAvatar);
                    } else if (senderRole == SenderRole.ANONYMOUS_USER) {
                        showMorphAvatar(anonymousUserAvatar);
                    } else if (senderRole == SenderRole.NAMED_USER) {
                        showMorphAvatar(loginUser.getId() == null
                                ? userProfile.getNamedUser().getAvatar() : loginUser.getAvatar());
                    }
                    updateInputHint();
                }
            }, true);
        }
    }

    private void showGuideTip() {
        // Shown once: the storage flag is set right after the guide opens.
        if (appFacade.getCommonStorage().isGuideSecretDetailGifImg()) {
            View view = View.inflate(this, R.layout.guide_tip_top_image, null);
            guideView = GuideView.Builder.newInstance(this).setTargetView(pictureButton).setCustomGuideView(view)
                    .setDirection(GuideView.Gravity.TOP).setShape(GuideView.GuideShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.blank_80)).setOnClickCallback(new GuideView.OnClickCallback() {
                @Override
                public void onClickedGuideView() {
                    guideView.hide();
                }
            }).build();
            guideView.show();
            appFacade.getCommonStorage().setGuideSecretDetailGifImg();
        }
    }

    private class CommentHeaderClickListener implements CommentsPinnedHeaderListView.OnCommentSectionHeaderClickListener {
        private CommentHeaderClickListener() {
        }

        @Override
        public void onHeaderClick(View v) {
            onCommentHeaderClicked(v);
        }

        @Override
        public void onAuthorClick(View v) {
            onCommentHeaderClicked(v);
        }

        @Override
        public void onSortClick(View v) {
            // Sorting is offered only when all comments are listed and, in the author section,
            // author comments are too. A modal progress dialog stays up until a sort callback
            // dismisses it.
            if ((commentAdapter.getFilter() != CommentListAdapter.CommentFilter.AUTHOR_COMMENTS || !AppUtils.isNullOrEmpty(commentAdapter.getAuthorCommentList())) && !AppUtils.isNullOrEmpty(commentAdapter.getAllCommentList())) {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressingDialog(SecretActivity.this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.show();

                if (commentAdapter.getFilter() == CommentListAdapter.CommentFilter.AUTHOR_COMMENTS) {
                    // The requested sort is the opposite of the section's current one; the success
                    // callbacks apply it.
                    Sort newSort = appFacade.getAuthorCommentStorage().getSort(secret.getId()) == Sort.ASC ? Sort.DESC : Sort.ASC;
                    commentRequester.loadAuthorCommentsSort(secret.getId(), newSort);
                } else {
                    Sort newSort = secret.getSort() == Sort.ASC ? Sort.DESC : Sort.ASC;
                    commentRequester.loadCommentsSort(secret.getId(), newSort);
                }
            }
        }
    }

    private class CommentMenuHandler extends CommentActionDialog.CommentActionHandler {

        public CommentMenuHandler(Context context, EventBus eventBus) {
            super(context, eventBus);
        }

        @Override
        protected void onFriend(Comment comment, Comment reply) {
            // comment and reply are the same object for a top-level item; otherwise the reply's id
            // is used.
            String targetId = (comment == reply) ? comment.getId() : reply.getId();
            openPage(targetId, "coid");
        }

        @Override
        protected void onReply(final Rect rect, final Comment comment, final Comment reply) {
            commentEditText.requestFocus();

            Point pos = AppUtils.getScreenLocation(bottomBar);
            // The scroll places the tapped row just above the keyboard. Example: bar top 1700, row
            // top 900, row height 150 and keyboard 700 give targetTop 800, scrollY 100, and a
            // scroll of 50 px.
            int targetTop = pos.y - rect.top;
            final int scrollY = targetTop - keyboardHeight;

            commentEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The window shrinks for the keyboard before it is shown 100 ms later.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    inputMethodManager.showSoftInput(commentEditText, 0);
                }
            }, 100L);

            commentEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reply target and scroll wait 400 ms, after the keyboard request at 100
                    // ms, so the list scrolls in the resized window.
                    setReplyTarget(comment, reply);
                    commentListView.smoothScrollBy(-scrollY + rect.height(), 100);
                }
            }, 400L);
        }

        @Override
        protected void onChat(final Comment comment) {
            if (needOrgValidation()) {
                showOrgValidationDialog();
            } else {
                UserSettingsHelper.getInstance().checkPrivilege(SecretActivity.this, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        if (privilege.isCanSendChatMessage()) {
                            SecretSingleChat chat = new SecretSingleChat();
                            chat.setSecretId(secret.getId());
                            chat.setSecretContent(secret.getContent());
                            chat.setSecretImageUrl(secret.getImageUrl());
                            // The chat is opened with the commenter's scoped user id and the
                            // current identity on this secret.
                            SingleChatActivity.startWithScopedUser(SecretActivity.this, chat, comment.getScopedUser().getId(), loginUser);
                        } else {
                            showPrivilegeDialog(privilege, "发起私聊");
                        }
                    }
                }, false);
            }
        }

        @Override
        protected void onRemove(final Comment comment, final Comment reply) {
            // A comment that never reached the server is dropped locally without a request. A sent
            // one needs confirmation and is removed on the server; the last argument is true for a
            // reply.
            if (reply.getStatus() != Comment.CommentStatus.SUCCESS) {
                if (comment == reply) {
                    removeComment(reply);
                } else {
                    addReplyComment(reply);
                }
            } else {
                showConfirmDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isSameComment = TextUtils.equals(reply.getId(), comment.getId());
                        commentSender.removeComment(SecretActivity.this, secret.getId(), reply, !isSameComment);
                    }
                });
            }
        }

        @Override
        protected void onBlock(Comment comment) {
            // The result arrives as RespEventBlockComment, which flips the local flag.
            commentSender.toggleCommentBlock(SecretActivity.this, comment);
        }
    }

    private class CommentViewListener implements SecretCommentView.OnSecretCommentViewClickListener {
        private CommentViewListener() {
        }

        @Override
        public void onReplyItemClick(View view, final Comment comment, final Comment reply) {
            // Taps on failed items are ignored here; failed items are handled by onRetryClick.
            if ((comment == reply ? comment.getStatus() != (Comment.CommentStatus.FAILED) : reply.getStatus() != (Comment.CommentStatus.FAILED))) {

                // A tap already handled by a link in the text leaves this tag, which is cleared
                // instead of opening the menu.
                if (view.getTag(R.id.linkify_text_click) != null) {
                    view.setTag(R.id.linkify_text_click, null);
                } else {
                    Point location = AppUtils.getScreenLocation(view);
                    Rect rect = new Rect(location.x, location.y, location.x + view.getWidth(), location.y + view.getHeight());
                    List<CommentActionDialog.CommentAction> actions = new ArrayList<CommentActionDialog.CommentAction>();

                    // Reply needs CAN_COMMENT and comment privilege. Block and unblock are for the
                    // author on others' sent comments; report is for sent comments by someone
                    // other than the current identity.
                    boolean canComment = secret.getCanCommentReason() == CanCommentReason.CAN_COMMENT;
                    if (canComment && userService.getUserSettings().getPrivilege() != null && userService.getUserSettings().getPrivilege().isCanComment())
                        actions.add(CommentActionDialog.CommentAction.REPLY);
                    actions.add(CommentActionDialog.CommentAction.COPY);
                    if (reply.isAllowConversation())
                        actions.add(CommentActionDialog.CommentAction.CHAT);
                    if (reply.isCanDelete())
                        actions.add(CommentActionDialog.CommentAction.REMOVE);
                    if (reply.isCanApplicationFriend())
                        actions.add(CommentActionDialog.CommentAction.FRIEND);
                    if ((secret.isAuthor()) && (!reply.isSecretAuthor()) && (reply.getStatus() == Comment.CommentStatus.SUCCESS)) {
                        if (reply.isBlocked()) {
                            actions.add(CommentActionDialog.CommentAction.UNBLOCK);
                        } else {
                            actions.add(CommentActionDialog.CommentAction.BLOCK);
                        }
                    }
                    if ((reply.getStatus() == Comment.CommentStatus.SUCCESS) && (reply.getScopedUser() != null) && (loginUser != null) && (!(TextUtils.equals(loginUser.getId(), reply.getScopedUser().getId()))))
                        actions.add(CommentActionDialog.CommentAction.REPORT);

                    final CommentMenuHandler menuAction = new CommentMenuHandler(SecretActivity.this, getEventBus());

                    SharePopupWindow popupWindow = new SharePopupWindow(SecretActivity.this);
                    popupWindow.setTitleVisibility(View.GONE);
                    LinearLayout content = popupWindow.getContainer();

                    // The popup is shown only when the action dialog returns a header view for it.
                    HorizontalScrollView headerView = CommentActionDialog.instance.show(SecretActivity.this, rect, comment, reply, actions, menuAction, popupWindow);

                    if (headerView != null) {
                        content.addView(headerView, 0);
                        popupWindow.showAtLocation(commentListView, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onRetryClick(final Comment comment) {

            SimpleArrayMap<Integer, Integer> actions = new SimpleArrayMap<Integer, Integer>();
            // Key 2 resends and key 1 removes. A comment with no replied id is top-level and goes
            // through the new-comment path.
            actions.put(2, R.string.comment_action_resend);
            actions.put(1, R.string.comment_action_remove);

            ItemListDialogBuilder builder = new ItemListDialogBuilder(SecretActivity.this, displayMetrics, eventBus);
            builder.setTitle(R.string.dialog_title_comment);
            builder.showItemDialog(actions, new ItemListDialogBuilder.ItemSelectListener() {
                @Override
                public void onItemSelected(int which) {
                    boolean isTopLevel = comment.getRepliedCommentId() == null;
                    switch (which) {
                        case 2: {
                            if (isTopLevel) sendNewComment(comment);
                            else sendReplyComment(comment);
                            break;
                        }
                        case 1: {
                            if (isTopLevel) removeComment(comment);
                            else addReplyComment(comment);
                        }
                    }
                }
            });
            if (!isFinishing()) {
                builder.show();
            }
        }

        @Override
        public void onLikeClick(Comment comment, Comment reply, boolean addLike) {
            boolean liked = commentRequester.likeComment(secret.getId(), reply);
            commentAdapter.updateVoteState(!liked, reply);
        }

        @Override
        public void onDislikeClick(Comment comment, Comment reply, boolean addDislike) {
            boolean disliked = commentRequester.dislikeComment(secret.getId(), reply);
            commentAdapter.updateVoteState(disliked, reply);
        }

        @Override
        public void onMoreRepliesClick(Comment comment) {
            // Opens the full reply list for this top-level comment in CommentDetailActivity.
            CommentDetailActivity.start(SecretActivity.this, secret.getId(), comment.getId(), feedType);
        }

        @Override
        public void onFoldedCommentClick(String topLevelCommentId) {
            commentAdapter.markCommentVoted(topLevelCommentId);
        }

        @Override
        public void onReportClick(Comment reply, boolean replyIsMoot) {
            // Comment reports go to "comment/report" with the comment id under "cid".
            new ReportDialog(SecretActivity.this, displayMetrics, eventBus).showReportDialogWithTarget("comment/report", "cid", reply.getId(), Violation.getReportTypeAboutComment(replyIsMoot));
        }
    }

    /**
     * Base class for performSecretAction callbacks. Besides the base handling, a "secret deleted"
     * error code removes the secret and closes the screen.
     */
    abstract class SecretErrorHandler extends PostTask.PostCallback {

        SecretErrorHandler() {

        }

        @Override
        public void onErrorCode(int errorCode) {
            super.onErrorCode(errorCode);
            if (errorCode == MobileErrorCode.SECRET_DELETED.getCode()) {
                deleteSecret();
            }
        }
    }

}
