/*
 * Builds the client-side view of one secret notification from a MobileSecretNotification.
 * parseNotification copies the secret's id, content, image and subscription into a new Secret,
 * copies the read flag and the like, comment, reply and vote counts, and converts new comments,
 * the logged-in scoped user and survey options with their own parse helpers. parse applies it
 * across a list, and Notification.parseNotifications calls it for each secret item in a mixed
 * list. getNotificationIdsString joins the stored ids into one comma-separated string.
 */
package com.belvinia.mifengapp.mifeng.models.entities.notification;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.servermodels.MobileSecretNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 秘密通知，其中包含秘密 {@link Secret}, 登录用户 {@link ScopedUser}, 被赞/被评论情况，及新评论
 * {@link Comment}. <br>
 */

public class SecretNotification extends Notification {
    private static final int NEW_COMMENT_LIMIT = 3;
    private Secret secret;
    /**
     * These counts are copied unchanged from the server notification in parseNotification; nothing
     * here recomputes them.
     */
    private int numAboutLike;
    private int numAboutComment;
    private int numAboutReply;
    private int numAboutVote;

    /**
     * Filled by SecretSurveyOption.parse from the server's survey options.
     */
    private ArrayList<SecretSurveyOption> secretSurveyOptions;
    private boolean aboutVote;

    /**
     * Starts as an empty list, so getNewComments is non-null on a new instance; parseNotification
     * replaces it with whatever Comment.parseComments returns.
     */
    private List<Comment> newComments = new ArrayList<Comment>();
    private ScopedUser loginScopedUser;
    /**
     * Null unless set; getNotificationIdsString treats null as an empty string.
     */
    private ArrayList<String> notificationIds;

    public int getNumAboutVote() {
        return numAboutVote;
    }

    public void setNumAboutVote(int numAboutVote) {
        this.numAboutVote = numAboutVote;
    }

    public boolean isAboutVote() {
        return aboutVote;
    }

    public void setAboutVote(boolean aboutVote) {
        this.aboutVote = aboutVote;
    }

    public ArrayList<SecretSurveyOption> getSecretSurveyOptions() {
        return secretSurveyOptions;
    }

    public void setSecretSurveyOptions(ArrayList<SecretSurveyOption> secretSurveyOptions) {
        this.secretSurveyOptions = secretSurveyOptions;
    }

    public ArrayList<String> getNotificationIds() {
        return notificationIds;
    }

    /**
     * Joins ids with a comma between neighbours and none at the end: ["a", "b", "c"] gives
     * "a,b,c", a single id gives just that id, and both null and an empty list give "".
     */
    public String getNotificationIdsString() {
        if (this.notificationIds == null) {
            return "";
        } else {
            int length = notificationIds.size();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                buffer.append(notificationIds.get(i));
                if (i < (length - 1)) {
                    buffer.append(",");
                }
            }

            return buffer.toString();
        }
    }

    public void setNotificationIds(ArrayList<String> notificationIds) {
        this.notificationIds = notificationIds;
    }

    public Secret getSecret() {
        return secret;
    }

    public void setSecret(Secret secret) {
        this.secret = secret;
    }

    public int getNumAboutLike() {
        return numAboutLike;
    }

    public void setNumAboutLike(int numAboutLike) {
        this.numAboutLike = numAboutLike;
    }

    public int getNumAboutComment() {
        return numAboutComment;
    }

    public void setNumAboutComment(int numAboutComment) {
        this.numAboutComment = numAboutComment;
    }

    public int getNumAboutReply() {
        return numAboutReply;
    }

    public void setNumAboutReply(int numAboutReply) {
        this.numAboutReply = numAboutReply;
    }

    public List<Comment> getNewComments() {
        return newComments;
    }

    public void setNewComments(List<Comment> newComments) {
        this.newComments = newComments;
    }

    public ScopedUser getLoginScopedUser() {
        return loginScopedUser;
    }

    public void setLoginScopedUser(ScopedUser loginScopedUser) {
        this.loginScopedUser = loginScopedUser;
    }

    /**
     * Covers the secret, three counts, new comments and user; vote fields, survey options and ids
     * are left out.
     */
    @Override
    public String toString() {
        return "SecretNotification [secret=" + secret + ", numAboutLike=" + numAboutLike + ", numAboutComment=" + numAboutComment + ", numAboutReply=" + numAboutReply + ", newComments=" + newComments +
                ", loginScopedUser=" + loginScopedUser + "]";
    }

    /**
     * Returns null for null input, otherwise a SecretNotification typed as Notification, hence the
     * cast on each subclass setter. The Secret gets null as its fifth argument; every other value
     * comes straight from the matching getter.
     */
    public static Notification parseNotification(MobileSecretNotification notification) {
        Notification secretNotification = null;
        if (notification != null) {
            secretNotification = new SecretNotification();
            Secret secret = new Secret(notification.getSecretId(), notification.getContent(), notification.getImageUrl(), notification.isSubscribed(), null);
            ((SecretNotification) secretNotification).setSecret(secret); // 秘密
            // setRead is declared on Notification, so this call needs no cast.
            secretNotification.setRead(notification.isRead());
            ((SecretNotification) secretNotification).setNumAboutLike(notification.getNumAboutLike()); // 点赞量
            ((SecretNotification) secretNotification).setNumAboutComment(notification.getNumAboutComment()); // 评论数量
            ((SecretNotification) secretNotification).setNumAboutReply(notification.getNumAboutReply()); // 回复数量
            ((SecretNotification) secretNotification).setNewComments(Comment.parseComments(notification.getNewComments())); // 新的评论列表
            ((SecretNotification) secretNotification).setNotificationIds(notification.getNotificationIds());
            ((SecretNotification) secretNotification).setLoginScopedUser(ScopedUser.parseScopedUser(notification.getLoginScopedUser()));
            ((SecretNotification) secretNotification).setSecretSurveyOptions(SecretSurveyOption.parse(notification.getMobileSecretSurveyOptions()));
            ((SecretNotification) secretNotification).setAboutVote(notification.isAboutVote());
            ((SecretNotification) secretNotification).setNumAboutVote(notification.getNumAboutVote());
            ((SecretNotification) secretNotification).setNotification(notification.isNotification());
        }

        return secretNotification;
    }

    /**
     * Returns a new empty list for null or empty input; otherwise keeps input order and drops
     * entries that parseNotification turns into null, which happens only for null elements.
     */
    public static List<Notification> parse(List<MobileSecretNotification> notifications) {
        List<Notification> parsedNotifications = new ArrayList<Notification>();

        if (notifications == null || notifications.isEmpty()) {
            return parsedNotifications;
        }

        for (MobileSecretNotification notification : notifications) {
            Notification secretnotification = parseNotification(notification);
            if (secretnotification != null) {
                parsedNotifications.add(secretnotification);
            }
        }

        return parsedNotifications;
    }

}
