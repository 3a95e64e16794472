/*
 * Holds one comment with its author, time, floor, like and dislike counts, permission flags, send
 * status, vote data, images and a list of replies that are themselves Comment objects. Instances
 * come either from the text constructor, for a comment written locally, or from parseComment,
 * which copies a server MobileComment field by field. parseComment recurses through the replies
 * via parseComments. Most setters return nothing, while the vote and image setters return this so
 * calls can be chained.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.servermodels.MobileComment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comment {

    private String id;

    private String content;

    private ScopedUser scopedUser;

    private Date commentTime;

    private int floor;

    private long likedCount;

    private boolean likedByCurUser;

    private long dislikedCount;

    private boolean dislikedByCurUser;

    private boolean isSecretAuthor;

    private boolean canDelete;

    private boolean allowConversation;

    private boolean isHot;

    private boolean isBlocked;

    /**
     * Boxed, so unlike the other flags it can be null. Callers of isFromCircle must check it
     * before unboxing.
     */
    private Boolean isFromCircle;
    // 来源
    private String source;
    //发送状态
    private CommentStatus status;

    /**
     * Direct replies, each a full Comment. It may be null until getReplies first runs and puts an
     * empty list in its place.
     */
    private List<Comment> replies;

    /**
     * Count taken from the source and kept apart from replies; nothing here keeps it equal to
     * replies.size().
     */
    private long replyCount;

    private ScopedUser repliedScopedUser;

    private String rootCommentId;

    private String repliedCommentId;

    private boolean canApplicationFriend;// 是否能申请添加好友

    private String name;// 投票名称

    private String voteStance;// 投票状态

    private List<Image> mobileThumbnails;//图片的小图url

    private List<Image> images;//图片的大图url

    public boolean isCanApplicationFriend() {
        return canApplicationFriend;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this, so a caller can write setName(n).setVoteStance(s).
     */
    public Comment setName(String name) {
        this.name = name;
        return this;
    }

    public String getVoteStance() {
        return voteStance;
    }

    public Comment setVoteStance(String voteStance) {
        this.voteStance = voteStance;
        return this;
    }

    public List<Image> getMobileThumbnails() {
        return mobileThumbnails;
    }

    public Comment setMobileThumbnails(List<Image> mobileThumbnails) {
        this.mobileThumbnails = mobileThumbnails;
        return this;
    }

    public List<Image> getImages() {
        return images;
    }

    public Comment setImages(List<Image> images) {
        this.images = images;
        return this;
    }

    public void setCanApplicationFriend(boolean canApplicationFriend) {
        this.canApplicationFriend = canApplicationFriend;
    }

    public Comment() {
    }

    /**
     * Builds a comment from local text. Emoticons in the text are converted by
     * EmoticonHelper.toFormattedIds, the time comes from the current clock, and the author is a
     * ScopedUser built from three nulls and true. Id and status stay null until the caller sets
     * them.
     */
    public Comment(String content) {
        this.content = EmoticonHelper.toFormattedIds(content);
        this.commentTime = new Date(System.currentTimeMillis());
        this.scopedUser = new ScopedUser(null, null, null, true);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ScopedUser getScopedUser() {
        return scopedUser;
    }

    public void setScopedUser(ScopedUser scopedUser) {
        this.scopedUser = scopedUser;
    }

    public Date getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Date commentTime) {
        this.commentTime = commentTime;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public long getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(long likedCount) {
        this.likedCount = likedCount;
    }

    public boolean isLikedByCurUser() {
        return likedByCurUser;
    }

    public void setLikedByCurUser(boolean likedByCurUser) {
        this.likedByCurUser = likedByCurUser;
    }

    public long getDislikedCount() {
        return dislikedCount;
    }

    public void setDislikedCount(long dislikedCount) {
        this.dislikedCount = dislikedCount;
    }

    public boolean isDislikedByCurUser() {
        return dislikedByCurUser;
    }

    public void setDislikedByCurUser(boolean dislikedByCurUser) {
        this.dislikedByCurUser = dislikedByCurUser;
    }

    public boolean isSecretAuthor() {
        return isSecretAuthor;
    }

    public void setSecretAuthor(boolean isSecretAuthor) {
        this.isSecretAuthor = isSecretAuthor;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isAllowConversation() {
        return allowConversation;
    }

    public void setAllowConversation(boolean allowConversation) {
        this.allowConversation = allowConversation;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public Boolean isFromCircle() {
        return isFromCircle;
    }

    public void setIsFromCircle(Boolean isFromCircle) {
        this.isFromCircle = isFromCircle;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public CommentStatus getStatus() {
        return status;
    }

    public void setStatus(CommentStatus status) {
        this.status = status;
    }

    /**
     * Creates an empty list on first use, so this never returns null and callers may add to the
     * result directly. A null passed to setReplies is replaced on the next call.
     */
    public List<Comment> getReplies() {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        return replies;
    }

    public void setReplies(List<Comment> replies) {
        this.replies = replies;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public ScopedUser getRepliedScopedUser() {
        return repliedScopedUser;
    }

    public void setRepliedScopedUser(ScopedUser repliedScopedUser) {
        this.repliedScopedUser = repliedScopedUser;
    }

    public String getRootCommentId() {
        return rootCommentId;
    }

    public void setRootCommentId(String rootCommentId) {
        this.rootCommentId = rootCommentId;
    }

    public String getRepliedCommentId() {
        return repliedCommentId;
    }

    public void setRepliedCommentId(String repliedCommentId) {
        this.repliedCommentId = repliedCommentId;
    }

    /**
     * Returns null for null input. Plain fields are copied straight across and both users go
     * through ScopedUser.parseScopedUser. Status is forced to SUCCESS, so a parsed comment never
     * shows as SENDING or FAILED.
     */
    public static Comment parseComment(MobileComment mobileComment) {
        if (mobileComment == null) {
            return null;
        }

        Comment comment = new Comment();

        comment.id = mobileComment.getId();
        comment.content = mobileComment.getContent();
        comment.scopedUser = ScopedUser.parseScopedUser(mobileComment.getScopedUser());
        comment.commentTime = mobileComment.getCommentTime();
        comment.floor = mobileComment.getFloor();
        comment.likedCount = mobileComment.getLikedCount();
        comment.likedByCurUser = mobileComment.isLikedByCurUser();
        comment.dislikedByCurUser = mobileComment.isDislikedByCurUser();
        comment.dislikedCount = mobileComment.getDislikedCount();
        comment.isSecretAuthor = mobileComment.isSecretAuthor();
        comment.canDelete = mobileComment.isCanDelete();
        comment.allowConversation = mobileComment.isAllowConversation();
        comment.isHot = mobileComment.isHot();
        comment.isBlocked = mobileComment.isBlocked();
        comment.isFromCircle = mobileComment.isFromCircle();
        comment.source = mobileComment.getSource();
        comment.status = CommentStatus.SUCCESS;
        comment.canApplicationFriend = mobileComment.isCanApplicationFriend();

        comment.repliedScopedUser = ScopedUser.parseScopedUser(mobileComment.getRepliedScopedUser());
        // A missing reply count becomes 0; otherwise the boxed value is unboxed, so 7 gives 7L.
        comment.replyCount = mobileComment.getReplyCount() == null ? 0 : mobileComment.getReplyCount().longValue();
        // Each reply passes through parseComment again, so a comment with two replies that each
        // have one reply yields a three-level tree. The list here is never null.
        comment.replies = parseComments(mobileComment.getReplies());

        //投票相关
        comment.voteStance = mobileComment.getVoteStance();
        comment.images = mobileComment.getImages();
        comment.mobileThumbnails = mobileComment.getMobileThumbnails();

        return comment;
    }

    /**
     * Always returns a new list, empty for null or empty input. Input order is kept and null
     * entries are dropped, so three entries with one null give a list of two.
     */
    public static List<Comment> parseComments(List<MobileComment> mobileComments) {
        List<Comment> comments = new ArrayList<>();

        if (mobileComments != null && !mobileComments.isEmpty()) {
            for (MobileComment mobileComment : mobileComments) {
                Comment comment = parseComment(mobileComment);
                if (comment != null) {
                    comments.add(comment);
                }
            }
        }
        return comments;
    }

    /**
     * Send state: parseComment sets SUCCESS, and the text constructor leaves it null.
     */
    public enum CommentStatus {
        SENDING,
        FAILED,
        SUCCESS
    }
}
