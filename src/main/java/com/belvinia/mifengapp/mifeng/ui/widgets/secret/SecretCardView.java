/*
 * Renders one secret as a card and routes taps on it to a replaceable listener. bindSecret is the
 * entry point: it stores the secret, feed type and fold flag, then either shows a folded
 * placeholder or fills the author, content, survey or images, follow, count and bibi rows.
 * refreshSecret rebinds with the current refresh and fold state after a like, dislike or follow.
 * Layout depends on three pieces of shared state, cardViewIn, feedType and secret, so
 * setCardViewIn must come before binding for mode-specific layout to apply. Click, touch,
 * long-press and link events need setOnSecretCardClickListener to have been called, and they
 * forward to OnSecretCardClickListener, whose default methods open screens and dialogs or send
 * like, dislike and follow requests; optional guidance overlays are inflated on demand and faded
 * out through the same listener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiTextView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SecretSurveyArea;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretCardView extends FeedCard implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, MimiTextView.OnLinkClickListener {
    protected static final Logger logger = LoggerFactory.getLogger(SecretCardView.class);
    /**
     * Overlay drawn over the avatar area for anonymous authors in the bibi detail feeds;
     * updateAvatarMask shows or hides it.
     */
    protected ImageView avatarMaskNoName;
    /**
     * A resource id of 0 clears the container background instead of looking up a drawable, because
     * 0 is not a valid resource id.
     */
    public void setBack(int backgroundResId){
        if(backgroundResId == 0){
            container.setBackground(null);
        }else{
            container.setBackground(getResources().getDrawable(backgroundResId));
        }
    }
    /**
     * Where the card is shown. The mode decides whether content is capped at eight lines, whether
     * the delete button, distance row and report row appear, and whether bibi rank badges are
     * drawn. The cardViewIn field starts as IN_LIST.
     */
    public static enum CardViewInMode
    {
        IN_LIST, IN_DETAIL, IN_MY_SECRET;

        private CardViewInMode()
        {
        }
    }

    public CardViewInMode getCardViewIn()
    {
        return this.cardViewIn;
    }

    /**
     * The value is only stored here; it takes effect on the next bindSecret or refreshSecret,
     * which read the mode while laying out the card.
     */
    public void setCardViewIn(CardViewInMode cardViewIn)
    {
        this.cardViewIn = cardViewIn;
    }
    /**
     * Default actions for card events. onRefresh, onDelete and onTagClick are empty hooks for a
     * subclass to fill, and the navigation methods can also be overridden. Several methods cast
     * the stored context to Activity or BaseMimiActivity, so on those paths it must be such an
     * activity.
     */
    public static class OnSecretCardClickListener
    {
        private Context context;

        public OnSecretCardClickListener(Context context)
        {
            this.context = context;
        }

        protected void onRefresh()
        {
        }

        /**
         * Opens the secret's detail screen, passing its id, the feed type, the background colour
         * and the event type. A null secret does nothing.
         */
        protected void onCardClick(Secret secret, FeedType feedType)
        {
            if (secret == null){
            }else{
                SecretActivity.launchWithBgColorAndSource((Activity)this.context, secret.getId(), feedType, secret.getBgColor(),secret.getEventType());
            }
        }

        protected void onDelete(Secret secret) {
        }

        /**
         * Opens the author's user center unless the author is the logged-in profile; when there is
         * no profile or no profile id it opens as well. The event is reported whenever the author
         * id is non-null, including when nothing is launched because the author is the current
         * user.
         */
        private void openUserCenter(Secret secret, ScopedUser loginUser) {
            if (secret == null){
            }else{
                String userId = secret.getAuthorScopedUser().getUserId();
                if(userId != null){
                    UserProfile profile = UserSettingsHelper.getInstance().getProfile();
                    if(profile == null || profile.getUserId() == null) {
                        UserCenterActivity.launchForUser(this.context, secret.getAuthorScopedUser().getUserId(), 1);
                    }else{
                        if (!userId.equals(profile.getUserId())){
                            UserCenterActivity.launchForUser(this.context, secret.getAuthorScopedUser().getUserId(), 1);
                        }
                    }
                    EventReporter.reportV2Event(EventReporter.V2Event._Mimi_GeRenZhuYe);
                }
            }
        }

        /**
         * Shows the report dialog for the 'secret/report' target keyed by 'sid'. The report types
         * on offer depend on whether the author posted anonymously.
         */
        protected void openReport(Secret secret)
        {
            if (secret == null){
            }else{
                DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                EventBus eventBus = ((BaseMimiActivity)this.context).getEventBus();
                new ReportDialog(context, displayMetrics, eventBus).showReportDialogWithTarget("secret/report", "sid", secret.getId(), Violation.getReportTypeAboutSecret(secret.getAuthorScopedUser().isAnonymous()));
            }
        }

        protected void openSubjectList(String content) {
            SubjectSecretListActivity.startSubject(this.context, content);
        }

        /**
         * A null circle opens the friend feed rather than a circle feed. onClick relies on this
         * when a friend's secret has no circle.
         */
        protected void openCircleFeeds(Circle circle)
        {
            CircleFeedsActivity.start(this.context, circle == null ? FeedType.FRIEND : FeedType.CIRCLE, circle);
        }

        protected void openBibiDetail(String bibiId){
            BibiDetailActivity.start(this.context, bibiId);
        }

        protected void onTagClick(String secretId)
        {
        }

        /**
         * Hides the clicked view's parent. The animation is loaded once per listener and reused.
         */
        protected void fadeOutView(View view, int guideMode) {
            if (this.fadeOutAnimation == null) {
                this.fadeOutAnimation = AnimationUtils.loadAnimation(MainApplication.getInstance(), R.anim.fade_out);
            }
            AppUtils.animateVisibility((View)view.getParent(), this.fadeOutAnimation, View.GONE);
        }

        /**
         * Opens the secret operation dialog. The selection listener ignores the chosen item id, so
         * any selection copies the secret's content to the clipboard.
         */
        void showCopyDialog(final Secret secret)
        {
            if (secret == null){
            }else{
                DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                EventBus eventBus = ((BaseMimiActivity)this.context).getEventBus();
                AppUtils.createSecretOperationDialog((Activity)this.context, displayMetrics, eventBus, new ItemListDialogBuilder.ItemSelectListener()
                {
                    @Override
                    public void onItemSelected(int id)
                    {
                        AppUtils.copyToClipboard(secret.getContent());
                    }
                }).show();
            }
        }

        /**
         * Delegates to the feed request handler and returns its result; a null secret yields
         * false. onTouch does not check this result and rebinds the card right after calling it.
         */
        protected boolean likeSecret(Secret secret)
        {
            if (secret == null){
                return false;
            }else{
                return HandlerRegistry.getInstance().getFeedRequestHandler().likeSecret(secret);
            }
        }

        /**
         * Mirror of likeSecret for dislikes, with the same handling of a null secret.
         */
        protected boolean dislikeSecret(Secret secret){
            if(secret == null){
                return false;
            }else{
                return HandlerRegistry.getInstance().getFeedRequestHandler().dislikeSecret(secret);
            }
        }

        /**
         * Passes the secret's current button status and the author id to the follow handler, which
         * reports the outcome through the callback. A null secret returns HIDDEN and sends no
         * request.
         */
        private ButtonStatusEnum toggleFollow(Secret secret,FollowHandler.FollowCallback callback){
            if(secret == null){
                return ButtonStatusEnum.HIDDEN;
            }else{
                return HandlerRegistry.getInstance().getFollowHandler().toggleFollow(secret.getMobileFollowButtonStatus(),secret.getAuthorScopedUser().getUserId(),callback);
            }
        }
        /**
         * Loaded lazily by fadeOutView and then reused for every guidance overlay this listener
         * hides.
         */
        private Animation fadeOutAnimation;
    }

    public ScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(ScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Passed through to openUserCenter when the avatar is tapped.
     */
    private ScopedUser loginUser;
    public SecretCardView(Context context)
    {
        this(context, null);
    }

    public SecretCardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The findViewById calls here only find views if the superclass constructor has already
     * inflated and attached the layout from createContentView. The config lookup at the end fixes
     * minVisibleScore for this card's lifetime, so a later config change reaches only cards built
     * afterwards.
     */
    public SecretCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;


        this.container = ((ViewGroup)findViewById(R.id.container));

        this.authorOrgInfo = ((MoreStyleTextView)findViewById(R.id.secret_author_org_info));
        this.destCircleInfo = ((MoreStyleTextView)findViewById(R.id.secret_dest_circle_info));
        this.destCircleImage=(ImageView)findViewById(R.id.dest_circle_info_image);
        this.bottomOperations=(LinearLayout)findViewById(R.id.bottom_operations);
        this.avatar = ((ImageView)findViewById(R.id.avatar));
        this.avatarLayout=(RelativeLayout)findViewById(R.id.avatarLayout);
        this.avatarVip = ((ImageView)findViewById(R.id.avatar_vip));
        this.nickName = ((TextView)findViewById(R.id.nick_name));
        this.distance = ((TextView)findViewById(R.id.distance));
        this.contentContainer = ((ViewGroup)findViewById(R.id.secret_content_container));
        this.content = ((MimiTextView)findViewById(R.id.secret_content));
        this.allContentTips = ((TextView)findViewById(R.id.secret_all_content_tips));
        this.addLayout = ((LinearLayout)findViewById(R.id.add_layout));
        this.bibiTipsLayout=  ((LinearLayout)findViewById(R.id.bibi_tips_layout));
        this.jingpinIcon = (ImageView)findViewById(R.id.jingpinIcon);
        this.bibiText = (TextView)findViewById(R.id.bibiText);
        this.bottomLine = findViewById(R.id.bottom_line);
        this.likeResult = ((TextView)findViewById(R.id.like_result));
        this.followButton = ((TextView)findViewById(R.id.follow));
        this.deleteButton = ((TextView)findViewById(R.id.delete));
        this.voteNumImage=(ImageView)findViewById(R.id.voteNumImg);
        this.likeIcon = ((ImageView)findViewById(R.id.like_icon));
        this.dislikeIcon = ((ImageView)findViewById(R.id.dislike_icon));
        this.refreshLayout = findViewById(R.id.refresh_layout);
        this.foldedContainer = ((ViewGroup)findViewById(R.id.folded_container));
        this.foldedReason = ((TextView)findViewById(R.id.folded_reason));
        this.foldedExpand = ((ImageView)findViewById(R.id.folded_expand));
        this.messageButton = ((CardViewBottomButton)findViewById(R.id.message_bb));
        this.messageButton.setDefaultText(context.getString(R.string.comment));
        this.shareButton = ((CardViewBottomButton)findViewById(R.id.share_bb));
        this.shareButton.setDefaultText("  ");
        this.upButton = ((CardViewBottomButton)findViewById(R.id.up_bb));
        this.upButton.setDefaultText("  ");
        this.reportLayout = ((LinearLayout)findViewById(R.id.report));
        this.reportIcon = ((ImageView)findViewById(R.id.report_icon));
        this.reportText = ((TextView)findViewById(R.id.report_text));
        this.orgLayout = findViewById(R.id.orgLayout);
        this.avatarMaskNormal = ((ImageView)findViewById(R.id.avatarMaskNormal));
        this.avatarMaskNoName = ((ImageView)findViewById(R.id.avatarMaskNoName));

        this.guidanceMode = 0;
        // 86dp converted with the application's display metrics rather than those of this view's
        // context.
        this.avatarSizePx = AppUtils.dipToPxWithMetrics(MainApplication.getInstance().getResources().getDisplayMetrics(), 86.0F);
        this.backgroundColor = ContextCompat.getColor(context, R.color.background);
        // Highlight and normal background colours both come from the same colour resource.
        this.highlightBackgroundColor = ContextCompat.getColor(context, R.color.background);
        this.imageMaxWidth = getResources().getDimensionPixelSize(R.dimen.secret_card_image_max_width);
        this.imageMaxHeight = getResources().getDimensionPixelSize(R.dimen.secret_card_image_max_height);
        this.imageMinWidth = getResources().getDimensionPixelSize(R.dimen.secret_card_image_min_width);
        this.imageMinHeight = getResources().getDimensionPixelSize(R.dimen.secret_card_image_min_height);
        // Folding threshold: bindSecret folds a card whose like count minus dislike count is at or
        // below this value.
        this.minVisibleScore = AppConfigManager.getInstance(MainApplication.getInstance()).getConfigModule().getMinSecretVisibleScore();
    }

    @Override
    protected View createContentView(Context context)
    {
        // Inflated with attachToRoot false, so the returned view is not yet part of this card; the
        // caller decides where it goes.
        return LayoutInflater.from(context).inflate(R.layout.secret_card_view, this, false);
    }

    /**
     * In this class listeners are registered only here, so a card that never gets this call
     * ignores every tap. upButton receives both a touch and a click listener, and onTouch decides
     * which of the two handles a given tap.
     */
    public void setOnSecretCardClickListener(OnSecretCardClickListener onSecretCardClickListener)
    {
        this.clickListener = onSecretCardClickListener;
        this.container.setOnClickListener(this);
        this.contentContainer.setOnClickListener(this);
        this.content.setOnClickListener(this);
        this.content.setOnLongClickListener(this);
        this.content.setOnLinkClickListener(this);
        this.foldedContainer.setOnClickListener(this);
        this.authorOrgInfo.setOnClickListener(this);
        this.destCircleInfo.setOnClickListener(this);
        this.destCircleImage.setOnClickListener(this);
        this.refreshLayout.setOnClickListener(this);
        this.upButton.setOnTouchListener(this);
        this.avatar.setOnClickListener(this);
        this.messageButton.setOnClickListener(this);
        this.upButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.reportLayout.setOnClickListener(this);
        this.followButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.bibiTipsLayout.setOnClickListener(this);
    }

    /**
     * Must run before any update or event method, since they all read this.secret. showFolded only
     * folds the card when the score is low enough, and checkChange is handed on to the like icons.
     */
    public void bindSecret(Secret secret, FeedType feedType, boolean showRefresh, boolean showFolded, boolean checkChange)
    {
        if (secret == null) {
            throw new UnsupportedOperationException("secret can not be null.");
        }
        this.secret = secret;
        this.feedType = feedType;
        this.folded = showFolded;
        // The refresh row's visibility comes only from the caller; refreshSecret reads it back so
        // a rebind keeps it.
        AppUtils.setVisibilityIfChanged(this.refreshLayout, showRefresh ? View.VISIBLE : View.GONE);

        this.normalTextColor = ContextCompat.getColor(context, R.color.secret_card_view_content_text_1);
        this.contentTextColor = ContextCompat.getColor(context, R.color.secret_card_view_content_text_1);
        this.defaultTextColor = this.normalTextColor;
        this.foldExpandIcon = R.drawable.ic_fold_expand_1;

        // First pass for the distance row: it is shown only in my-secret mode or in the my-secret
        // bibi feed. The block below may override this.
        if((getCardViewIn() != CardViewInMode.IN_MY_SECRET)&&(feedType!=FeedType.MY_SECRET_BIBI)){
            this.distance.setVisibility(View.GONE);
        }else{
            this.distance.setVisibility(View.VISIBLE);
        }

        // An explicit distance always wins. Without one, nearby and same-city feeds show the
        // source text outside detail mode (a NEARBY list card with a non-empty source shows that
        // source), my-secret feeds show the formatted creation time, and other feeds hide the row.
        // When a nearby card has an empty source, or a my-secret card has no creation time, the
        // first pass result stands.
        if (this.secret.getDistance() == null){
            if ((feedType == FeedType.NEARBY) || (feedType == FeedType.SAME_CITY)) {
                if ((this.getCardViewIn() != CardViewInMode.IN_DETAIL) && (!TextUtils.isEmpty(this.secret.getSource()))) {
                    AppUtils.setVisibilityIfChanged(this.distance, View.VISIBLE);
                    this.distance.setText(this.secret.getSource());
                }
            } else if ((feedType == FeedType.MY_SECRET) || (feedType == FeedType.MY_SECRET_BIBI)) {
                if (this.secret.getCreationTime() != null) {
                    AppUtils.setVisibilityIfChanged(this.distance, View.VISIBLE);
                    this.distance.setText(AppUtils.formatChatTime(this.secret.getCreationTime()));
                }
            } else {
                AppUtils.setVisibilityIfChanged(this.distance, View.GONE);
            }
        }else{
            AppUtils.setVisibilityIfChanged(this.distance, View.VISIBLE);
            this.distance.setText(this.secret.getDistance());
        }

        this.linkTextColor = ContextCompat.getColor(context, R.color.secret_card_view_linkify_text_1);

        // Guidance overlays are hidden on every bind because the card may now show a different
        // secret; showGuidance brings them back on request.
        if (this.likeGuidanceView != null) {
            AppUtils.setVisibilityIfChanged(this.likeGuidanceView, View.GONE);
        }
        if (this.circleGuidanceView != null) {
            AppUtils.setVisibilityIfChanged(this.circleGuidanceView, View.GONE);
        }
        if (this.surveyGuidanceView != null) {
            AppUtils.setVisibilityIfChanged(this.surveyGuidanceView, View.GONE);
        }

        // Example: 3 likes and 10 dislikes give a score of -7; with a minVisibleScore of -5 and
        // showFolded true, the card folds.
        long score = this.secret.getLikedCount() - this.secret.getDislikedCount();

        // A folded card skips all other binding, so author, content, images and counts keep
        // whatever the previous bind left in the now hidden container.
        if (showFolded && (score <= this.minVisibleScore)) {
            AppUtils.setVisibilityIfChanged(this.container, View.GONE);
            AppUtils.setVisibilityIfChanged(this.foldedContainer, View.VISIBLE);
            this.foldedReason.setTextColor(this.contentTextColor);
            this.foldedReason.setText("秘密因踩过多被折叠");
            this.foldedExpand.setImageResource(this.foldExpandIcon);
        } else {
            AppUtils.setVisibilityIfChanged(this.container, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(this.foldedContainer, View.GONE);


            // bindAuthor and updateContent run before the survey or image branch, and
            // updateBibiTags runs last so its choices for the report row and the bottom operations
            // take precedence.
            bindAuthor(this.secret);
            updateContent();

            this.survey = this.secret.getSurvey();
            // addLayout holds either the survey area or the image box. It is hidden here and shown
            // again by whichever of the two gets added.
            this.addLayout.setVisibility(View.GONE);

            // Survey secrets turn upButton into a vote counter; all other secrets get like and
            // dislike state on it instead.
            if (this.survey != null) {
                this.addSurveyArea(this.survey);
                updateVoteButton();
            } else {
                // Resetting imagesLoaded lets updateImages add a fresh image box for this secret,
                // and clearing surveyArea stops showGuidance and onClick from using a survey left
                // over from an earlier bind.
                this.imagesLoaded = false;
                this.surveyArea = null;
                updateImages();
                updateLikeButtons(checkChange);
            }

            updateFollowButton();
            updateCounts();

            // The delete button appears only on the author's own secret in my-secret mode.
            if( this.secret.isAuthor() && getCardViewIn() == CardViewInMode.IN_MY_SECRET ) {
                this.deleteButton.setVisibility(View.VISIBLE);
            }else{
                this.deleteButton.setVisibility(View.GONE);
            }

            // These writes run in sequence, so the author check below overrides the config result:
            // the author gets an invisible slot, everyone else a visible row.
            if (AppConfigManager.getInstance(getContext()).getConfigModule().isReportButtonOutDisplayEnabled()) {
                this.reportLayout.setVisibility(View.VISIBLE);
            }
            if (this.secret.isAuthor()) {
                this.reportLayout.setVisibility(View.INVISIBLE);
            } else {
                this.reportLayout.setVisibility(View.VISIBLE);
            }

            updateBibiTags();
        }
    }
    /**
     * The first branch covers a secret tied to a bibi but shown outside any bibi feed: it gets a
     * tappable bibi title row and no rank badges. The else branch covers bibi feeds and secrets
     * without a bibi; there, list cards may show a quality or rank badge.
     */
    private void updateBibiTags(){
        Bibi bibi = this.secret.getBibi();
        if(bibi != null && feedType != FeedType.BIBI && feedType != FeedType.BIBI_DETAIL_HOT && feedType != FeedType.BIBI_DETAIL_TIME && feedType != FeedType.BIBI_DETAIL_KINGS && feedType != FeedType.BIBI_DETAIL_HIGH && feedType != FeedType.MY_SECRET_BIBI && feedType != FeedType.OTHER_SECRET_BIBI){
            if(bibi != null && !TextUtils.isEmpty(bibi.getTitle())){
                this.bibiTipsLayout.setVisibility(View.VISIBLE);
                this.bibiText.setText(bibi.getTitle());
            }else{
                this.bibiTipsLayout.setVisibility(View.GONE);
            }
            this.jingpinIcon.setVisibility(View.GONE);
            this.voteNumImage.setVisibility(View.GONE);
        }else{

            this.jingpinIcon.setVisibility(View.VISIBLE);
            // Badges are drawn only in list mode; detail and my-secret modes hide both badge
            // views.
            String bibiFintStarType = this.secret.getBibiFineStarType();
            if(this.getCardViewIn() == CardViewInMode.IN_LIST)
            {
                // Cases: FINE shows the quality icon. BIBI_KING shows the first-place image,
                // except in the kings feed, where the image view is shown with whatever it already
                // holds, and in the plain bibi feed, where it is hidden again. The second and
                // third ranks set the image view's background rather than its image source. Any
                // other value hides both views.
                if("FINE".equals(bibiFintStarType)){
                    this.jingpinIcon.setImageResource(R.drawable.ico_huati_jingpin);
                    this.voteNumImage.setVisibility(View.GONE);
                }else if("BIBI_KING".equals(bibiFintStarType)){    //冠军
                    if(feedType == FeedType.BIBI_DETAIL_KINGS) {
                        this.jingpinIcon.setVisibility(View.GONE);
                        this.voteNumImage.setVisibility(View.VISIBLE);
                    } else {
                        this.jingpinIcon.setVisibility(View.GONE);
                        this.voteNumImage.setImageResource(R.drawable.wode_diyi);
                        this.voteNumImage.setVisibility(View.VISIBLE);
                    }
                    if(feedType == FeedType.BIBI) {
                        this.voteNumImage.setVisibility(View.GONE);
                    }
                }else if("BIBI_KING_SECOND".equals(bibiFintStarType)){
                    this.jingpinIcon.setVisibility(View.GONE);
                    this.voteNumImage.setVisibility(View.VISIBLE);
                    this.voteNumImage.setBackgroundResource(R.drawable.mimi_dier);
                }else if("BIBI_KING_THIRD".equals(bibiFintStarType)) {
                    this.jingpinIcon.setVisibility(View.GONE);
                    this.voteNumImage.setVisibility(View.VISIBLE);
                    this.voteNumImage.setBackgroundResource(R.drawable.mimi_disan);

                } else{
                    this.jingpinIcon.setVisibility(View.GONE);
                    this.voteNumImage.setVisibility(View.GONE);
                }
            }else{
                this.jingpinIcon.setVisibility(View.GONE);
                this.voteNumImage.setVisibility(View.GONE);
            }



            // Inside bibi feeds the title row is hidden, except in the two secret-bibi feeds,
            // where a non-empty bibi title brings it back.
            this.bibiTipsLayout.setVisibility(View.GONE);
            if(feedType == FeedType.MY_SECRET_BIBI || feedType == FeedType.OTHER_SECRET_BIBI){
                if(bibi != null && !TextUtils.isEmpty(bibi.getTitle())){
                    this.bibiTipsLayout.setVisibility(View.VISIBLE);
                    this.bibiText.setText(bibi.getTitle());
                }else{
                    this.bibiTipsLayout.setVisibility(View.GONE);
                }

            }
        }

        // Stance masks appear only in the hot, time and kings bibi detail feeds; every other feed
        // hides both masks.
        if(feedType==FeedType.BIBI_DETAIL_HOT||feedType==FeedType.BIBI_DETAIL_TIME||feedType==FeedType.BIBI_DETAIL_KINGS){
            updateAvatarMask();
        }else{
            this.avatarMaskNoName.setVisibility(View.GONE);
            this.avatarMaskNormal.setVisibility(View.GONE);
        }

        // A bibi list card hides its action row and leaves only an invisible report slot. Every
        // other card shows both, which overrides the report row choices made earlier in
        // bindSecret.
        if(feedType == FeedType.BIBI && this.getCardViewIn() == CardViewInMode.IN_LIST){
            this.reportLayout.setVisibility(View.INVISIBLE);
            this.bottomOperations.setVisibility(View.GONE);
        }else{
            this.reportLayout.setVisibility(View.VISIBLE);
            this.bottomOperations.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks an avatar overlay from the vote stance and the author's anonymity. The layout
     * background is reset first so a reused card loses an earlier coloured corner. Example: stance
     * PRO with an anonymous author shows the red no-name mask, and any non-empty stance other than
     * PRO takes the blue branch. A null author or an empty stance hides both masks.
     */
    private void updateAvatarMask() {
        ScopedUser author = this.secret.getAuthorScopedUser();
        String stance = this.secret.getVoteStance();

        this.avatarLayout.setBackgroundResource(0);
        if (author == null) {
            this.avatarMaskNoName.setVisibility(View.GONE);
            this.avatarMaskNormal.setVisibility(View.GONE);
        } else if (stance==null || stance.isEmpty()) {
            this.avatarMaskNoName.setVisibility(View.GONE);
            this.avatarMaskNormal.setVisibility(View.GONE);
        } else {
            if(this.secret.getVoteStance().equals("PRO")){
                if(author.isAnonymous()){
                    this.avatarMaskNoName.setVisibility(View.VISIBLE);
                    this.avatarMaskNormal.setVisibility(View.GONE);
                    this.avatarMaskNoName.setImageResource(R.drawable.ico_ningming_hongfang);
                    // bindAuthor hides avatarLayout for anonymous authors, so it is made visible
                    // again here to show the mask.
                    AppUtils.setVisibilityIfChanged(this.avatarLayout, View.VISIBLE);
                }else{
                    this.avatarMaskNoName.setVisibility(View.GONE);
                    this.avatarMaskNormal.setVisibility(View.VISIBLE);
                    this.avatarMaskNormal.setImageResource(R.drawable.ico_shiming_hongfang);
                    this.avatarLayout.setBackgroundResource(R.drawable.bibi_avater_red_corner);
                }
            } else {
                if(author.isAnonymous()){
                    this.avatarMaskNoName.setVisibility(View.VISIBLE);
                    this.avatarMaskNormal.setVisibility(View.GONE);
                    this.avatarMaskNoName.setImageResource(R.drawable.king_niming_langfang);
                    AppUtils.setVisibilityIfChanged(this.avatarLayout, View.VISIBLE);
                }else{
                    this.avatarMaskNoName.setVisibility(View.GONE);
                    this.avatarMaskNormal.setVisibility(View.VISIBLE);
                    this.avatarMaskNormal.setImageResource(R.drawable.king_shiming_lanfang);
                    avatar.setBackgroundResource(R.drawable.bibi_avater_blue_corner);
                    this.avatarLayout.setBackgroundResource(R.drawable.bibi_avater_blue_corner);
                }
            }
        }

    }


    /**
     * Replaces anything in addLayout with a new survey area built for the current mode; nothing
     * happens before a secret is bound. The area is kept so sharing and survey guidance can read
     * its bitmap and seek bar.
     */
    public void addSurveyArea(SecretSurvey secretSurvey)
    {
        if (this.secret != null) {
            this.addLayout.removeAllViews();
            this.addLayout.setVisibility(View.VISIBLE);

            this.surveyArea = new SecretSurveyArea(this.context, secretSurvey, getCardViewIn());
            this.addLayout.addView(this.surveyArea);
        }
    }

    /**
     * Rebinds with the refresh row and fold flag as they currently stand and with checkChange
     * false. It is called after a like, dislike or follow so counts and icons reflect the updated
     * secret. A null secret is ignored.
     */
    public void refreshSecret(Secret secret, FeedType feedType)
    {
        if (secret != null) {
            bindSecret(secret, feedType, this.refreshLayout.getVisibility() == View.VISIBLE, this.folded, false);
        }
    }

    /**
     * A status cached by FollowHandler for the author replaces the secret's own, but only when the
     * secret already carries a status, so a secret without one stays hidden. ENABLE gets the
     * follow style, DISABLE the followed style, and anything else hides the button.
     */
    protected void updateFollowButton(){
        if(this.secret.getAuthorScopedUser() != null && this.secret.getAuthorScopedUser().getUserId() != null && this.secret.getMobileFollowButtonStatus() != null){
            ButtonStatusEnum status = FollowHandler.getButtonStatus(this.secret.getAuthorScopedUser().getUserId());
            if(status != null){
                this.secret.setMobileFollowButtonStatus(status);
            }
        }
        if (ButtonStatusEnum.ENABLE == this.secret.getMobileFollowButtonStatus()) {
            AppUtils.setVisibilityIfChanged(this.followButton, View.VISIBLE);
            this.followButton.setBackgroundResource(R.drawable.follow_corner);
            this.followButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            this.followButton.setText(context.getString(R.string.follow));
        } else if (ButtonStatusEnum.DISABLE == this.secret.getMobileFollowButtonStatus()) {
            AppUtils.setVisibilityIfChanged(this.followButton, View.VISIBLE);
            this.followButton.setBackgroundResource(R.drawable.unfollow_corner);
            this.followButton.setTextColor(ContextCompat.getColor(context, R.color.distance_color));
            this.followButton.setText(context.getString(R.string.followed));
        } else {
            AppUtils.setVisibilityIfChanged(this.followButton, View.GONE);
        }

        // In list mode the other-user and secret-bibi feeds hide the button whatever its status.
        if(this.getCardViewIn() == CardViewInMode.IN_LIST && (feedType == FeedType.OTHER_SECRET || feedType == FeedType.MY_SECRET_BIBI || feedType == FeedType.OTHER_SECRET_BIBI)) {
            AppUtils.setVisibilityIfChanged(this.followButton, View.GONE);
        }
    }

    /**
     * Sets the text and decides whether the expand hint shows. In detail mode the report row is
     * hidden and the text is not capped; in the other modes it is capped at eight lines. The
     * visibility checks are posted because the line count is only known after layout.
     */
    protected void updateContent()
    {
        this.reportIcon.setImageResource(R.drawable.ico_list_jubao);
        if (this.getCardViewIn() == CardViewInMode.IN_DETAIL) {
            this.reportLayout.setVisibility(View.GONE);

            if (this.secret.getContent() != null) {
                this.content.setContent(this.secret.getContent().trim(), this.linkTextColor, 7);
                this.content.post(new Runnable()
                {
                    public void run()
                    {
                        AppUtils.setVisibilityIfChanged(SecretCardView.this.content, TextUtils.isEmpty(SecretCardView.this.secret.getContent()) ? View.GONE : View.VISIBLE);
                    }
                });
                this.allContentTips.setVisibility(View.GONE);
            }
        } else {
            this.reportLayout.setVisibility(View.VISIBLE);
            // Example: text that lays out as 10 lines is clipped to 8, and the posted check sees
            // more than 8 lines and shows allContentTips; text of 8 lines or fewer hides it.
            this.content.setMaxLines(8);

            this.content.setContent(this.secret.getContent() == null ? "" : this.secret.getContent().trim(), this.linkTextColor, 7);

            this.content.post(new Runnable()
            {
                public void run()
                {

                    AppUtils.setVisibilityIfChanged(SecretCardView.this.content, TextUtils.isEmpty(SecretCardView.this.secret.getContent()) ? View.GONE : View.VISIBLE);

                    AppUtils.setVisibilityIfChanged(SecretCardView.this.allContentTips, SecretCardView.this.content.getLineCount() <= 8 ? View.GONE : View.VISIBLE);
                }
            });
            this.allContentTips.setTextColor(this.linkTextColor);
        }
    }

    /**
     * Read when a single image is shown and passed to addImageCard; the owner sets it before
     * binding.
     */
    public boolean isLargeImage() {
        return largeImage;
    }

    public void setLargeImage(boolean largeImage) {
        this.largeImage = largeImage;
    }

    private boolean largeImage=false;
    /**
     * Container width cached after the first layout; 0 means it has not been measured yet.
     */
    private int measuredWidth = 0;
    /**
     * On the first bind measuredWidth is 0, so the image box is added from a posted runnable once
     * the container has a width; later binds reuse the cached width and add the box at once.
     * imagesLoaded keeps a runnable from adding a second box when one was already added since the
     * last reset.
     */
    protected void updateImages()
    {
        this.addLayout.removeAllViews();
        this.addLayout.setVisibility(View.VISIBLE);
        if(measuredWidth == 0){
            this.container.post(new Runnable()
            {
                public void run()
                {
                    measuredWidth = SecretCardView.this.container.getMeasuredWidth();
                    if(imagesLoaded == false){
                        addImageBox(measuredWidth);
                    }
                }
            });
        }else{
            if(imagesLoaded == false){
                addImageBox(measuredWidth);
            }
        }
    }
    /**
     * Reset by bindSecret for non-survey secrets and set by addImageBox; package-visible.
     */
    boolean imagesLoaded = false;
    /**
     * Cases: no thumbnail list, an empty list or a single entry all show one card built from the
     * main thumbnail and image, honouring largeImage. Two or more thumbnails go to setImages
     * together with the full image list and 3 as its last argument.
     */
    private void addImageBox(int measuredWidth){
        imagesLoaded = true;
        final ImageBox imageBox = new ImageBox(this.context, measuredWidth);

        if ((this.secret.getMobileThumbnails() == null) || (this.secret.getMobileThumbnails().size() == 0) ) {
            imageBox.addImageCard(this.secret.getThumbnail(), this.secret.getImage(),isLargeImage());
            this.addLayout.addView(imageBox);
        } else {
            if(this.secret.getMobileThumbnails().size()==1){
                imageBox.addImageCard(this.secret.getThumbnail(), this.secret.getImage(),isLargeImage());
                this.addLayout.addView(imageBox);
            }else {
                imageBox.setImages(this.secret.getMobileThumbnails(), this.secret.getImages(), 3);
                this.addLayout.addView(imageBox);
            }
        }
    }

    /**
     * Only the comment and share counts are set here; the up button's number comes from
     * updateLikeButtons or updateVoteButton.
     */
    protected void updateCounts()
    {
        long commentCount = this.secret.getCommentCount();
        this.messageButton.setCount(commentCount);
        this.shareButton.setCount(this.secret.getShareCounts());

        this.shareButton.setIcon(R.drawable.ico_list_zhuanfa);
        this.shareButton.setCountColor(ContextCompat.getColor(this.context, R.color.card_view_message_color));

        this.messageButton.setIcon(R.drawable.ico_list_xiaoxi);
        this.messageButton.setCountColor(ContextCompat.getColor(this.context, R.color.card_view_message_color));

    }

    /**
     * upButton shows the net score, not the like count. Example: 4 likes and 4 dislikes give a
     * score of 0 with likes present, so setZero is used; 0 likes and 0 dislikes also score 0 but
     * go through setCount(0); 5 likes and 2 dislikes show 3.
     */
    protected void updateLikeButtons(boolean checkChanged)
    {
        long likeCount = this.secret.getLikedCount();
        long dislikeCount = this.secret.getDislikedCount();

        long score = likeCount - dislikeCount;

        boolean zeroLike = (score == 0L) && (likeCount != 0L);

        // Anonymous authors get the icon with blank text, while named authors get the text label
        // without the icon.
        if(secret.getAuthorScopedUser() != null && this.secret.getAuthorScopedUser().isAnonymous()){
            this.upButton.setIconVisible(true);
            this.upButton.setDefaultText("  ");
        }else{
            this.upButton.setIconVisible(false);
            this.upButton.setDefaultText("赞");
        }

        if (zeroLike)
        {
            this.upButton.setZero();
        }
        else
        {
            this.upButton.setCount(score);
        }
        // The dislike check runs after the like check, so when the current user has disliked, its
        // highlight colour replaces the like colour set just before.
        if (this.secret.isLikedByCurUser())
        {
            this.upButton.setIcon(R.drawable.ico_list_zan, checkChanged);
            this.upButton.setCountColor(ContextCompat.getColor(this.context, R.color.carud_view_dianzan_color));
        }
        else
        {
            this.upButton.setIcon(R.drawable.ico_list_weizan, checkChanged);
            this.upButton.setCountColor(ContextCompat.getColor(this.context, R.color.card_view_message_color));
        }
        if(this.secret.isDislikedByCurUser()){
            this.upButton.setImageView2(R.drawable.ico_list_cai, checkChanged);
            this.upButton.setCountColor(ContextCompat.getColor(this.context, R.color.carud_view_dianzan_color));
        }else{
            this.upButton.setImageView2(R.drawable.ico_list_weicai, checkChanged);
        }
    }

    /**
     * For survey secrets: zero votes shows the vote label, otherwise the vote total, and the icon
     * reflects whether the current user has voted. It needs the survey field set by bindSecret.
     */
    private void updateVoteButton(){

        long voteCount = this.survey.getVoteSum();

        this.upButton.setIconVisible(false);

        if(voteCount == 0L)
            this.upButton.setDefaultText("投票");
        else
            this.upButton.setCount(voteCount);

        if(this.survey.isSurveyed()){
            this.upButton.setIcon(R.drawable.ico_wudi_toupiao);
        }else{
            this.upButton.setIcon(R.drawable.ico_wudi_meitoupiao);
        }
        this.upButton.setCountColor(ContextCompat.getColor(this.context, R.color.card_view_message_color));
    }

    public void clearHighlight()
    {
        this.highlighted = false;
    }

    public void setHighlight()
    {
        this.highlighted = true;
    }

    /**
     * Dispatches on the id of the tapped view. Branches are checked in order and the first match
     * wins; each one forwards to the listener, and some also report an analytics event for the
     * current feed type.
     */
    @Override
    public void onClick(View view)
    {
        if (this.clickListener == null) {
            logger.warn("Unable to respond click event. onSecretCardClickListener == null");
        } else if (view.getId() == this.upButton.getId()) {
            if (this.secret.getSurvey() != null) {
                this.clickListener.onCardClick(this.secret, this.feedType);
            }
            if (this.feedType != null) {
                if (this.feedType == FeedType.ALL) {
                    EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_zan);
                }
            }

        } else if (view.getId() == this.avatar.getId()) {
            this.clickListener.openUserCenter(this.secret, this.loginUser);
        } else if (view.getId() == this.shareButton.getId()) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            EventBus eventBus = ((BaseMimiActivity)getContext()).getEventBus();

            // A survey with zero votes is not shared; a dialog explains why instead. Otherwise
            // only a detail card whose survey the user has voted in shares the survey area's
            // bitmap, and every other share passes a null bitmap.
            if ((this.survey != null) && (this.survey.getVoteSum() == 0L)) {
                TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this.context, displayMetrics, eventBus);
                builder.setNegativeButton(R.string.ok, null);
                builder.setMessage("票数为0，你的朋友无法查看投票结果哦，请先投上一票吧~").show();
            } else {
                Bitmap bitmap = null;

                if ((getCardViewIn() == CardViewInMode.IN_DETAIL) && (this.survey != null) && (this.survey.isSurveyed())) {
                    // surveyArea is set here because bindSecret calls addSurveyArea whenever the
                    // secret has a survey.
                    bitmap = this.surveyArea.getCardBitmap();
                }

                AppUtils.shareSecret((Activity)getContext(), displayMetrics, eventBus, bitmap, this.secret, false);
                if (this.feedType != null) {
                    if (this.feedType == FeedType.ALL) {
                        EventReporter.reportV2Event(EventReporter.V2Event._MimiFenXiangShuLiang);
                    } else if (this.feedType == FeedType.CIRCLE) {
                        EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_MiMiFenXiang);
                    }
                }
            }
        } else if (view.getId() == this.messageButton.getId()) {
            this.clickListener.onCardClick(this.secret, this.feedType);
        } else if (view.getId() == this.refreshLayout.getId()) {
            this.clickListener.onRefresh();
        } else if (view.getId() == this.container.getId()) {
            this.clickListener.onCardClick(this.secret, this.feedType);
        } else if (view.getId() == this.contentContainer.getId()) {
            this.clickListener.onCardClick(this.secret, this.feedType);
        } else if (view.getId() == this.content.getId()) {
            this.clickListener.onCardClick(this.secret, this.feedType);
        } else if (view.getId() == this.authorOrgInfo.getId())
        {
            // Cases: org and circle with the same name open the card; different names open the org
            // taken from the tag, which bindAuthor set to the author org; no org opens the card
            // whether or not there is a circle; an org with no circle opens that org.
            if((this.secret.getAuthorOrg()!= null)&&(this.secret.getCircle()!= null)&&(this.secret.getAuthorOrg().getName().equals(this.secret.getCircle().getName()))){
                this.clickListener.onCardClick(this.secret, this.feedType);
            }
            else if((this.secret.getAuthorOrg()!= null)&&(this.secret.getCircle()!= null)&&(!this.secret.getAuthorOrg().getName().equals(this.secret.getCircle().getName()))){
                Circle circle = (Circle)this.authorOrgInfo.getTag();
                this.clickListener.openCircleFeeds(circle);
            }
            else if((this.secret.getAuthorOrg()== null)&&(this.secret.getCircle()== null)){
                this.clickListener.onCardClick(this.secret, this.feedType);
            }
            else if((this.secret.getAuthorOrg()== null)&&(this.secret.getCircle()!= null)){
                this.clickListener.onCardClick(this.secret, this.feedType);
            }
            else if((this.secret.getAuthorOrg()!= null)&&(this.secret.getCircle()== null)){
                Circle circle = (Circle)this.authorOrgInfo.getTag();
                this.clickListener.openCircleFeeds(circle);
            }
            if (this.feedType != null) {
                if (this.feedType == FeedType.ALL) {
                    EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_DianJiYongHuZuZhiQuanZi);
                } else if (this.feedType == FeedType.MOVING) {
                    EventReporter.reportV2Event(EventReporter.V2Event._DongTai_DianJiYongHuZiZhiQuanZi);
                }
            }

        } else if (view.getId() == this.destCircleInfo.getId()) {
            // In circle, friend, outsider and the hot feeds a tap opens the card. Elsewhere an
            // existing circle opens its feed; without a circle a non-friend secret opens the card,
            // and a friend secret calls openCircleFeeds with null, which opens the friend feed.
            if ((this.feedType == FeedType.CIRCLE) || (this.feedType == FeedType.FRIEND) || (this.feedType == FeedType.OUTSIDER)
                    || (this.feedType == FeedType.FRIEND_HOTEST ) || (this.feedType == FeedType.CIRCLE_HOTEST )|| (this.feedType == FeedType.ORGANIZATION_HOTEST )|| (this.feedType == FeedType.CROWD_HOTEST)) {
                this.clickListener.onCardClick(this.secret, this.feedType);
            } else {
                if(this.secret.getCircle() != null){
                    this.clickListener.openCircleFeeds(this.secret.getCircle());
                }else if(!this.secret.isFromFriend()) {
                    this.clickListener.onCardClick(this.secret, this.feedType);
                } else {
                    this.clickListener.openCircleFeeds(this.secret.getCircle());
                }
            }
            if (this.feedType != null) {
                if (this.feedType == FeedType.ALL) {
                    EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_DianJiMiMiDeQuanZi);
                } else if (this.feedType == FeedType.MOVING) {
                    EventReporter.reportV2Event(EventReporter.V2Event._DongTai_DianjiMiMiDeQuanZi);
                }
            }

        } else if (view.getId() == this.foldedContainer.getId()) {
            // A tap on the folded placeholder goes to onTagClick with the secret id; the base
            // listener does nothing with it.
            this.clickListener.onTagClick(this.secret.getId());
        } else if (view.getId() == this.reportLayout.getId()) {
            this.clickListener.openReport(this.secret);
        } else if (view.getId() == this.followButton.getId()) {
            if (this.feedType != null) {
                if (this.feedType == FeedType.ALL) {
                    EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_GuanZhuRen);
                } else if (this.feedType == FeedType.CIRCLE) {
                    EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_GuanZhuRen);
                }
            }
            // The secret is captured because the card may be rebound to another secret before the
            // callback runs. The captured secret's status is updated either way, but the card is
            // refreshed only if it still shows that same object.
            final Secret followSecret = this.secret;
            this.clickListener.toggleFollow(this.secret, new FollowHandler.FollowCallback() {
                @Override
                public void onFollowChanged(boolean success, ButtonStatusEnum newStatus, String msg) {
                    if(success){
                        followSecret.setMobileFollowButtonStatus(newStatus);
                        if (secret == followSecret) {
                            refreshSecret(secret,feedType);
                        }
                        ToastHelper.showToast(context,msg, Toast.LENGTH_LONG);
                    }else{
                        ToastHelper.showToast(context,msg, Toast.LENGTH_LONG);
                    }
                }
            });
        } else if (view.getId() == this.deleteButton.getId()) {
            // onDelete is an empty hook in the base listener.
            this.clickListener.onDelete(this.secret);
        }else if(view.getId() == this.bibiTipsLayout.getId()){
            // The bibi row is shown only when the secret has a bibi with a title, so getBibi() is
            // set when this row is tapped.
            this.clickListener.openBibiDetail(this.secret.getBibi().getId());
        } else {
            logger.warn("Unsupported click event.");
        }
    }

    /**
     * Handles like and dislike on upButton for non-survey secrets. Returning true consumes every
     * touch on it, so its click listener never fires for these secrets; survey secrets return
     * false and fall through to onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        boolean consumed = false;
        if (this.clickListener == null) {
            logger.warn("Unable to respond touch event. onSecretCardClickListener == null");
        } else if ((view == this.upButton) && (!this.secret.isSurvey())) {
            // A like or dislike fires once per release, not on press or move.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                int x = (int)motionEvent.getX();
                int y = (int)motionEvent.getY();
                int right = view.getWidth();
                int bottom = view.getHeight();
                // Example: a 200 by 80 px button gives the rect 0,0 to 100,80, so a release at x
                // 60 likes and one at x 150 dislikes, provided the second icon is shown. A release
                // in the right half while that icon is hidden does nothing.
                Rect rect = new Rect(0, 0, right / 2, bottom);
                if (rect.contains(x, y)) {
                    this.clickListener.likeSecret(this.secret);
                    if (this.feedType != null) {
                        if (this.feedType == FeedType.ALL) {
                            EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_zan);
                        } else if (this.feedType == FeedType.MOVING) {
                            EventReporter.reportV2Event(EventReporter.V2Event._DongTaiZan);
                        } else if (this.feedType == FeedType.CIRCLE) {
                            EventReporter.reportV2Event(EventReporter.V2Event._Quanzi_Zan);
                        }
                    }
                    // The result of likeSecret is not checked; the card is rebound right away from
                    // the same secret object, and only then does the icon animation start.
                    refreshSecret(this.secret,feedType);
                    this.upButton.iconView.startAnimation(AnimationUtils.loadAnimation(this.upButton.getContext(), R.anim.like_img_scale_set));
                } else if(this.upButton.iconView2.isShown()){
                    this.clickListener.dislikeSecret(this.secret);
                    if (this.feedType != null) {
                        if (this.feedType == FeedType.ALL) {
                            EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_Cai);
                        } else if (this.feedType == FeedType.MOVING) {
                            EventReporter.reportV2Event(EventReporter.V2Event._DongTaiCai);
                        } else if (this.feedType == FeedType.CIRCLE) {
                            EventReporter.reportV2Event(EventReporter.V2Event._Quanzi_Cai);
                        }
                    }
                    refreshSecret(this.secret,feedType);
                    this.upButton.iconView2.startAnimation(AnimationUtils.loadAnimation(this.upButton.getContext(), R.anim.like_img_scale_set));
                }
            }
            consumed = true;
        }
        return consumed;
    }

    /**
     * The marker tag under the linkify_text_long_click key is set on every long press, even with
     * no listener attached. Only the content view opens the copy dialog and consumes the event.
     */
    @Override
    public boolean onLongClick(View view)
    {
        boolean consumed = false;
        view.setTag(R.id.linkify_text_long_click, new Object());
        if (this.clickListener == null) {
            logger.warn("Unable to respond long press event. onSecretCardClickListener == null");
        } else if (view == this.content) {
            this.clickListener.showCopyDialog(this.secret);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Linked text opens the subject list; empty text or a missing listener does nothing.
     */
    @Override
    public void onLinkClick(String content)
    {
        if ((this.clickListener != null) && (!TextUtils.isEmpty(content))){
            this.clickListener.openSubjectList(content);
        }
    }

    /**
     * Shows one of three overlays: 0 is the circle hint by the org label, 1 the like hint by
     * upButton, 2 the survey hint at the seek bar thumb. Each overlay is inflated once into the
     * card's content view and kept in its field, with a GuidanceHolder in its tag. Mode 2 does
     * nothing when the card has no survey area, and other values do nothing.
     */
    public void showGuidance(int guidanceMode)
    {
        // No guidance is shown over a folded card.
        if (this.foldedContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (guidanceMode) {
            case 0:
                if (this.circleGuidanceView == null) {
                    this.circleGuidanceView = LayoutInflater.from(getContext()).inflate(R.layout.secret_card_circle_guidance_view, (ViewGroup)this.contentView, false);
                    this.circleGuidanceView.setTag(new GuidanceHolder(this.circleGuidanceView));
                    ((ViewGroup)this.contentView).addView(this.circleGuidanceView);
                }
                // Screen x of the org label plus its left padding lines the indicator up with the
                // label's text; the 5dp becomes the indicator icon's top margin.
                int marginLeft = AppUtils.getScreenLocation(this.authorOrgInfo).x + this.authorOrgInfo.getPaddingLeft();

                int maginTopOrBottom = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 5.0F);

                showGuidanceView(this.circleGuidanceView, getSourceGuidanceContentView(), R.string.guidance_circle, guidanceMode, marginLeft, maginTopOrBottom, 0);
                break;
            case 1:
                if (this.likeGuidanceView == null) {
                    this.likeGuidanceView = LayoutInflater.from(getContext()).inflate(R.layout.secret_card_like_guidance_view, (ViewGroup)this.contentView, false);
                    this.likeGuidanceView.setTag(new GuidanceHolder(this.likeGuidanceView));
                    ((ViewGroup)this.contentView).addView(this.likeGuidanceView);
                }
                // Aligns with upButton's text start; the negative 10dp is passed as the indicator
                // icon's bottom margin.
                marginLeft = AppUtils.getScreenLocation(this.upButton).x + this.upButton.getPaddingLeft();

                maginTopOrBottom = -AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 10.0F);

                showGuidanceView(this.likeGuidanceView, getLikeResultGuidanceContentView(), R.string.guidance_like, guidanceMode, marginLeft, 0, maginTopOrBottom);
                break;
            case 2:
                if (this.surveyArea == null) {
                    break;
                }
                if (this.surveyGuidanceView == null) {
                    this.surveyGuidanceView = LayoutInflater.from(getContext()).inflate(R.layout.secret_card_circle_guidance_view, (ViewGroup)this.contentView, false);
                    this.surveyGuidanceView.setTag(new GuidanceHolder(this.surveyGuidanceView));
                    if (this.contentView != null) {
                        ((ViewGroup)this.contentView).addView(this.surveyGuidanceView);
                    }
                }

                // Centres a 70dp indicator on the thumb. Example: thumb at screen x 300 with width
                // 40 px at density 2 gives a centre of 320, minus 70 px (half of 140) for a left
                // margin of 250.
                marginLeft = AppUtils.getScreenLocation(this.surveyArea.getSeekBar().thumbView).x + this.surveyArea.getSeekBar().thumbView.getWidth() / 2 - AppUtils.dipToPx(70.0F) / 2;

                maginTopOrBottom = -AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 10.0F);

                // Example: thumb at screen y 900 and card at y 600 give a 300 px top margin, which
                // places the vote image level with the thumb inside the card.
                int verticalOffset = AppUtils.getScreenLocation(this.surveyArea.getSeekBar().thumbView).y;

                View contentView = getGuidanceContentView();
                ((FrameLayout.LayoutParams)contentView.getLayoutParams()).topMargin = (verticalOffset - AppUtils.getScreenLocation(this).y);

                showGuidanceView(this.surveyGuidanceView, contentView, R.string.guidance_survey, guidanceMode, marginLeft, 0, maginTopOrBottom);
        }
    }

    /**
     * Does nothing if the overlay is already visible, so repeated calls neither rebind it nor
     * replay the fade. Otherwise it binds text, content and margins, fades the overlay in, stores
     * the mode in the container tag, and makes a tap on the container fade it out through the
     * listener.
     */
    private void showGuidanceView(View contentView, View guidanceContentView, int guidanceInfoResourceId, int guidanceMode, int indicatorMarginLeft, int indicatorMarginTop, int indicatorMarginBottom)
    {
        if (contentView.getVisibility() != View.VISIBLE) {
            if (this.fadeInAnimation == null) {
                this.fadeInAnimation = AnimationUtils.loadAnimation(MainApplication.getInstance(), R.anim.fade_in);
            }
            GuidanceHolder guidanceHolder = (GuidanceHolder)contentView.getTag();
            guidanceHolder.bindGuidance(guidanceInfoResourceId, guidanceContentView, indicatorMarginLeft, indicatorMarginTop, indicatorMarginBottom);
            AppUtils.setVisibilityIfChanged(contentView, View.VISIBLE);
            AppUtils.animateVisibility(contentView, this.fadeInAnimation, View.VISIBLE);
            guidanceHolder.setTargetId(guidanceMode);
            guidanceHolder.container.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    if (SecretCardView.this.clickListener != null) {
                        SecretCardView.this.clickListener.fadeOutView(view, guidanceMode);
                    }
                }
            });
        }
    }

    /**
     * Loaded on first use and shared by all overlays of this card.
     */
    private Animation fadeInAnimation;

    /**
     * Builds a copy of the org label to show inside the indicator. Its top margin is the nickname
     * height plus 16dp: 40 px plus 32 px at density 2 gives 72 px.
     */
    private View getSourceGuidanceContentView()
    {
        TextView sourceIntentTextView = new TextView(getContext());
        // The height matches the org label.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, authorOrgInfo.getHeight());
        int nickerHeight = nickName.getHeight();
        layoutParams.setMargins(0,
                nickerHeight + AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 16.0F),
                0, 0);
        sourceIntentTextView.setLayoutParams(layoutParams);
        sourceIntentTextView.setGravity(Gravity.CENTER_VERTICAL);
        sourceIntentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        sourceIntentTextView.setTextColor(ContextCompat.getColor(context, R.color.title_color));
        sourceIntentTextView.setText(this.authorOrgInfo.getText());
        return sourceIntentTextView;
    }

    /**
     * A text view as tall as upButton, with the parent's bottom padding as its bottom margin, at
     * least 28dp wide and centred; no text is set on it here.
     */
    private View getLikeResultGuidanceContentView()
    {
        TextView likeResultTextView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.upButton.getHeight());
        layoutParams.bottomMargin = ((ViewGroup)upButton.getParent()).getPaddingBottom();
        likeResultTextView.setLayoutParams(layoutParams);
        likeResultTextView.setMinWidth(AppUtils.dipToPxWithMetrics(getContext().getResources().getDisplayMetrics(), 28.0F));
        likeResultTextView.setGravity(Gravity.CENTER);
        likeResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_subtitle_text_size));
        likeResultTextView.setTextColor(ContextCompat.getColor(context, R.color.title_color));
        return likeResultTextView;
    }

    /**
     * Decodes the vote image into a 45dp square whose bottom margin copies the seek bar parent's
     * padding. It needs surveyArea, and the caller sets the top margin afterwards.
     */
    private View getGuidanceContentView()
    {
        ImageView guidanceContentView = new ImageView(getContext());
        guidanceContentView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vote_image));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dipToPx(45.0F), AppUtils.dipToPx(45.0F));
        layoutParams.bottomMargin = ((ViewGroup)this.surveyArea.getSeekBar().getParent()).getPaddingBottom();
        guidanceContentView.setLayoutParams(layoutParams);
        return guidanceContentView;
    }

    /**
     * Fills avatar, nickname, org label and target circle from the secret; a null secret changes
     * nothing. Each name falls back to the friend label when the secret is from a friend, and
     * otherwise to a default label when there is no org or circle.
     */
    public void bindAuthor(Secret secret){
        if(secret != null){

            // onClick reads this tag back when the org label is tapped.
            if(secret.getAuthorOrg()!= null)
            this.authorOrgInfo.setTag(secret.getAuthorOrg());

            String authorOrgName = "火星";
            if(secret.getAuthorOrg() != null){
                authorOrgName = secret.getAuthorOrg().getName();
            }else if(secret.isFromFriend()){
                authorOrgName="朋友圈";
            }

            ScopedUser user = secret.getAuthorScopedUser();

            AppUtils.setVisibilityIfChanged(this.authorOrgInfo, View.VISIBLE);

            // No author hides the whole avatar row; an anonymous author also hides it but may show
            // the verified badge; a named author shows avatar, name and badge.
            if (user == null) {
                AppUtils.setVisibilityIfChanged(this.avatar, View.GONE);
                AppUtils.setVisibilityIfChanged(this.avatarLayout, View.GONE);
                AppUtils.setVisibilityIfChanged(this.nickName, View.GONE);
                AppUtils.setVisibilityIfChanged(this.avatarVip, View.GONE);
            } else if (user.isAnonymous()) {
                AppUtils.setVisibilityIfChanged(this.avatar, View.GONE);
                AppUtils.setVisibilityIfChanged(this.avatarLayout, View.GONE);
                AppUtils.setVisibilityIfChanged(this.nickName, View.GONE);

                AppUtils.setVisibilityIfChanged(this.avatarVip, user.isOrganizationValidated() ? View.VISIBLE : View.GONE);

                // A verified anonymous author without an org has the badge hidden again.
                if(user.isOrganizationValidated() && secret.getAuthorOrg() == null){
                    AppUtils.setVisibilityIfChanged(this.avatarVip, View.GONE);
                    this.authorOrgInfo.setText("火星");
                }
            } else {
                AppUtils.setVisibilityIfChanged(this.avatar, View.VISIBLE);
                AppUtils.setVisibilityIfChanged(this.avatarLayout, View.VISIBLE);
                AppUtils.setVisibilityIfChanged(this.nickName, View.VISIBLE);

                AppUtils.setVisibilityIfChanged(this.avatarVip, user.isOrganizationValidated() ? View.VISIBLE : View.GONE);

                // The avatar image is loaded by the image loader with rounded display options
                // based on 40dp.
                ImageLoader.getInstance().displayImage(user.getAvatar(), this.avatar, AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 40.0F)));
                this.nickName.setText(user.getName());

                // For named authors the org label is hidden when it holds either fallback name;
                // anonymous authors keep it visible with the fallback.
                if("火星".equals(authorOrgName) || "朋友圈".equals(authorOrgName)) {
                    AppUtils.setVisibilityIfChanged(this.authorOrgInfo, View.GONE);
                }else{
                    AppUtils.setVisibilityIfChanged(this.authorOrgInfo, View.VISIBLE);
                }

            }

            this.authorOrgInfo.setText(authorOrgName);

            String destCircleName = "火星";
            if(secret.getCircle() != null){
                destCircleName = secret.getCircle().getName();
            }else if(secret.isFromFriend()){
                destCircleName = "朋友圈";
            }
                // The target circle row is hidden for the default name and shown with the circle
                // or friend label otherwise.
                if("火星".equals(destCircleName)){
                    AppUtils.setVisibilityIfChanged(this.orgLayout, View.GONE);
                }else{
                    this.destCircleInfo.setText(destCircleName);
                    AppUtils.setVisibilityIfChanged(this.orgLayout, View.VISIBLE);
                }

            // Style: the default name gets the friend and default style; a label matching the
            // target circle, or the friend label, gets the same-circle style (org A posting to
            // circle A); anything else gets the plain default style.
            if("火星".equals(authorOrgName)){
                this.authorOrgInfo.setFriendAndMarsStyle();
            }else{
                    if(authorOrgName.equals(destCircleName) ||"朋友圈".equals(authorOrgName) )
                        this.authorOrgInfo.setSameCircleMoreStyle();
                    else
                        this.authorOrgInfo.setDefaultStyle();
            }
        }
    }

    /**
     * Caches the subviews of one inflated overlay. It is stored in the overlay's tag and fetched
     * by showGuidanceView.
     */
    class GuidanceHolder
    {
        private View container;
        private TextView content;
        private ViewGroup indicator;
        private FrameLayout indicatorContent;
        private View indicatorIcon;

        /**
         * The container tag records which guidance mode this overlay was last shown for.
         */
        public void setTargetId(int guidanceMode)
        {
            this.container.setTag(Integer.valueOf(guidanceMode));
        }

        public GuidanceHolder(View guidanceView)
        {
            this.container = guidanceView.findViewById(R.id.container);
            this.content = (TextView)guidanceView.findViewById(R.id.content);
            this.indicator = (ViewGroup)guidanceView.findViewById(R.id.indicator);
            this.indicatorContent = (FrameLayout)guidanceView.findViewById(R.id.indicator_content);
            this.indicatorIcon = guidanceView.findViewById(R.id.indicator_icon);
        }

        /**
         * Clears the indicator content first so each call shows only the newly built view. The
         * margins are written into the existing layout params and apply at the next layout pass.
         */
        public void bindGuidance(int guidanceInfoResourceId, View guidanceContentView, int leftMargin, int topMargin, int bottomMargin)
        {
            this.indicatorContent.removeAllViews();
            this.content.setText(guidanceInfoResourceId);
            this.indicatorContent.addView(guidanceContentView);
            ((RelativeLayout.LayoutParams)this.indicator.getLayoutParams()).leftMargin = leftMargin;
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams)this.indicatorIcon.getLayoutParams();
            iconLayoutParams.topMargin = topMargin;
            iconLayoutParams.bottomMargin = bottomMargin;
        }
    }

    protected Context context;
    /**
     * Public and starting as IN_LIST; the binding code reads it and passes it to SecretSurveyArea.
     */
    public CardViewInMode cardViewIn=CardViewInMode.IN_LIST;
    protected ViewGroup container;
    protected MoreStyleTextView authorOrgInfo;
    protected MoreStyleTextView destCircleInfo;
    protected ImageView destCircleImage;
    private LinearLayout bottomOperations;
    protected ImageView avatar;
    protected RelativeLayout avatarLayout;
    protected ImageView avatarVip;
    protected TextView nickName;
    protected TextView distance;
    protected ViewGroup contentContainer;
    protected MimiTextView content;
    protected TextView allContentTips;
    private LinearLayout addLayout;
    private LinearLayout bibiTipsLayout;
    protected ImageView jingpinIcon;
    private TextView bibiText;
    public View bottomLine;
    protected TextView likeResult;
    protected TextView followButton;
    protected TextView deleteButton;
    protected ImageView voteNumImage;
    protected ImageView likeIcon;
    protected ImageView dislikeIcon;
    protected View refreshLayout;
    protected ViewGroup foldedContainer;
    protected TextView foldedReason;
    protected ImageView foldedExpand;
    protected CardViewBottomButton messageButton;
    protected CardViewBottomButton shareButton;
    protected CardViewBottomButton upButton;
    protected LinearLayout reportLayout;
    protected ImageView reportIcon;
    protected TextView reportText;
    protected View orgLayout;
    protected ImageView avatarMaskNormal;

    protected int guidanceMode;
    protected Secret secret;
    protected FeedType feedType;
    protected OnSecretCardClickListener clickListener;
    /**
     * Last showFolded value, reused by refreshSecret.
     */
    protected boolean folded;
    /**
     * Survey of the bound secret, or null; onClick and updateVoteButton read it.
     */
    protected SecretSurvey survey;
    public boolean highlighted;
    /**
     * Set by addSurveyArea and cleared for non-survey secrets; used for share bitmaps and survey
     * guidance.
     */
    private SecretSurveyArea surveyArea;
    protected View circleGuidanceView;
    protected View surveyGuidanceView;
    protected View likeGuidanceView;
    protected int linkTextColor;
    protected int avatarSizePx;
    protected int backgroundColor;
    protected int highlightBackgroundColor;
    protected int imageMaxWidth;
    protected int imageMaxHeight;
    protected int imageMinWidth;
    protected int imageMinHeight;
    protected int minVisibleScore;
    /**
     * Text colours reassigned on every bind; contentTextColor colours the folded reason text.
     */
    protected int contentTextColor;
    protected int normalTextColor;
    protected int defaultTextColor;
    /**
     * Drawable shown in foldedExpand when the card is folded, reassigned on every bind.
     */
    protected int foldExpandIcon;
}
