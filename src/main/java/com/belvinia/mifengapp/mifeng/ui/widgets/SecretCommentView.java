/*
 * Renders one comment of a post, with its author line, text, optional image, like/dislike score
 * and reply rows, or a collapsed placeholder when the comment is folded. Callers bind data through
 * bindWithOptions (or bind). It stores the comment and root user in fields, then fills the main
 * row, the reply rows and the reply footer in that order; the click and touch handlers read those
 * fields later. Reply rows are inflated on demand into replyComments and reused on later binds, in
 * a detail layout when hosted by CommentDetailActivity and in a compact layout otherwise. User
 * actions are resolved by view id and by the Comment or ScopedUser stored as that view's tag, then
 * forwarded to the registered OnSecretCommentViewClickListener. A like or dislike press marks the
 * pressed icon, so the next bind of the same comment plays a scale animation.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CommentDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click and touch listener both for its own child views and for the views inside the
 * reply rows it creates, so onClick and onTouch each dispatch every event from one place by view
 * id.
 */
public class SecretCommentView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private static final Logger logger = LoggerFactory.getLogger(SecretCommentView.class);
    private LayoutInflater inflater;
    private ViewGroup commentContainer;
    private ImageView userAvatar;
    private ImageView avatarVip;
    private FrameLayout imageContainer;
    private ImageView commentImage;
    private TextView userName;
    private TextView commentContent;
    private TextView infoText;
    private View likeContainer;
    private TextView likeResult;
    private ImageView likeIcon;
    private ImageView dislikeIcon;
    private ImageView failedIcon;
    private ProgressBar sendingProgress;
    private ViewGroup replyCommentsContainer;
    private LinearLayout replyComments;
    private TextView replyFooter;
    private View bottomLine;
    private ViewGroup foldedContainer;
    private TextView foldedInfo;
    private View foldedBottomLine;

    private ImageView voteStanceIcon;     // 投票battle时选择的立场
    private LinearLayout reportLayout; //举报
    private LinearLayout allCommentHead;   //全部评价
    private ImageView gifBadge;

    /**
     * The comment passed to the latest bindWithOptions call, or null before the first bind;
     * onClick and onTouch read it, so it must be kept in step with what is displayed.
     */
    private Comment comment;
    /**
     * The root comment's user as given to bind; rows whose author has the same name get no report
     * button.
     */
    private ScopedUser user;
    private boolean replyFooterAllowed;         // 回复列表底部的"点击更多"字样和跳转操作是否允许
    private int titleColor;
    private int infoTextColor;
    /**
     * Rounded options sized to the comment avatar dimension, shared by the main avatar and every
     * reply avatar.
     */
    private DisplayImageOptions avatarOptions;
    private int grayColor;
    private int primaryColor;
    private OnSecretCommentViewClickListener clickListener;   // 回调接口对象

    // 设置监听回调
    public void setSecretCommentViewClickListener(OnSecretCommentViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each callback receives comments taken from the bound field or from the tag of the view that
     * was hit; nothing is looked up by id here.
     */
    public interface OnSecretCommentViewClickListener {
        /**
         * Called with the tapped view, the bound comment and the Comment from that view's tag; it
         * also fires for taps on the comment text, user name and image container of the bound
         * comment itself.
         */
        void onReplyItemClick(View view, Comment repliedComment, Comment reply);

        void onRetryClick(Comment comment);

        /**
         * onTouch passes the bound comment first and the touched container's tagged comment
         * second; isSecretDetail is true only for touches on a detail-layout reply row.
         */
        void onLikeClick(Comment comment, Comment rootComment, boolean isSecretDetail);

        void onDislikeClick(Comment comment, Comment rootComment, boolean isSecretDetail);

        void onFoldedCommentClick(String commentId);

        void onMoreRepliesClick(Comment comment);

        void onReportClick(Comment comment, boolean isRootComment);

    }

    public SecretCommentView(Context context) {
        this(context, null);
    }

    public SecretCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All child lookups and color resolution happen once here, so bindWithOptions can be called
     * repeatedly on the same instance to show different comments.
     */
    public SecretCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        inflate(context, R.layout.secret_comment_view, this);

        commentContainer = (ViewGroup) findViewById(R.id.comment_container);
        userAvatar = (ImageView) findViewById(R.id.user_avatar);
        avatarVip = (ImageView) findViewById(R.id.avatar_vip);
        imageContainer = (FrameLayout) findViewById(R.id.ll_img_comment);
        commentImage = (ImageView) findViewById(R.id.img_comment);
        gifBadge = (ImageView) findViewById(R.id.ivGif);

        voteStanceIcon = (ImageView) findViewById(R.id.imgVoteStance);
        userName = (TextView) findViewById(R.id.user_name);
        commentContent = (TextView) findViewById(R.id.comment);
        infoText = (TextView) findViewById(R.id.info);
        likeContainer = findViewById(R.id.like_container);
        // A touch listener is used rather than a click listener because the touch x position
        // decides between like and dislike.
        likeContainer.setOnTouchListener(this);     //赞和踩的条开始监听
        reportLayout = (LinearLayout) findViewById(R.id.report_layout);
        // This sets only the initial visibility; bindCommentItem re-evaluates the same config flag
        // together with the author check on every bind.
        boolean isReportFree = AppConfigManager.getInstance(getContext()).getConfigModule().isReportButtonOutDisplayEnabled();
        AppUtils.setVisibilityIfChanged(reportLayout, isReportFree ? VISIBLE : GONE);
        reportLayout.setOnClickListener(this);

        commentImage.setOnClickListener(this);
        imageContainer.setOnClickListener(this);
        likeResult = (TextView) findViewById(R.id.like_result);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        dislikeIcon = (ImageView) findViewById(R.id.dislike_icon);
        failedIcon = (ImageView) findViewById(R.id.failed);
        sendingProgress = (ProgressBar) findViewById(R.id.sending);
        allCommentHead = (LinearLayout) findViewById(R.id.ll_all_comment_head);

        replyCommentsContainer = (ViewGroup) findViewById(R.id.reply_comments_container);
        replyComments = (LinearLayout) findViewById(R.id.reply_comments);
        replyFooter = (TextView) findViewById(R.id.reply_comments_footer);
        bottomLine = findViewById(R.id.bottom_line);

        foldedContainer = (ViewGroup) findViewById(R.id.folded_container);
        foldedInfo = (TextView) findViewById(R.id.folded_info);
        foldedBottomLine = findViewById(R.id.folded_bottom_line);

        Resources resources = context.getResources();
        titleColor = resources.getColor(R.color.title_color);
        infoTextColor = resources.getColor(R.color.comment_information_text);
        int avatarSize = resources.getDimensionPixelSize(R.dimen.comment_item_avatar_size);
        avatarOptions = AppUtils.roundedDisplayOptions(avatarSize);
        primaryColor = resources.getColor(R.color.colorPrimary);
        // A fixed gray used for the reply footer once no more replies can be loaded; primaryColor
        // is the clickable state.
        grayColor = Color.rgb(170, 175, 180);
    }

    //评论点击回调
    @Override
    public void onClick(View view) {
        // Without a listener every click is dropped, including the image viewer and profile
        // launches, which do not use the listener.
        if (clickListener == null) {
            logger.warn("OnSecretCommentViewClickListener == null !!!");
            return;
        }
        // 点击了折叠评论区按钮
        if (view.getId() == foldedContainer.getId()) {
            // The tag was set to the bound comment in showFolded.
            Comment comment = (Comment) view.getTag();
            clickListener.onFoldedCommentClick(comment.getId());
        } else if (view.getId() == replyFooter.getId()) {
            // Sends the bound comment rather than a tag; bindReplyFooter only attaches this
            // listener when more replies remain.
            clickListener.onMoreRepliesClick(comment);
        } else if (R.id.reply_failed == view.getId()) {
            Comment comment = (Comment) view.getTag();
            clickListener.onRetryClick(comment);
        } else if (R.id.failed == view.getId()) {
            Comment comment = (Comment) view.getTag();
            clickListener.onRetryClick(comment);

            // 点击了"举报"
        } else if (R.id.report_layout == view.getId()) {
            boolean isRootComment = true;
            Comment tag = (Comment) view.getTag();
            // isRootComment stays true unless the clicked view's tag is the bound comment itself;
            // then it takes the author's anonymity flag, so getScopedUser() must be non-null
            // there. The tagged comment is passed when present, otherwise the bound one.
            if (comment != null && tag != null && comment.getId().equals(tag.getId()))
                isRootComment = comment.getScopedUser().isAnonymous();

            clickListener.onReportClick(tag != null ? tag : comment, isRootComment);
        } else if (R.id.img_comment == view.getId()) {   //查看原图或者gif
            ImagesActivity.launchWithUrls(getContext(), comment.getImages().get(0).getUrl(), comment.getMobileThumbnails().get(0).getUrl(), comment.getImages().get(0).getId());
        } else if (R.id.detail_img_comment == view.getId()) {  //查看原图
            Comment tag = (Comment) view.getTag();
            ImagesActivity.launchWithUrls(getContext(), tag.getImages().get(0).getUrl(), tag.getMobileThumbnails().get(0).getUrl(), tag.getImages().get(0).getId());
        } else if (R.id.user_avatar == view.getId()) {    //用户头像
            ScopedUser user = (ScopedUser) view.getTag();
            if (user != null && user.getUserId() != null) {
                UserCenterActivity.launchForUser(getContext(), user.getUserId(), 1);
                EventReporter.reportV2Event(EventReporter.V2Event._PingLun_GeRenZhuYe);
            }
        } else if (R.id.reply_comment_user_avatar == view.getId()) {  //用户头像
            ScopedUser user = (ScopedUser) view.getTag();
            if (user != null && user.getUserId() != null) {
                UserCenterActivity.launchForUser(getContext(), user.getUserId(), 1);
                EventReporter.reportV2Event(EventReporter.V2Event._PingLun_GeRenZhuYe);
            }
        } else {
            Comment repliedComment = (Comment) view.getTag();
            if (repliedComment == null) {
                logger.warn("The comment == null !!!");
            } else {  //点击评论区的某个评论
                clickListener.onReplyItemClick(view, comment, repliedComment);
            }
        }
    }

    //赞和踩的回调
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed.
        if (clickListener == null) {
            logger.warn("OnSecretCommentViewClickListener == null !!!");
            return false;
        } else if (view.getId() == R.id.like_container || view.getId() == R.id.detail_like_container) {
            // Down, move and cancel events are consumed without action so the container keeps
            // receiving the gesture until ACTION_UP, where the decision is made.
            if (event.getAction() != MotionEvent.ACTION_UP) {   //只在手指抬起时处理
                return true;
            }

            Comment tag = (Comment) view.getTag();
            // bindLikeRow and bindLikeBar set this tag to null unless the comment's status is
            // SUCCESS, so sending or failed comments ignore taps.
            if (tag == null) {
                return false;
            }
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            int width = view.getWidth();
            int height = view.getHeight();
            // The container is split at width / 2. For a width of 200, x from 0 to 99 is a like
            // and x from 100 on is a dislike, because Rect.contains excludes the right and bottom
            // edges. A release point outside the left half, even outside the view, counts as a
            // dislike.
            Rect likeRectangle = new Rect(0, 0, width / 2, height);
            Rect dislikeRectangle = new Rect(width / 2, 0, width, height);

            if (view.getId() == R.id.detail_like_container) {
                // bindDetailReplyItem stores the holder under this key so that the icons of the
                // touched row, not the main row, get the animation marker.
                DetailHolder holder = (DetailHolder) view.getTag(R.id.detail_holder_tag);
                if (likeRectangle.contains(touchX, touchY)) {
                    // The marker is consumed by playLikeAnimation on the next bind of this row,
                    // after the listener has updated the comment.
                    holder.likeIcon.setTag(R.id.like_anim_tag, tag);
                    clickListener.onLikeClick(comment, tag, true);
                } else {
                    holder.dislikeIcon.setTag(R.id.like_anim_tag, tag);
                    clickListener.onDislikeClick(comment, tag, true);
                }
            } else {
                if (likeRectangle.contains(touchX, touchY)) {
                    likeIcon.setTag(R.id.like_anim_tag, tag);
                    clickListener.onLikeClick(comment, tag, false);
                } else {//点踩占右边一半的view
                    dislikeIcon.setTag(R.id.like_anim_tag, tag);
                    clickListener.onDislikeClick(comment, tag, false);
                }
            }
            return true;
        }
        return false;
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * Shortcut that hides the divider, never folds, and allows the reply footer.
     */
    public void bind(Comment comment, ScopedUser rootCommentUser, Circle circle) {
        bindWithOptions(comment, rootCommentUser, true, false, true, circle);
    }

    /**
     * isLast hides the divider, and isFolded shows only the placeholder and skips binding the
     * content, replies and footer. The three bind steps read the fields set just above, so those
     * assignments must come first.
     */
    public void bindWithOptions(Comment comment, ScopedUser rootCommentUser, boolean isLast, boolean isFolded, boolean isReplyFooterAllowed, Circle circle) {
        this.comment = comment;
        this.user = rootCommentUser;
        this.replyFooterAllowed = isReplyFooterAllowed;
        if (isFolded) {
            AppUtils.setVisibilityIfChanged(commentContainer, GONE);
            AppUtils.setVisibilityIfChanged(foldedContainer, VISIBLE);
            showFolded(isLast);
        } else {
            AppUtils.setVisibilityIfChanged(commentContainer, VISIBLE);    //显示评论区
            AppUtils.setVisibilityIfChanged(foldedContainer, GONE);
            bindCommentItem(isLast, circle);
            bindReplies(circle);
            bindReplyFooter();
        }
    }

    // 显示"折叠的评论区"
    private void showFolded(boolean isLast) {
        // A folded placeholder sends only the comment id to onFoldedCommentClick and never shows
        // the content.
        foldedContainer.setOnClickListener(this);
        foldedContainer.setTag(comment);
        foldedInfo.setText("评论因被踩次数过多已被折叠");

        // Example: the last comment in a list hides its divider, any other shows it.
        int foldedBottomLineVisibility = isLast ? GONE : VISIBLE;
        AppUtils.setVisibilityIfChanged(foldedBottomLine, foldedBottomLineVisibility);
    }

    // 评论本身的绑定
    private void bindCommentItem(boolean isLast, Circle circle) {    //isLast是否隐藏分割线
        // Provisional tag; bindLikeRow later resets it to null unless the status is SUCCESS.
        likeContainer.setTag(comment);
        // Runs before bindLikeRow clears the icons' animations, but the animation starts from a
        // runnable posted 20 ms later, so that clearing does not cancel it.
        playLikeAnimation(comment, likeIcon);        // 播放点赞图标的动画
        playLikeAnimation(comment, dislikeIcon);     // 播放点踩图标的动画

        ScopedUser scopedUser = comment.getScopedUser();

        // 楼主自己在楼中的留言是不显示举报按钮的
        boolean showReportButton = false;
        // The button stays hidden when either user or the author's name is missing, or when the
        // author's name equals the root user's name. Example: the root user "A" commenting in its
        // own thread gets no button, while "B" gets one.
        if (scopedUser != null && user != null && scopedUser.getName() != null && !scopedUser.getName().equals(user.getName()))
            showReportButton = true;

        if (comment.getScopedUser() != null) {
            ImageLoader.getInstance().displayImage(scopedUser.getAvatar(), userAvatar, avatarOptions);
            // The badge needs both an organization-validated author and a non-null circle; without
            // a circle it is always hidden.
            AppUtils.setVisibilityIfChanged(avatarVip, comment.getScopedUser().isOrganizationValidated() && circle != null ? VISIBLE : GONE);
            if (!scopedUser.isAnonymous()) {
                userAvatar.setOnClickListener(this);
                userAvatar.setTag(scopedUser);
            } else {
                userAvatar.setOnClickListener(null);
            }

        } else {
            ImageLoader.getInstance().displayImage(null, userAvatar, avatarOptions);
            userAvatar.setTag(null);
            userAvatar.setOnClickListener(null);
        }
        // 是否允许显示举报按钮
        boolean isReportFree = AppConfigManager.getInstance(getContext()).getConfigModule().isReportButtonOutDisplayEnabled();
        AppUtils.setVisibilityIfChanged(reportLayout, isReportFree && showReportButton ? VISIBLE : GONE);
        reportLayout.setTag(comment);

        // 是否存在评论图片
        boolean hasImage = (comment.getMobileThumbnails() != null && comment.getMobileThumbnails().size() > 0);
        AppUtils.setVisibilityIfChanged(imageContainer, hasImage ? VISIBLE : GONE);
        if (hasImage) {
            DisplayImageOptions options = AppUtils.defaultDisplayOptions();
            String imgUrl = comment.getMobileThumbnails().get(0).getUrl();

            // 加载评论图片
            gifBadge.setVisibility(TextUtils.isEmpty(imgUrl) ? GONE : imgUrl.endsWith(".gif") ? VISIBLE : GONE);
            ImageLoader.getInstance().displayImage(imgUrl, commentImage, options);
        }

        // 楼主， 用户投票battle状态
        userName.setText("");
        // A stance of "CON" selects one icon and any other non-empty value selects the other; an
        // empty stance hides the icon.
        if (TextUtils.isEmpty(comment.getVoteStance())) {
            voteStanceIcon.setVisibility(View.GONE);
        } else {
            voteStanceIcon.setVisibility(View.VISIBLE);
            if (comment.getVoteStance().equals("CON")) {
                voteStanceIcon.setImageResource(R.drawable.ico_pl_lanfang);
            } else {
                voteStanceIcon.setImageResource(R.drawable.ico_pl_hongfang);
            }

        }
        // An author line reads, for example, "楼主 • name • source". The name is omitted for
        // anonymous authors, and the source is appended whenever it is non-null, even when blank.
        if (comment.isSecretAuthor()) {
            userName.append("楼主");
            if (comment.getScopedUser() != null && !comment.getScopedUser().isAnonymous() && comment.getScopedUser().getName() != null) {
                userName.append(" • ");
                userName.append(comment.getScopedUser().getName());
            }
            if (comment.getSource() != null) {
                userName.append(" • ");
                userName.append(comment.getSource());
            }
            userName.setTextColor(titleColor);
        } else {
            // Comments not yet in SUCCESS show "..." instead of a name. On the SUCCESS path
            // getScopedUser() is dereferenced without a check, so successful non-author comments
            // need a scoped user.
            if (comment.getStatus() != Comment.CommentStatus.SUCCESS) {
                userName.append("...");
            } else if (comment.getScopedUser().getName() != null) {
                userName.append(comment.getScopedUser().getName());
            }
            if (StringUtils.isNotBlank(comment.getSource())) {
                // The separator is added only when something precedes it. Example: a sending
                // comment with source "web" reads "... • web", while a nameless one reads just
                // "web".
                if (!TextUtils.isEmpty(userName.getText())) {
                    userName.append(" • ");
                }
                userName.append(comment.getSource());
            }
            userName.setTextColor(infoTextColor);
        }
        userName.setOnClickListener(this);
        userName.setTag(comment);

        // 评论的文字内容
        commentContent.setText(new LinkifyEditable(comment.getContent(), 6));
        commentContent.setMovementMethod(LinkMovementMethod.getInstance());
        commentContent.setOnClickListener(this);
        commentContent.setTag(comment);

        // 绑定点赞和点踩的整体
        imageContainer.setTag(comment);
        bindLikeRow();

        // 绑定 "刚刚" "2分钟前"这些时间信息
        if (comment.getStatus() != Comment.CommentStatus.SUCCESS) {
            // INVISIBLE rather than GONE keeps the row's layout space while the comment is unsent.
            AppUtils.setVisibilityIfChanged(infoText, INVISIBLE);
        } else {
            AppUtils.setVisibilityIfChanged(infoText, VISIBLE);
            infoText.setText(AppUtils.formatRelativeTime(comment.getCommentTime()));
        }

        // 绑定分割线
        AppUtils.setVisibilityIfChanged(bottomLine, isLast ? GONE : VISIBLE);
    }

    // 绑定回复评论组
    private void bindReplies(Circle circle) {
        // getReplies() must be non-null; an empty list hides the whole reply block.
        List<Comment> allReplyComments = comment.getReplies();
        ScopedUser creator = comment.getScopedUser();
        int actualReplyCount = allReplyComments.size();

        // Inside SecretActivity at most one reply row is shown. Example: with 3 replies one row
        // appears there, while other hosts show all 3.
        if (getContext() instanceof SecretActivity) {
            actualReplyCount = actualReplyCount >= 1 ? 1 : actualReplyCount;
        }

        boolean isVisible = actualReplyCount > 0;
        if (!isVisible) {
            AppUtils.setVisibilityIfChanged(replyCommentsContainer, GONE);
        } else {
            AppUtils.setVisibilityIfChanged(replyCommentsContainer, VISIBLE);

            for (int i = 0; i < actualReplyCount; i++) {
                Comment reply = allReplyComments.get(i);
                // Rows are reused by index. The host context never changes for a view, so a reused
                // row always has the layout type chosen when it was created.
                View replyCommentView = replyComments.getChildAt(i);
                if (replyCommentView == null) {
                    if (getContext() instanceof CommentDetailActivity) {//是否在全部评论界面
                        //创建详情版的replyCommentView
                        replyCommentView = createDetailReplyView();
                    } else {
                        //创建精简的底部view
                        replyCommentView = createReplyView();
                    }
                    replyComments.addView(replyCommentView);
                }

                // Rows hidden by an earlier bind with fewer replies are shown again here.
                AppUtils.setVisibilityIfChanged(replyCommentView, VISIBLE);    //把隐藏的显示出来

                if (getContext() instanceof CommentDetailActivity) {
                    allCommentHead.setVisibility(VISIBLE);
                    bindDetailReplyItem(replyCommentView, reply, creator, circle);
                } else {
                    allCommentHead.setVisibility(GONE);
                    // Aligns the reply block's left edge with comment_layout; this is reapplied on
                    // every bind and needs the container's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams replyCommentsLP = (RelativeLayout.LayoutParams) replyCommentsContainer.getLayoutParams();
                    replyCommentsLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.comment_layout);
                    bindReplyItem(replyCommentView, reply, creator);
                }
            }

            // 隐藏多余的回复View
            for (int i = actualReplyCount, count = replyComments.getChildCount(); i < count; ++i) {
                AppUtils.setVisibilityIfChanged(replyComments.getChildAt(i), GONE);
            }
        }
    }

    // 点击更多评论按钮
    private void bindReplyFooter() {
        int actualReplyCount = comment.getReplies().size();

        // The count is capped at 1 whatever the hosting activity, so hasNoMore below is true only
        // when getReplyCount() is 1 or less, or when inside CommentDetailActivity.
        actualReplyCount = actualReplyCount >= 1 ? 1 : actualReplyCount;

        boolean isVisible = actualReplyCount > 0;
        if (!isVisible) {
            AppUtils.setVisibilityIfChanged(replyFooter, GONE);
        } else {
            // 是否已经加载完了所有的回复
            boolean hasNoMore = comment.getReplyCount() <= actualReplyCount;
            if (getContext() instanceof CommentDetailActivity) {
                hasNoMore = true;
            }

            // 底部没有更多回复且设置不可以显示底部更多评论按钮
            if (hasNoMore && !replyFooterAllowed) {
                AppUtils.setVisibilityIfChanged(replyFooter, GONE);
            } else {
                String moreReplies = "共" + comment.getReplyCount() + "条回复>";
                replyFooter.setText(hasNoMore ? "已加载完所有回复" : moreReplies);
                replyFooter.setOnClickListener(hasNoMore ? null : this);
                replyFooter.setTextColor(hasNoMore ? grayColor : primaryColor);
                AppUtils.setVisibilityIfChanged(replyFooter, VISIBLE);
            }
        }
    }

    // 绑定回复评论View的数据和点击事件
    private void bindReplyItem(View view, Comment comment, ScopedUser creator) {
        view.setOnClickListener(this);
        view.setTag(comment);

        // Rows made by createReplyView carry this holder, so this method must not receive a detail
        // row.
        ReplyHolder holder = (ReplyHolder) view.getTag(R.id.holder_tag);
        // Both texts are cleared because the content below is assembled with append on a reused
        // row.
        holder.replyContent.setText("");
        holder.replyUserName.setText("");
        // 用户battle选择的状态
        if (TextUtils.isEmpty(comment.getVoteStance())) {
            holder.replyVoteStanceIcon.setVisibility(View.GONE);
        } else {
            holder.replyVoteStanceIcon.setVisibility(View.VISIBLE);
            if (comment.getVoteStance().equals("CON")) {
                holder.replyVoteStanceIcon.setImageResource(R.drawable.ico_pl_lanfang);
            } else {
                holder.replyVoteStanceIcon.setImageResource(R.drawable.ico_pl_hongfang);
            }
        }

        ScopedUser scopedUser = comment.getScopedUser();
        if (scopedUser != null && scopedUser.getName() != null) {
            String userName = comment.getScopedUser().getName();
            SpannableString userNameSS = new SpannableString(userName);
            // The author name is tinted through a span rather than through the TextView color.
            userNameSS.setSpan(new ColorTextSpan(getContext(), R.color.cbec3cd), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.replyUserName.append(userNameSS);
        }

        // An author without an avatar URL gets the empty image and no profile link, even if not
        // anonymous.
        if (scopedUser != null && scopedUser.getAvatar() != null) {
            ImageLoader.getInstance().displayImage(scopedUser.getAvatar(), holder.replyAvatar, avatarOptions);

            if (!scopedUser.isAnonymous()) {
                holder.replyAvatar.setOnClickListener(this);
                holder.replyAvatar.setTag(scopedUser);
            } else {
                holder.replyAvatar.setTag(null);
                holder.replyAvatar.setOnClickListener(null);
            }
        } else {
            ImageLoader.getInstance().displayImage(null, holder.replyAvatar, avatarOptions);
            holder.replyAvatar.setTag(null);
            holder.replyAvatar.setOnClickListener(null);
        }

        ScopedUser repliedUser = comment.getRepliedScopedUser();
        // The "回复@name: " prefix appears only when the replied user is neither the reply's author
        // nor the creator; creator must be non-null whenever both users are present. Example: B
        // replying to C under A's comment shows " 回复@C: text", while B replying to A shows just
        // the text.
        if (repliedUser != null && scopedUser != null && !repliedUser.getId().equals(scopedUser.getId()) && !repliedUser.getId().equals(creator.getId())) {
            holder.replyContent.append(" 回复");
            holder.replyContent.append("@");
            final String replyUserName = repliedUser.getName();
            holder.replyContent.append(replyUserName);
            holder.replyContent.append(": ");
        }

        // 绑定评论的内容
        holder.replyContent.append(new LinkifyEditable(comment.getContent(), 6));
        // A non-null image list is taken to have a first entry, and the thumbnail list must also
        // have one. The ImageSpan replaces the first 4 characters with a 60×60 px icon, and
        // ImageLinkSpan makes all 8 characters tappable.
        if (comment.getImages() != null) {
            ImageLinkSpan imageSpan = new ImageLinkSpan(getContext(), comment.getImages().get(0).getUrl(), comment.getMobileThumbnails().get(0).getUrl());
            SpannableStringBuilder builder = new SpannableStringBuilder("图片评论查看图片");
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ico_fabu_xiangce);
            drawable.setBounds(0, 0, 60, 60);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, "图片评论".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(imageSpan, 0, "图片评论查看图片".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.replyContent.append(builder);
        }
        holder.replyContent.append("   ");
        holder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.replyContent.setOnClickListener(this);
        holder.replyContent.setTag(comment);

        // Only compact rows in FAILED get a tagged, clickable retry icon; other states hide it.
        if (comment.getStatus() == Comment.CommentStatus.SENDING) {
            AppUtils.setVisibilityIfChanged(holder.replyFailedIcon, GONE);
            AppUtils.setVisibilityIfChanged(holder.replySendingProgress, VISIBLE);
        } else if (comment.getStatus() == Comment.CommentStatus.FAILED) {
            holder.replyFailedIcon.setTag(comment);
            holder.replyFailedIcon.setOnClickListener(this);
            AppUtils.setVisibilityIfChanged(holder.replyFailedIcon, VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.replySendingProgress, GONE);
        } else {
            AppUtils.setVisibilityIfChanged(holder.replyFailedIcon, GONE);
            AppUtils.setVisibilityIfChanged(holder.replySendingProgress, GONE);
        }
    }

    // 绑定详情版回复评论View的数据和点击事件
    private void bindDetailReplyItem(View view, Comment comment, ScopedUser rootCommentUser, Circle circle) {
        // The comment parameter is the reply, and rootCommentUser receives the bound comment's
        // author from bindReplies.
        view.setOnClickListener(this);
        view.setTag(comment);

        // Rows made by createDetailReplyView carry this holder.
        DetailHolder holder = (DetailHolder) view.getTag(R.id.detail_holder_tag);
        holder.reportLayout.setOnClickListener(this);
        holder.reportLayout.setTag(comment);
        holder.commentImage.setOnClickListener(this);
        holder.imageContainer.setOnClickListener(this);
        holder.likeContainer.setOnTouchListener(this);
        holder.likeContainer.setTag(comment);
        // Lets onTouch reach this row's own like and dislike icons from the touched container.
        holder.likeContainer.setTag(R.id.detail_holder_tag, holder);

        holder.commentContent.setText("");
        holder.userName.setText("");

        // 播放点赞点踩的动画
        playLikeAnimation(comment, holder.likeIcon);
        playLikeAnimation(comment, holder.dislikeIcon);

        // 绑定点赞点踩的评分、图标、失败图标和进度
        bindLikeBar(comment, holder.likeResult, holder.likeIcon, holder.dislikeIcon, holder.likeContainer, holder.failedIcon, holder.sendingProgress);


        // 用户battle选择的状态
        if (TextUtils.isEmpty(comment.getVoteStance())) {
            holder.voteStanceIcon.setVisibility(View.GONE);
        } else {
            holder.voteStanceIcon.setVisibility(View.VISIBLE);
            if (comment.getVoteStance().equals("CON")) {
                holder.voteStanceIcon.setImageResource(R.drawable.ico_pl_lanfang);
            } else {
                holder.voteStanceIcon.setImageResource(R.drawable.ico_pl_hongfang);
            }

        }

        ScopedUser scopedUser = comment.getScopedUser();
        if (scopedUser != null) {
            AppUtils.setVisibilityIfChanged(holder.avatarVip, comment.getScopedUser().isOrganizationValidated() && circle != null ? VISIBLE : GONE);
        }


        boolean hasImage = (comment.getMobileThumbnails() != null && comment.getMobileThumbnails().size() > 0);
        AppUtils.setVisibilityIfChanged(holder.commentImage, hasImage ? VISIBLE : GONE);
        if (hasImage) {
            DisplayImageOptions options = AppUtils.roundedDisplayOptions(2);
            String imgUrl = comment.getMobileThumbnails().get(0).getUrl();

            // 加载评论图片
            holder.gifBadge.setVisibility(TextUtils.isEmpty(imgUrl) ? GONE : imgUrl.endsWith(".gif") ? VISIBLE : GONE);
            ImageLoader.getInstance().displayImage(imgUrl, holder.commentImage, options);
        } else {
            holder.gifBadge.setVisibility(GONE);
        }

        // The whole author line, including the "楼主" label, is built only when the author has a
        // non-null name.
        if (scopedUser != null && scopedUser.getName() != null) {
            String userName = comment.getScopedUser().getName();
            SpannableString userNameSS = new SpannableString(userName);
            userNameSS.setSpan(new ColorTextSpan(getContext(), R.color.comment_information_text), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 楼主的评论
            if (comment.isSecretAuthor()) {
                holder.userName.append("楼主");
                if (comment.getScopedUser() != null && !comment.getScopedUser().isAnonymous() && comment.getScopedUser().getName() != null) {
                    holder.userName.append(" • ");
                    holder.userName.append(comment.getScopedUser().getName());
                }
                if (comment.getSource() != null) {
                    holder.userName.append(" • ");
                    holder.userName.append(comment.getSource());
                }
                holder.userName.setTextColor(titleColor);
            } else {
                if (comment.getStatus() != Comment.CommentStatus.SUCCESS) {
                    holder.userName.append("...");
                } else if (comment.getScopedUser().getName() != null) {
                    holder.userName.append(comment.getScopedUser().getName());
                }
                if (StringUtils.isNotBlank(comment.getSource())) {
                    if (!TextUtils.isEmpty(holder.userName.getText())) {
                        holder.userName.append(" • ");
                    }
                    holder.userName.append(comment.getSource());
                }
                holder.userName.setTextColor(infoTextColor);
            }
        }

        if (scopedUser != null && scopedUser.getAvatar() != null) {
            ImageLoader.getInstance().displayImage(scopedUser.getAvatar(), holder.userAvatar, avatarOptions);

            if (!scopedUser.isAnonymous()) {
                holder.userAvatar.setOnClickListener(this);
                holder.userAvatar.setTag(scopedUser);
            } else {
                holder.userAvatar.setOnClickListener(null);
                holder.userAvatar.setTag(null);
            }
        } else {
            ImageLoader.getInstance().displayImage(null, holder.userAvatar, avatarOptions);
            holder.userAvatar.setTag(null);
            holder.userAvatar.setOnClickListener(null);
        }

        // 当两个ID不相同时才显示出来———被回复人的姓名
        ScopedUser repliedUser = comment.getRepliedScopedUser();
        // rootCommentUser must be non-null here whenever both users are present, because its id is
        // read in the log line and in the check below.
        if (repliedUser != null && scopedUser != null) {
            LogUtil.error("详情评论 repliedUser.getId()===" + repliedUser.getId() + "user.getId()====" + scopedUser.getId() + "rootCommentUser.getId()===" + rootCommentUser.getId());
        }
        boolean showTheRepliedUM = false;
        if (repliedUser != null && scopedUser != null && !repliedUser.getId().equals(scopedUser.getId()) && !repliedUser.getId().equals(rootCommentUser.getId())) {
            showTheRepliedUM = true;
        }

        if (showTheRepliedUM) {
            holder.commentContent.append(" 回复");
            holder.commentContent.append("@");
            final String replyUserName = repliedUser.getName();
            holder.commentContent.append(replyUserName);
            holder.commentContent.append(": ");
        }

        // 自己的留言不显示举报按钮
        boolean showReportButton = false;

        // Compared against the user given to bind, not against rootCommentUser, so the report rule
        // matches the one for the main row.
        if (scopedUser != null && user != null && scopedUser.getName() != null && !scopedUser.getName().equals(user.getName()))
            showReportButton = true;

        // 是否允许显示举报按钮
        boolean isReportFree = AppConfigManager.getInstance(getContext()).getConfigModule().isReportButtonOutDisplayEnabled();
        AppUtils.setVisibilityIfChanged(holder.reportLayout, isReportFree && showReportButton ? VISIBLE : GONE);


        holder.commentContent.append(new LinkifyEditable(comment.getContent(), 6));
        holder.commentContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.commentContent.setOnClickListener(this);
        holder.commentContent.setTag(comment);

        holder.commentImage.setTag(comment);
        holder.imageContainer.setTag(comment);

        // 发送状态
        if (comment.getStatus() == Comment.CommentStatus.SENDING) {
            AppUtils.setVisibilityIfChanged(holder.failedIcon, GONE);
            AppUtils.setVisibilityIfChanged(holder.sendingProgress, VISIBLE);
        } else if (comment.getStatus() == Comment.CommentStatus.FAILED) {
            holder.failedIcon.setTag(comment);
            holder.failedIcon.setOnClickListener(this);
            AppUtils.setVisibilityIfChanged(holder.failedIcon, VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.sendingProgress, GONE);
        } else {
            AppUtils.setVisibilityIfChanged(holder.failedIcon, GONE);
            AppUtils.setVisibilityIfChanged(holder.sendingProgress, GONE);
        }


        // Detail rows never show nested replies; only one level is rendered.
        AppUtils.setVisibilityIfChanged(holder.replyCommentsContainer, GONE);

    }

    /**
     * Works like bindLikeRow but on the views passed in, so detail rows can reuse it. Example: 5
     * likes and 2 dislikes show "3", while 1 and 3 show "-2".
     */
    private void bindLikeBar(Comment comment, TextView likeResult, ImageView likeIcon, ImageView dislikeIcon, View likeContainer, ImageView failedIcon, ProgressBar sendingProgress) {
        boolean isSending = comment.getStatus() == Comment.CommentStatus.SENDING;//这三个bool都是发送状态
        boolean isFailed = comment.getStatus() == Comment.CommentStatus.FAILED;
        boolean isSuccess = comment.getStatus() == Comment.CommentStatus.SUCCESS;

        final long likeResultValue = comment.getLikedCount() - comment.getDislikedCount();//赞数减去踩数

        likeResult.setText(String.valueOf(likeResultValue));
        // A score of 0 is INVISIBLE rather than GONE, so the bar keeps its width.
        AppUtils.setVisibilityIfChanged(likeResult, likeResultValue == 0 ? INVISIBLE : VISIBLE);
        // Icons and their animations are refreshed only in SUCCESS; otherwise the like bar is
        // hidden below anyway.
        if (isSuccess) {
            likeIcon.setImageResource(comment.isLikedByCurUser() ? R.drawable.ico_pl_dianzan : R.drawable.ico_pl_meidianzan);
            dislikeIcon.setImageResource(comment.isDislikedByCurUser() ? R.drawable.ico_pl_cai : R.drawable.ico_pl_meicai);
            likeIcon.setAnimation(null);
            dislikeIcon.setAnimation(null);
        }

        // A null tag makes onTouch ignore presses, and a null failed-icon tag passes null to
        // onRetryClick.
        likeContainer.setTag(isSuccess ? comment : null);
        failedIcon.setTag(isFailed ? comment : null);
        failedIcon.setOnClickListener(this);

        AppUtils.setVisibilityIfChanged(likeContainer, isSuccess ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(sendingProgress, isSending ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(failedIcon, isFailed ? VISIBLE : GONE);
    }


    // 创建详情版的回复View
    private View createDetailReplyView() {
        // Inflated against replyComments without attaching, so LinearLayout params apply;
        // bindReplies adds it to the list.
        View view = inflater.inflate(R.layout.secret_comment_detail_view, replyComments, false);
        view.setTag(R.id.detail_holder_tag, new DetailHolder(view));
        return view;
    }

    // 创建精简版的回复View
    private View createReplyView() {
        View view = inflater.inflate(R.layout.comment_reply_item_view, replyComments, false);
        view.setTag(R.id.holder_tag, new ReplyHolder(view));
        return view;
    }

    // 绑定评论本身的点赞点踩、失败图标和进度
    private void bindLikeRow() {
        boolean isSending = comment.getStatus() == Comment.CommentStatus.SENDING;
        boolean isFailed = comment.getStatus() == Comment.CommentStatus.FAILED;
        boolean isSuccess = comment.getStatus() == Comment.CommentStatus.SUCCESS;

        long likeResultValue = comment.getLikedCount() - comment.getDislikedCount();
        likeResult.setText(String.valueOf(likeResultValue));
        AppUtils.setVisibilityIfChanged(likeResult, likeResultValue == 0 ? INVISIBLE : VISIBLE);
        if (isSuccess) {
            likeIcon.setImageResource(comment.isLikedByCurUser() ? R.drawable.ico_pl_dianzan : R.drawable.ico_pl_meidianzan);
            dislikeIcon.setImageResource(comment.isDislikedByCurUser() ? R.drawable.ico_pl_cai : R.drawable.ico_pl_meicai);
            likeIcon.setAnimation(null);
            dislikeIcon.setAnimation(null);
        }
        likeContainer.setTag(isSuccess ? comment : null);
        failedIcon.setTag(isFailed ? comment : null);
        failedIcon.setOnClickListener(this);
        AppUtils.setVisibilityIfChanged(likeContainer, isSuccess ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(sendingProgress, isSending ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(failedIcon, isFailed ? VISIBLE : GONE);
    }

    // 若该图标刚被点击过且属于当前评论，则播放缩放动画，然后清除标记
    private void playLikeAnimation(Comment comment, final View icon) {
        // The marker is compared by id with the null-safe StringUtils.equals, so a reused icon
        // that was pressed for another comment does not animate.
        Comment tag = (Comment) icon.getTag(R.id.like_anim_tag);
        if (tag != null && StringUtils.equals(comment.getId(), tag.getId())) {
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    icon.startAnimation(AnimationUtils.loadAnimation(icon.getContext(), R.anim.like_img_scale_set));
                }
            }, 20L);
        }
        // Cleared on every call, so each press animates at most once, on the first bind after it.
        icon.setTag(R.id.like_anim_tag, null);
    }


    // 按颜色资源给文字着色
    private static class ColorTextSpan extends CharacterStyle {
        private int colorResId;
        private Context context;

        public ColorTextSpan(Context context, int colorResId) {
            this.context = context;
            this.colorResId = colorResId;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(context.getResources().getColor(this.colorResId));
        }
    }

    // 精简版回复条目的ViewHolder
    private static class ReplyHolder {
        TextView replyContent;
        ImageView replyFailedIcon;
        ProgressBar replySendingProgress;
        ImageView replyAvatar;
        TextView replyUserName;
        ImageView replyVoteStanceIcon;

        ReplyHolder(View view) {
            replyContent = (TextView) view.findViewById(R.id.reply_content_txt);//内容
            replyFailedIcon = (ImageView) view.findViewById(R.id.reply_failed);
            replySendingProgress = (ProgressBar) view.findViewById(R.id.reply_sending);
            replyAvatar = (ImageView) view.findViewById(R.id.reply_comment_user_avatar);
            replyUserName = (TextView) view.findViewById(R.id.reply_comment_user_name);
            replyVoteStanceIcon = (ImageView) view.findViewById(R.id.reply_imgVoteStance);
        }
    }

    // 详情版回复条目的ViewHolder
    private static class DetailHolder {

        private ViewGroup commentContainer;

        ImageView userAvatar;
        private ImageView avatarVip;


        ImageView voteStanceIcon;

        private FrameLayout imageContainer;
        private ImageView commentImage;
        private ImageView gifBadge;
        private LinearLayout reportLayout;

        TextView userName;
        TextView commentContent;
        private TextView infoText;
        private View likeContainer;
        private TextView likeResult;
        private ImageView likeIcon;
        private ImageView dislikeIcon;
        ImageView failedIcon;
        ProgressBar sendingProgress;


        private ViewGroup replyCommentsContainer;
        private LinearLayout replyComments;
        private TextView replyFooter;
        private View bottomLine;
        private ViewGroup foldedContainer;
        private TextView foldedInfo;
        private View foldedBottomLine;

        DetailHolder(View view) {
            commentContainer = (ViewGroup) view.findViewById(R.id.comment_container);

            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            avatarVip = (ImageView) view.findViewById(R.id.avatar_vip);
            voteStanceIcon = (ImageView) view.findViewById(R.id.imgVoteStance);

            imageContainer = (FrameLayout) view.findViewById(R.id.ll_img_comment);
            commentImage = (ImageView) view.findViewById(R.id.detail_img_comment);
            gifBadge = (ImageView) view.findViewById(R.id.ivGif);

            userName = (TextView) view.findViewById(R.id.user_name);
            commentContent = (TextView) view.findViewById(R.id.comment);
            infoText = (TextView) view.findViewById(R.id.info);
            likeContainer = view.findViewById(R.id.detail_like_container);
            reportLayout = (LinearLayout) view.findViewById(R.id.report_layout);


            likeResult = (TextView) view.findViewById(R.id.like_result);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            dislikeIcon = (ImageView) view.findViewById(R.id.dislike_icon);
            failedIcon = (ImageView) view.findViewById(R.id.failed);
            sendingProgress = (ProgressBar) view.findViewById(R.id.sending);
            replyCommentsContainer = (ViewGroup) view.findViewById(R.id.reply_comments_container);
            replyComments = (LinearLayout) view.findViewById(R.id.reply_comments);
            replyFooter = (TextView) view.findViewById(R.id.reply_comments_footer);
            bottomLine = view.findViewById(R.id.bottom_line);
            foldedContainer = (ViewGroup) view.findViewById(R.id.folded_container);
            foldedInfo = (TextView) view.findViewById(R.id.folded_info);
            foldedBottomLine = view.findViewById(R.id.folded_bottom_line);
        }
    }
}
