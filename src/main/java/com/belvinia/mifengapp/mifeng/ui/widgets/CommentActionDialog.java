/*
 * Builds a horizontal row of comment actions to be shown in a PopupWindow and routes a tapped
 * action to a CommentActionHandler. show stores the anchor rect, both comments and the handler in
 * one shared instance, then buildActionView inflates one item per action. Tapping an item
 * dispatches it with the stored state and dismisses the given window. The stored state lasts until
 * the returned view is detached from its window, unless a later show has replaced it first.
 * CommentActionHandler maps each action to a protected hook; copy and report do work here, and the
 * other hooks are empty so a subclass can override them.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentActionDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Each constant carries its button text and its top icon; BLOCK and UNBLOCK share an icon and
     * one handler method.
     */
    public enum CommentAction {
        REPLY("回复", R.drawable.ico_fx_huifu), CHAT("私聊", R.drawable.ico_fx_siliao), COPY("复制", R.drawable.ico_fx_fuzhi), FRIEND("申请好友", R.drawable.ico_fx_haoyou), BLOCK("禁止评论", R.drawable.ico_fx_pinbi), UNBLOCK("允许评论", R.drawable.ico_fx_pinbi), REMOVE("删除", R.drawable.ico_fx_shanchu), REPORT("举报", R.drawable.ico_fx_jubao);

        String text;
        int    iconRes;

        CommentAction(String text, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }
    }

    public static class CommentActionHandler {
        private Context    context;
        private EventBus   eventBus;
        private DisplayMetrics metrics;

        public CommentActionHandler(Context context, EventBus eventBus) {
            this.context = context;
            this.eventBus = eventBus;
            this.metrics = context.getResources().getDisplayMetrics();
        }

        /**
         * comment may be null, as the REPORT case checks; targetComment is the comment the action
         * applies to.
         */
        public void dispatch(Rect anchorRect, Comment comment, Comment targetComment, CommentAction action) {
            switch (action) {
                case REPLY    :
                    onReply(anchorRect, comment, targetComment);
                    break;
                case CHAT      :
                    onChat(targetComment);
                    break;
                case COPY      :
                    onCopy(targetComment);
                    break;
                case BLOCK    :
                case UNBLOCK   :
                    onBlock(targetComment);
                    break;
                case REMOVE   :
                    onRemove(comment, targetComment);
                    break;
                case REPORT   :
                    // anonymity is only taken from the comment itself when both refer to the same comment
                    onReport(targetComment, comment != null && targetComment != null && comment.getId().equals(targetComment.getId()) ? comment.getScopedUser().isAnonymous() : true);
                    break;
                case FRIEND:
                    onFriend(comment, targetComment);
                    break;
                // Every constant is handled by a case above, so the default does nothing.
                default     :
            }
        }

        protected void onReply(Rect anchorRect, Comment comment, Comment targetComment) {

        }

        protected void onChat(Comment targetComment) {

        }

        protected void onCopy(Comment targetComment) {
            // Copies the target comment's text content to the clipboard.
            AppUtils.copyToClipboard(targetComment.getContent());
        }

        protected void onBlock(Comment targetComment) {

        }

        protected void onRemove(Comment comment, Comment targetComment) {

        }

        protected void onFriend(Comment comment, Comment targetComment) {
        }

        protected void onReport(Comment targetComment, boolean isAnonymous) {
            // Opens a report dialog that posts to "comment/report" with the target's id under
            // "cid". The report types offered depend on whether the author is anonymous.
            new ReportDialog(context, metrics, eventBus).showReportDialogWithTarget("comment/report", "cid", targetComment.getId(), Violation.getReportTypeAboutComment(isAnonymous));
        }
    }

    /**
     * A single shared instance, so the state stored by one show is overwritten by the next.
     */
    public static CommentActionDialog   instance    = new CommentActionDialog();
    private static final Logger          logger      = LoggerFactory.getLogger(CommentActionDialog.class);
    private Dialog dialog;
    private CommentActionHandler actionHandler;
    private Comment              comment;
    private Comment              targetComment;
    private Rect                 anchorRect;

    /**
     * 90% of the screen width, read once when the instance is created; for example, a 1080 px wide
     * screen gives 972.
     */
    private int    dialogWidth     = (int) (MainApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 0.9);
    private LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * A width of 0 with a weight of 1 gives each item an equal share of a row's width.
     */
    private LinearLayout.LayoutParams itemParams      = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

    private CommentActionDialog() {
        itemParams.weight = 1f;
    }
    
    @Override
    public void onClick(View v) {
        // The close button dismisses the dialog without dispatching any action.
        if (v.getId() == R.id.close) {
            dismissDialog();
            return;
        }

        // The tag is the CommentAction stored on each item when the row is built.
        CommentAction action = (CommentAction) v.getTag();
        if (action != null && actionHandler != null) {
            actionHandler.dispatch(anchorRect, comment, targetComment, action);
            dismissDialog();
            return;
        }
        
        dismissDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        actionHandler = null;
        this.dialog = null;
    }

    private void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public HorizontalScrollView show(Activity owner, Rect anchorRect, Comment comment, Comment targetComment, List<CommentAction> actions, CommentActionHandler handler, final PopupWindow window) {
        // With a null or empty list, an error is logged, null is returned and none of the previous
        // state is replaced.
        if (actions == null || actions.isEmpty()) {
            logger.error("Comment operation items can not be empty!!!");
            return null;
        }

        // The state is stored before the row is built because item clicks read these fields.
        this.anchorRect = anchorRect;
        this.comment = comment;
        this.targetComment = targetComment;
        actionHandler = handler;
        return this.buildActionView(owner, actions, window);
    }

    private HorizontalScrollView buildActionView(final Activity owner, List<CommentAction> actions, final PopupWindow window) {
        // A null or finishing activity gives null, and the state just stored stays in place until
        // it is replaced.
        if (owner == null || owner.isFinishing()) {
            return null;
        }
        
        HorizontalScrollView view = (HorizontalScrollView) LayoutInflater.from(owner).inflate(R.layout.dialog_share, null);
        LinearLayout container = new LinearLayout(owner);
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < actions.size(); i++) {
            final CommentAction action = actions.get(i);
            TextView item = (TextView) LayoutInflater.from(owner).inflate(R.layout.share_dialog_item, null);
            item.setText(action.text);
            // The icon is drawn above the text.
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.iconRes, 0, 0);
            item.setTag(action);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the shared fields at click time rather than values captured at build
                    // time, so a tap made after a later show uses the newer state.
                    actionHandler.dispatch(anchorRect, comment, targetComment, action);
                    if (window != null) {
                        window.dismiss();
                    }
                }
            });

            container.addView(item);
        }

        view.addView(container);
        // The stored state is dropped when the popup content leaves its window, unless a later
        // show has replaced it.
        final CommentActionHandler shownHandler = actionHandler;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Compares by identity with the handler in place when this row was built, so a
                // newer show's state is left alone.
                if (actionHandler == shownHandler) {
                    actionHandler = null;
                    anchorRect = null;
                    comment = null;
                    targetComment = null;
                }
            }
        });
        return view;
    }
}
