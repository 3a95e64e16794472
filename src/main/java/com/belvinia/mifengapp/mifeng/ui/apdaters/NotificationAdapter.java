/*
 * Lists notifications as three kinds of row (secret, survey and circle change), each with its own
 * ItemViewHolder subclass over the shared notification_item layout. getItemViewType maps the
 * runtime class to a NotificationType ordinal, and createViewHolder turns that ordinal back into a
 * holder, so the two must agree. Each holder fills the base holder's hooks: getContent, getInfo,
 * getImageUrls, isHighlighted, and also bindImages for surveys. The secret holder additionally
 * renders the first new comment, a summary of remaining updates and a row of count icons. setItems
 * first drops secret notifications whose secret is not subscribed.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.NotificationType;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.notification.CircleChangeNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SecretNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SurveyNotification;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.NotifyIconView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationAdapter extends BaseListAdapter<Notification> {

    public NotificationAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<Notification> notifications) {
        // The filter removes entries from the list that was passed in, so the caller's list
        // changes too.
        super.setItems(filterUnsubscribed(notifications));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notification_item;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per NotificationType value, while getItemViewType only returns the SECRET,
        // SURVEY or CIRCLE_CHANGE ordinal.
        return NotificationType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Notification notification = getItem(position);
        if (notification instanceof SecretNotification) {
            return NotificationType.SECRET.ordinal();
        } else if (notification instanceof SurveyNotification) {
            return NotificationType.SURVEY.ordinal();
        } else {
            // A notification that is neither a secret nor a survey one gets the circle-change
            // holder, which casts it to CircleChangeNotification when building its content.
            return NotificationType.CIRCLE_CHANGE.ordinal();
        }
    }

    @Override
    protected ItemViewHolder<Notification> createViewHolder(int position, View convertView) {
        // The ordinal is turned back into the enum so the switch can pick the matching holder
        // class.
        NotificationType type = NotificationType.values()[getItemViewType(position)];
        ItemViewHolder<Notification> holder;
        switch (type) {
            case SECRET:
                holder = new SecretNotificationViewHolder(convertView);
                break;
            case SURVEY:
                holder = new SurveyNotificationViewHolder(convertView);
                break;
            case CIRCLE_CHANGE:
                holder = new CircleChangeViewHolder(convertView);
                break;
            default:
                // Reached only for a NotificationType value that the switch has no case for.
                throw new RuntimeException("Unsupported notification type : " + type);

        }
        return holder;
    }

    private List<Notification> filterUnsubscribed(List<Notification> notifications) {
        // Removal goes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        Iterator<Notification> nI = notifications.iterator();
        while (nI.hasNext()) {
            Notification n = nI.next();
            if (n instanceof SecretNotification) {
                Secret secret = ((SecretNotification) n).getSecret();
                // Each SecretNotification must carry a non-null secret here; notifications of
                // other kinds are always kept.
                if (!secret.isSubscribed()) {
                    nI.remove();
                }
            }
        }
        return notifications;
    }

    /**
     * Circle-change rows show no images and no info line; their content is the joined message
     * list, and they are highlighted while unread.
     */
    private static class CircleChangeViewHolder extends ItemViewHolder<Notification> {

        public CircleChangeViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Notification object) {
            bindNotification(object);
        }

        public void bindNotification(Notification notification) {
            super.bind(notification);
        }

        @Override
        public boolean isHighlighted(Notification object) {
            return isCircleUnread(object);
        }

        @Override
        public ArrayList<String> getImageUrls(Notification object) {
            return getCircleImageUrls(object);
        }

        @Override
        public String getInfo(Notification object) {
            return getCircleMessage(object);
        }

        @Override
        public String getContent(Notification object) {
            return getJoinedMessages(object);
        }

        public boolean isCircleUnread(Notification notification) {
            return !notification.isRead();
        }

        public ArrayList<String> getCircleImageUrls(Notification object) {
            return null;
        }

        public String getCircleMessage(Notification object) {
            return null;
        }

        public String getJoinedMessages(Notification object) {
            List<String> messages = ((CircleChangeNotification) object).getMessages();
            StringBuilder sb = new StringBuilder();
            // Messages are joined with a newline between them and none at the end: three messages
            // give three lines, and an empty list gives an empty string.
            for(int i = 0;i < messages.size();i++) {
                sb.append(messages.get(i));
                if(i != messages.size() - 1) {
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * An inner class because it registers the enclosing adapter as the click listener on comment
     * rows.
     */
    public class SecretNotificationViewHolder extends ItemViewHolder<Notification>{
        private LayoutInflater inflater;
        private LinearLayout commentList;
        /**
         * Comment rows are inflated once and then reused by index on later binds of this holder.
         */
        private List<View> commentViews;
        private DisplayImageOptions displayOptions;
        private TextView moreTextView;
        private LinearLayout iconList;

        public SecretNotificationViewHolder(View view){
            super(view);
            commentList = (LinearLayout) view.findViewById(R.id.notification_comment_list);
            iconList = (LinearLayout) view.findViewById(R.id.iconList);
            commentViews = new ArrayList<>();
            inflater = LayoutInflater.from(context);
            displayOptions = AppUtils.roundedDisplayOptions(resources.getDimensionPixelSize(R.dimen.comment_item_avatar_size));
        }

        @Override
        public void bind(Notification object) {
            bindNotification(object);
        }

        public void bindNotification(Notification notification){
            super.bind(notification);
            renderComments(notification);
        }

        private void renderComments(Notification notification){
            SecretNotification secretNotification = (SecretNotification) notification;
            List<Comment> comments = secretNotification.getNewComments();
            // Comments are shown only for an unread notification with at least one new comment;
            // otherwise the whole comment area is hidden.
            if(!AppUtils.isNullOrEmpty(comments) && !secretNotification.isRead()){
                // Clearing the container also detaches the cached comment row and the more-text
                // view, which must have no parent before they are added again below.
                commentList.removeAllViews();
                int commentCount = 0;
                int replyCount = 0;
                // True when comments and replies together number at least two. Example: 1 comment
                // and 0 replies gives 1 + 0 - 1 = 0, so false; 1 comment and 1 reply gives 1, so
                // true.
                boolean hasMoreUpdates = (secretNotification.getNumAboutComment() + secretNotification.getNumAboutReply() - 1) > 0;
                for(int i = 0;i < comments.size();i++){
                    // Only the first comment is rendered; later iterations of the loop do nothing.
                    if(i < 1){
                        View itemView;
                        if(i >= commentViews.size()){
                            itemView = inflater.inflate(R.layout.notification_comment_item, commentList, false);
                            itemView.setOnClickListener(NotificationAdapter.this);
                            commentViews.add(itemView);
                        }else{
                            itemView = commentViews.get(i);
                        }
                        Comment comment = comments.get(i);
                        // lastItem is true only when there are no further updates and this comment
                        // is the last one in the list.
                        bindComment(itemView, comment, (SecretNotification) notification, !hasMoreUpdates && i == comments.size() - 1);
                        commentList.addView(itemView);
                        // A comment with a replied-to user counts as a reply, otherwise as a plain
                        // comment; both counts are subtracted from the totals below.
                        if(comment.getRepliedScopedUser() == null){
                            commentCount++;
                        }else{
                            replyCount++;
                        }
                    }

                }
                // Example: the notification reports 3 replies and 2 comments, and the shown
                // comment is a reply. That gives moreReplyCount 2 and moreCommentCount 2, and
                // setMoreText writes 还有2条新回复，2条新评论.
                int moreReplyCount = secretNotification.getNumAboutReply() - replyCount;
                int moreCommentCount = secretNotification.getNumAboutComment() - commentCount;
                if(hasMoreUpdates && (moreReplyCount > 0 || moreCommentCount > 0)){
                    // Built lazily once per holder and reused on later binds.
                    if(moreTextView == null){
                        moreTextView = createMoreView();
                    }
                    setMoreText(moreTextView, moreReplyCount, moreCommentCount);
                    commentList.addView(moreTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                AppUtils.setVisibilityIfChanged(commentList, View.VISIBLE);
            }else{
                AppUtils.setVisibilityIfChanged(commentList, View.GONE);
            }
        }

        private void bindComment(View view, Comment comment, SecretNotification secretNotification, boolean lastItem){
            ImageView avatar = (ImageView) view.findViewById(R.id.notification_comment_avatar);
            TextView content = (TextView) view.findViewById(R.id.notification_comment_content);
            String avatarUrl = comment.getScopedUser().getAvatar();
            ImageLoader.getInstance().displayImage(avatarUrl, avatar, displayOptions);
            // Reused rows keep their old text, so the content is cleared before the reply prefix
            // and body are appended.
            content.setText("");
            ScopedUser user = comment.getRepliedScopedUser();
            if(user != null){
                content.append("回复");
                // When the replied-to user is the logged-in user, the prefix says 你 instead of
                // giving that user's name.
                if(secretNotification.getLoginScopedUser() != null && TextUtils.equals(user.getId(), secretNotification.getLoginScopedUser().getId())) {
                    content.append("你");
                }else {
                    content.append(" ");
                    content.append(user.getName());
                }
                content.append(": ");
            }

            // The enclosing adapter handles clicks on these rows; the tags give it the
            // notification and, only for replies, the comment.
            view.setTag(R.id.item_tag, secretNotification);
            view.setTag(R.id.item_tag_extra, user != null ? comment : null);

            content.append(new LinkifyEditable(comment.getContent(), 6));
        }

        private TextView createMoreView(){
            TextView more = new TextView(context);
            more.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            more.setGravity(Gravity.CENTER);
            more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
            // Left padding equals the comment spacing plus the avatar size, so this text lines up
            // with the comment text rather than with the avatars.
            int horizontalPadding = resources.getDimensionPixelOffset(R.dimen.notification_comment_horizontal_space) +
                    resources.getDimensionPixelOffset(R.dimen.comment_item_avatar_size);
            int verticalPadding = resources.getDimensionPixelOffset(R.dimen.notification_comment_vertical_space);
            more.setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);
            more.setTextColor(resources.getColor(R.color.notification_comment_more));
            return more;
        }

        private void setMoreText(TextView more, int replyCount, int commentCount){

            more.setText("");
            more.append("还有");
            if (replyCount > 0){
                more.append(replyCount + "条新回复");
                // The separator is added only when a comment count follows, so a line with a
                // single kind has no trailing comma.
                more.append(commentCount > 0 ? "，" : "");
            }
            if(commentCount > 0){
                more.append(commentCount + "条新评论");
            }
            // The right padding is reset to 20 pixels on every call.
            more.setPadding(more.getPaddingLeft(), more.getPaddingTop(), 20, more.getPaddingBottom());
        }

        @Override
        public String getContent(Notification secretNotification) {
            return getSecretContent(secretNotification);
        }

        public String getSecretContent(Notification object){
            return ((SecretNotification) object).getSecret().getContent();
        }

        @Override
        public String getInfo(Notification secretNotification) {
            return updateIconBar(secretNotification);
        }

        /**
         * The icon row is rebuilt on each bind in the order reply, comment, like, vote, skipping
         * zero counts; a read notification gets an empty row. The returned info string is always
         * null, so the counts appear only as icons.
         */
        public String updateIconBar(Notification object){
            iconList.removeAllViews();

            if(!object.isRead()) {
                SecretNotification notification = (SecretNotification) object;
                int comment = notification.getNumAboutComment();
                int like = notification.getNumAboutLike();
                int reply = notification.getNumAboutReply();
                int vote = notification.getNumAboutVote();

                if (reply > 0) {
                    iconList.addView(createIconView(R.drawable.ico_tongzhi_huifu, reply));
                }
                if (comment > 0) {
                    iconList.addView(createIconView(R.drawable.ico_tongzhi_xiaoxi, comment));
                }
                if (like > 0) {
                    iconList.addView(createIconView(R.drawable.ico_tongzhi_zan, like));
                }
                if (vote > 0) {
                    iconList.addView(createIconView(R.drawable.ico_tongzhi_toupiao, vote));
                }
            }


            return null;
        }

        public View createIconView(int iconResource, int count){
            NotifyIconView iconView = new NotifyIconView(context);
            // Example: a count of 3 shows as +3 next to the icon, and 25 pixels of right padding
            // separate neighbouring icons.
            iconView.setIconResource(iconResource).setMessageText("+" + count);
            iconView.setPadding(0, 0, 25, 0);
            return iconView;
        }

        @Override
        public ArrayList getImageUrls(Notification object) {
            return collectImageUrls(object);
        }

        /**
         * With survey options present, up to two option images are taken, and the option list must
         * have at least two entries. If neither option has an image, the secret's image URL is
         * used unless it ends with background/1.jpg. Without options, the secret's own image comes
         * first, with the same URL fallback.
         */
        public ArrayList<String> collectImageUrls(Notification object){
            Secret secret = ((SecretNotification) object).getSecret();
            ArrayList<SecretSurveyOption> secretSurveyOptions = ((SecretNotification) object).getSecretSurveyOptions();
            ArrayList<String> imageUrls = new ArrayList<>();

            if (secretSurveyOptions != null) {
                if (secretSurveyOptions.get(0) != null && secretSurveyOptions.get(0).getImage() != null) {
                    imageUrls.add(secretSurveyOptions.get(0).getImage().getUrl());
                }
                if (secretSurveyOptions.get(1) != null && secretSurveyOptions.get(1).getImage() != null) {
                    imageUrls.add(secretSurveyOptions.get(1).getImage().getUrl());
                }
                //选项没有图片时，显示非默认的背景图
                if (imageUrls.size() == 0 && secret.getImageUrl() != null
                        && !secret.getImageUrl().endsWith("background/1.jpg")) {
                    imageUrls.add(secret.getImageUrl());
                }
            } else {
                //信息图
                if (secret.getImage() != null) {
                    imageUrls.add(secret.getImage().getUrl());
                } else {
                    if (imageUrls.size() == 0 && secret.getImageUrl() != null
                            && !secret.getImageUrl().endsWith("background/1.jpg")) {
                        imageUrls.add(secret.getImageUrl());
                    }
                }
            }
            return imageUrls;
        }

        @Override
        public boolean isHighlighted(Notification object) {
            return isSecretUnread(object);
        }

        public boolean isSecretUnread(Notification notification) {
            return !notification.isRead();
        }
    }

    /**
     * Static, because survey rows need nothing from the enclosing adapter; the info line shows the
     * survey message only while the notification is unread.
     */
    public static class SurveyNotificationViewHolder extends ItemViewHolder<Notification>{
        public ImageView secondOptionImageView;

        public SurveyNotificationViewHolder(View view){
            super(view);
            secondOptionImageView = (ImageView) view.findViewById(R.id.image_2);
        }

        @Override
        public String getContent(Notification object) {
            return getSurveyContent(object);
        }

        @Override
        public String getInfo(Notification object) {
            return getSurveyMessage(object);
        }

        @Override
        public ArrayList getImageUrls(Notification object) {
            return getSurveyImageUrls(object);
        }

        @Override
        public boolean isHighlighted(Notification object) {
            return isSurveyUnread(object);
        }

        public boolean isSurveyUnread(Notification notification) {
            return !notification.isRead();
        }

        public String getSurveyContent(Notification object) {
            return ((SurveyNotification) object).getSurvey().getContent();
        }

        public String getSurveyMessage(Notification object) {
            return object.isRead() ? null : ((SurveyNotification) object).getMessage();
        }

        public ArrayList<String> getSurveyImageUrls(Notification object) {
            List<SurveyOption> surveyOptions = ((SurveyNotification) object).getSurvey().getOptions();
            ArrayList<String> imageUrls = new ArrayList<>();
            // Like the secret holder, this reads options 0 and 1, so a non-null option list needs
            // at least two entries; there is no fallback image.
            if (surveyOptions != null) {
                if (surveyOptions.get(0) != null && surveyOptions.get(0).getImage() != null) {
                    imageUrls.add(surveyOptions.get(0).getImage().getUrl());
                }
                if (surveyOptions.get(1) != null && surveyOptions.get(1).getImage() != null) {
                    imageUrls.add(surveyOptions.get(1).getImage().getUrl());
                }
            }
            return imageUrls;
        }

        @Override
        protected void bindImages(Notification object) {
            loadSurveyImage(object);
        }

        protected void loadSurveyImage(Notification object){
            // The base images are bound first, and only then is the second option's image set on
            // its own view.
            super.bindImages(object);
            Survey survey = ((SurveyNotification) object).getSurvey();
            // After the base images, the second option's image goes into secondOptionImageView. This
            // requires option 1 to exist; without an image the view is cleared.
            SurveyOption secondOption = survey.getOptions().get(1);
            ImageLoader.getInstance().displayImage(secondOption != null && secondOption.getImage() != null ? secondOption.getImage().getUrl() : null, secondOptionImageView);
        }
    }
}
