/*
 * Binds a list of feeds to cards in a RecyclerView, one card per feed, showing the wrapped
 * secret's author, text, cover image, badges and follow button. onBindViewHolder reads each secret
 * and fills the holder's views, delegating the author name, VIP badge and organization label to
 * bindAuthorInfo. Follow status is shared with FollowHandler's per-user cache: cached values are
 * copied onto the secret before rendering, and the toggle result is written back to the secret.
 * Clicks on the card or its text go to the externally set ItemClickListener. Clicks on the avatar
 * and the organization label start activities directly.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.bibi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiTextView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.MoreStyleTextView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.List;

/**
 * 精品碧蜜adapter
 */
public class BibiHighAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, kept by reference rather than copied; getItemCount and onBindViewHolder read
     * it directly, so callers that change it must notify the adapter themselves.
     */
    private List<Feed> feeds;
    private Context context;
    /**
     * Static, so it is shared by every adapter instance; it is reassigned with the same rounded
     * options each time a real-name author's avatar is bound.
     */
    private static DisplayImageOptions avatarDisplayOptions;
    /**
     * Receives card and text clicks; while null, those clicks do nothing. Usually set through
     * setItemClickListener.
     */
    public ItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * The context is used for inflation, colors, strings, image loading, toasts and starting
     * activities, so it must stay valid for as long as the adapter shows items.
     */
    public BibiHighAdapter(List<Feed> feeds,Context context){
        this.feeds=feeds;
        this.context=context;
    }


    /**
     * Every item uses the same layout; the view type and position arguments are not used.
     */
    public BibiHighViewHolder createHolder(ViewGroup viewGroup, int position){
        View v = View.inflate(context, R.layout.item_bibi_high, null);
        BibiHighViewHolder holder = new BibiHighViewHolder(v);
        return holder;
    }

    /**
     * Each bind resets or overwrites per-item views because holders are recycled between feeds,
     * and it installs fresh click listeners that capture this position's secret.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final BibiHighViewHolder viewHolder= (BibiHighViewHolder) holder;
        final Secret secret = feeds.get(i).getSecret();
        // With no author, both the user id and the cached status stay null, so the follow-cache
        // sync below is skipped.
        String userId  = secret.getAuthorScopedUser() == null ? null : secret.getAuthorScopedUser().getUserId();
        ButtonStatusEnum buttonStatusEnum = secret.getAuthorScopedUser() == null ? null : FollowHandler.getButtonStatus(userId);
        if(buttonStatusEnum != null){
            secret.setMobileFollowButtonStatus(buttonStatusEnum);
            FollowHandler.putButtonStatus(userId,buttonStatusEnum);
        }
        // A survey takes priority over multiple images: a survey with 3 images still shows the
        // vote badge. INVISIBLE rather than GONE keeps the badge's space in the layout.
        if(secret.isSurvey()){
            viewHolder.voteBadge.setVisibility(View.VISIBLE);
            viewHolder.voteBadge.setImageResource(R.drawable.ico_jingping_toupiao);
        }else if(secret.getImages().size() >= 2){
            viewHolder.voteBadge.setVisibility(View.VISIBLE);
            viewHolder.voteBadge.setImageResource(R.drawable.ico_jingping_duotu);
        }else{
            viewHolder.voteBadge.setVisibility(View.INVISIBLE);
        }
        // Hidden first so a recycled holder does not keep an icon from an earlier anonymous item;
        // the anonymous branch below may show it again.
        viewHolder.anonymousIcon.setVisibility(View.GONE);
        if(secret.getAuthorScopedUser() != null){
            if (secret.getAuthorScopedUser().isAnonymous()) {
                viewHolder.realNameFrame.setVisibility(View.GONE);
                // Vote stance picks the badge: "PRO" gives the red-side icon, and any other
                // non-empty value gives the blue-side icon. A null or empty stance shows nothing.
                if (secret.getVoteStance() == null || secret.getVoteStance().isEmpty()) {
                    viewHolder.anonymousIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.anonymousIcon.setVisibility(View.VISIBLE);
                    if (secret.getVoteStance().equals("PRO")) {
                        viewHolder.anonymousIcon.setImageResource(R.drawable.ico_ningming_hongfang);
                    } else {
                        viewHolder.anonymousIcon.setImageResource(R.drawable.king_niming_langfang);
                    }
                }
            } else {
                viewHolder.realNameFrame.setVisibility(View.VISIBLE);
                // 100 is passed to AppUtils.roundedDisplayOptions to build the rounded avatar
                // style that Universal Image Loader applies.
                avatarDisplayOptions = AppUtils.roundedDisplayOptions(100);
                ImageLoader.getInstance().displayImage(secret.getAuthorScopedUser().getAvatar(), viewHolder.avatarView, avatarDisplayOptions);
                if(secret.getVoteStance()==null||secret.getVoteStance().isEmpty()){
                    viewHolder.sideBadge.setVisibility(View.GONE);
                }else{
                    viewHolder.sideBadge.setVisibility(View.VISIBLE);
                    if (secret.getVoteStance().equals("PRO")) {
                        viewHolder.sideBadge.setImageResource(R.drawable.ico_shiming_hongfang);
                        viewHolder.realNameFrame.setBackgroundResource(R.drawable.bibi_avater_red_corner);

                    } else {
                        viewHolder.sideBadge.setImageResource(R.drawable.king_shiming_lanfang);
                        viewHolder.realNameFrame.setBackgroundResource(R.drawable.bibi_avater_blue_corner);
                    }
                }
                // Only real-name authors get an avatar click; it opens that user's center page,
                // passing 1 as the third argument.
                viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != secret && null != secret.getAuthorScopedUser() && !TextUtils.isEmpty(secret.getAuthorScopedUser().getUserId())) {
                            UserCenterActivity.launchForUser(context, secret.getAuthorScopedUser().getUserId(), 1);
                        }
                    }
                });
            }
        }

        // Collapsed height is 5 lines, or 10 when AppUtils treats the image URL as the default
        // background, which leaves more room for text.
        int maxLine = 5;
        if(AppUtils.isDefaultBackground(secret.getImageUrl())){
            maxLine = 10;
        }
        viewHolder.contentView.setMaxLines(maxLine);
        viewHolder.allContentTips.setVisibility(View.GONE);
        // Copied into a final local so the delayed Runnable can read it; maxLine itself is
        // reassigned and cannot be captured.
        final int collapsedMaxLines = maxLine;
        viewHolder.contentView.setContent(null == secret.getContent() ? "":secret.getContent().trim()
                , ContextCompat.getColor(context, R.color.secret_card_view_linkify_text_1), Linkify.EMAIL_ADDRESSES
                | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        // Once the text is laid out, show the "all content" tip if it exceeds the collapsed line count
        viewHolder.contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A 12-line text on a default-background card (limit 10) shows the tip; a 4-line
                // text keeps it hidden. setVisibilityIfChanged avoids redundant visibility
                // updates.
                AppUtils.setVisibilityIfChanged(viewHolder.allContentTips, viewHolder.contentView.getLineCount()>collapsedMaxLines ? View.VISIBLE : View.GONE);
            }
        }, 1000L);
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(secret, FeedType.BIBI_DETAIL_HIGH);
                }
            }
        });
        // The cover image comes from the first survey option's image when that chain is fully
        // present and its URL is non-empty; otherwise the secret's own image URL is used.
        SecretSurvey survey = secret.getSurvey();
        String imgUrl = "";
        if(survey != null && survey.getOptions() != null && survey.getOptions().get(0) != null && survey.getOptions().get(0).getImage() != null && !TextUtils.isEmpty(survey.getOptions().get(0).getImage().getUrl())){
            imgUrl = survey.getOptions().get(0).getImage().getUrl();
            viewHolder.gifBadge.setVisibility(imgUrl.endsWith(".gif") ? View.VISIBLE : View.GONE);
            // Both callbacks return false, so Glide still places the result or error into
            // highImageView; they only hide the loading spinner, whether the load fails or
            // succeeds.
            Glide.with(context).load(imgUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                 Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

            }).into(viewHolder.highImageView);
        }else{
            Glide.with(context).load(secret.getImageUrl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                 Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

            }).into(viewHolder.highImageView);
            // The GIF badge depends only on a ".gif" suffix; a URL ending in ".GIF" or carrying a
            // query string after ".gif" gets no badge.
            viewHolder.gifBadge.setVisibility(secret.getImageUrl().endsWith(".gif") ? View.VISIBLE : View.GONE);
        }
        // The whole card reports the same click as the text view, with the BIBI_DETAIL_HIGH feed
        // type.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(secret, FeedType.BIBI_DETAIL_HIGH);
                }
            }
        });
        bindAuthorInfo(secret,  viewHolder.nameView,viewHolder.vipBadge,viewHolder.orgInfoView);
        // A second cache lookup, done only when the secret already has a status, so a status the
        // secret lacks is never created here; a cached value always wins over the secret's own.
        if (secret.getAuthorScopedUser() != null && secret.getAuthorScopedUser().getUserId() != null && secret.getMobileFollowButtonStatus() != null) {
            ButtonStatusEnum followStatus = FollowHandler.getButtonStatus(secret.getAuthorScopedUser().getUserId());
            if (followStatus != null) {
                secret.setMobileFollowButtonStatus(followStatus);
            }
        }
        // Three-way rendering: ENABLE shows "follow" on the filled background, DISABLE shows
        // "followed" on the outline background, and any other status, including null, hides the
        // button.
        if(ButtonStatusEnum.ENABLE == secret.getMobileFollowButtonStatus()){
            AppUtils.setVisibilityIfChanged(viewHolder.followButton, View.VISIBLE);
            viewHolder.followButton.setBackgroundResource(R.drawable.follow_corner);
            viewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.followButton.setText(context.getString(R.string.follow));
        }else if(ButtonStatusEnum.DISABLE == secret.getMobileFollowButtonStatus()){
            AppUtils.setVisibilityIfChanged(viewHolder.followButton, View.VISIBLE);
            viewHolder.followButton.setBackgroundResource(R.drawable.unfollow_corner);
            viewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.distance_color));
            viewHolder.followButton.setText(context.getString(R.string.followed));
        }else{
            AppUtils.setVisibilityIfChanged(viewHolder.followButton, View.GONE);
        }
        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current status and author id to the shared follow handler; the
                // callback runs the same three-way rendering on this holder with the status the
                // handler returns.
                HandlerRegistry.getInstance().getFollowHandler().toggleFollow(secret.getMobileFollowButtonStatus(), secret.getAuthorScopedUser().getUserId(), new FollowHandler.FollowCallback() {
                    @Override
                    public void onFollowChanged(boolean success, ButtonStatusEnum newButtonStatus, String message) {
                        if (success) {
                            secret.setMobileFollowButtonStatus(newButtonStatus);
                            if(ButtonStatusEnum.ENABLE == secret.getMobileFollowButtonStatus()){
                                AppUtils.setVisibilityIfChanged(viewHolder.followButton, View.VISIBLE);
                                viewHolder.followButton.setBackgroundResource(R.drawable.follow_corner);
                                viewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                                viewHolder.followButton.setText(context.getString(R.string.follow));
                            }else if(ButtonStatusEnum.DISABLE == secret.getMobileFollowButtonStatus()){
                                AppUtils.setVisibilityIfChanged(viewHolder.followButton, View.VISIBLE);
                                viewHolder.followButton.setBackgroundResource(R.drawable.unfollow_corner);
                                viewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.distance_color));
                                viewHolder.followButton.setText(context.getString(R.string.followed));
                            }else{
                                AppUtils.setVisibilityIfChanged(viewHolder.followButton, View.GONE);
                            }
                            // The handler's message is toasted on both success and failure; only
                            // success changes the secret's status and the button.
                            ToastHelper.showToast(context, message, Toast.LENGTH_LONG);
                        }else{
                           ToastHelper.showToast(context, message, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
    }


    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public BibiHighAdapter setItemClickListener(ItemClickListener i){
        this.itemClickListener=i;
        return this;
    }

    public interface ItemClickListener {
        void onItemClick(Secret secret, FeedType type);
    }
    /**
     * Fills the name, the VIP badge passed as leftIconImageView, and the organization label. The
     * label's tag carries the author's Circle, or null, for the click handler below.
     */
    public void bindAuthorInfo(Secret secret, TextView nameTV,ImageView leftIconImageView, MoreStyleTextView orgInfoView) {
        if (secret == null) {
            return;
        }
        if (secret.getAuthorOrg() != null) {
            orgInfoView.setTag(secret.getAuthorOrg());
        } else {
            orgInfoView.setTag(null);
        }
        // Label fallback order: the author org's name first, then "朋友圈" for friend posts, then
        // "火星".
        String defaultOrgName = "火星";
        if (secret.getAuthorOrg() != null) {
            defaultOrgName = secret.getAuthorOrg().getName();
        } else if (secret.isFromFriend()) {
            defaultOrgName = "朋友圈";
        }
        ScopedUser scopedUser = secret.getAuthorScopedUser();
        AppUtils.setVisibilityIfChanged(orgInfoView, View.VISIBLE);
        if (scopedUser == null) {
            AppUtils.setVisibilityIfChanged(nameTV, View.GONE);
            AppUtils.setVisibilityIfChanged(leftIconImageView, View.GONE);
        } else {
            if (scopedUser.isAnonymous()) {
                AppUtils.setVisibilityIfChanged(nameTV, View.GONE);
                // An anonymous author's badge shows only when their organization is validated, and
                // it is hidden again when the secret has no org. The org label stays visible, as
                // set above.
                AppUtils.setVisibilityIfChanged(leftIconImageView, scopedUser.isOrganizationValidated() ? View.VISIBLE : View.GONE);

                if (scopedUser.isOrganizationValidated() && secret.getAuthorOrg() == null) {
                    AppUtils.setVisibilityIfChanged(leftIconImageView, View.GONE);
                    orgInfoView.setText("火星");
                }
            } else {
                AppUtils.setVisibilityIfChanged(nameTV, View.VISIBLE);
                AppUtils.setVisibilityIfChanged(leftIconImageView, scopedUser.isOrganizationValidated() ? View.VISIBLE : View.GONE);
                nameTV.setText(scopedUser.getName());
                // For a named author, the label is hidden whenever a fallback name is in use, and
                // also when an org's own name equals "火星" or "朋友圈".
                if("火星".equals(defaultOrgName) || "朋友圈".equals(defaultOrgName)){
                    AppUtils.setVisibilityIfChanged(orgInfoView, View.GONE);
                }else{
                    AppUtils.setVisibilityIfChanged(orgInfoView, View.VISIBLE);
                }
            }
        }
        // Runs in every branch, so this text replaces any label set earlier in this method.
        orgInfoView.setText(defaultOrgName);
        orgInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Circle circle = (Circle) v.getTag();
                // A null tag, meaning no author org, opens the friend feed; otherwise the tagged
                // circle's feed opens.
                CircleFeedsActivity.start(context, null == circle ? FeedType.FRIEND : FeedType.CIRCLE, circle);
            }
        });
    }
    /**
     * Looks up each child view once at creation, so binds do not repeat findViewById. rootView is
     * the whole item and takes the card click.
     */
    public class BibiHighViewHolder extends RecyclerView.ViewHolder {
        private ImageView voteBadge;
        private ImageView anonymousIcon;
        private ImageView avatarView;
        private ImageView sideBadge;
        private TextView nameView;
        private MimiTextView contentView;
        private ImageView highImageView;
        private RelativeLayout realNameFrame;
        private MoreStyleTextView orgInfoView;
        private ImageView vipBadge;
        private TextView followButton;
        private TextView allContentTips;
        private ImageView gifBadge;
        private ProgressBar progressBar;
        private View rootView;



        public BibiHighViewHolder(View itemView) {
            super(itemView);
            voteBadge=(ImageView) itemView.findViewById(R.id.imgBibiVote);
            anonymousIcon=(ImageView) itemView.findViewById(R.id.imgBibiAnonymous);
            avatarView=(ImageView) itemView.findViewById(R.id.imgBibiAvatar);
            sideBadge=(ImageView) itemView.findViewById(R.id.imgBibiSide);
            nameView=(TextView) itemView.findViewById(R.id.tvBibiName);
            contentView=(MimiTextView) itemView.findViewById(R.id.tvBibiContent);
            highImageView=(ImageView) itemView.findViewById(R.id.imgBibiHigh);
            realNameFrame = (RelativeLayout)itemView.findViewById(R.id.bibiRealNameframe);
            orgInfoView = (MoreStyleTextView) itemView.findViewById(R.id.secret_author_org_info);
            vipBadge = (ImageView)itemView.findViewById(R.id.bibiAvatarVip);
            followButton = (TextView)itemView.findViewById(R.id.follow);
            allContentTips = (TextView)itemView.findViewById(R.id.secret_all_content_tips);
            gifBadge=(ImageView)itemView.findViewById(R.id.imgBibiHighGif);
            progressBar=(ProgressBar)itemView.findViewById(R.id.bibiHighProgress);
            rootView=itemView;
        }
    }
}
