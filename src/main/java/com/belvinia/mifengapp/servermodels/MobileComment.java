/*
 * Holds one comment as sent to the mobile client, with its text, author, reply target, vote
 * counts, per-viewer flags, images and nested replies. Three public constructors give three
 * shapes: all fields at their defaults, a comment carrying a reply count and reply list, or a
 * reply carrying the user it answers. The last two go through a private constructor, which first
 * calls the six-argument constructor for the identity fields and then copies the counters and
 * flags. Later changes come only through the few setters.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.mifeng.models.entities.Image;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobileComment {

	private String id;
	private String content;
	private MobileScopedUser scopedUser;

	/**
	 * Copied from scopedUser.getName() by the six-argument constructor, so it holds the value
	 * returned at construction time.
	 */
	@Deprecated
	private String name;

	/**
	 * Copied from scopedUser.getAvatar() at construction, in the same way as name.
	 */
	@Deprecated
	private String avatar;

	private Date commentTime;

	@Deprecated
	private int floor;

	private long likedCount;

	private boolean likedByCurUser;

	private boolean isSecretAuthor;

	private boolean canDelete;

	private boolean allowConversation;

	private boolean isHot;

	/**
	 * No constructor sets this field, so it stays false until setBlocked is called.
	 */
	private boolean isBlocked;

	/**
	 * A boxed Boolean, unlike the other flags, so it can be null as well as true or false.
	 */
	private Boolean isFromCircle;

	private String source;

	private long dislikedCount;

	private boolean dislikedByCurUser;

	private String foldReason;

	private MobileScopedUser repliedScopedUser;

	/**
	 * Boxed, so it stays null unless the reply-list constructor set it. That constructor autoboxes
	 * its primitive long argument.
	 */
	private Long replyCount;

	private List<MobileComment> replies;

	private boolean canApplicationFriend;

	private List<Image> mobileThumbnails;

	private List<Image> images;

	private ArrayList<String> notificationIds;

	private String voteStance;


	public String getVoteStance() {
		return voteStance;
	}

	public List<Image> getMobileThumbnails() {
		return mobileThumbnails;
	}

	public List<Image> getImages() {
		return images;
	}

	public boolean isCanApplicationFriend() {
		return canApplicationFriend;
	}

	public void setCanApplicationFriend(boolean canApplicationFriend) {
		this.canApplicationFriend = canApplicationFriend;
	}

	public ArrayList<String> getNotificationIds() {
		return notificationIds;
	}

	public void setNotificationIds(ArrayList<String> notificationIds) {
		this.notificationIds = notificationIds;

	}

	/**
	 * Leaves every field at its default: null references, zero counts and false flags.
	 */
	public MobileComment() {

	}


	/**
	 * Builds a comment that carries its replies. Only this constructor sets replyCount and
	 * replies, and repliedScopedUser stays null.
	 */
	public MobileComment(String id, String content, Date commentTime,
			int floor, long likedCount, boolean likedByCurUser,
			boolean isSecretAuthor, boolean canDelete,
			boolean allowConversation, boolean isHot, Boolean isFromCircle,
			String source, long dislikedCount, boolean dislikedByCurUser,
			String foldReason, MobileScopedUser scopedUser,
			long replyCount, List<MobileComment> replies) {
		this(id, content, commentTime, floor, likedCount,
				likedByCurUser, isSecretAuthor, canDelete, allowConversation,
				isHot, isFromCircle, source, dislikedCount, dislikedByCurUser,
				foldReason, scopedUser);
		this.replyCount = replyCount;
		this.replies = replies;
	}

	/**
	 * Builds a reply to another user. It sets repliedScopedUser after delegating, and replyCount
	 * and replies stay null.
	 */
	public MobileComment(String id, String content, Date commentTime,
			int floor, long likedCount, boolean likedByCurUser,
			boolean isSecretAuthor, boolean canDelete,
			boolean allowConversation, boolean isHot, Boolean isFromCircle,
			String source, long dislikedCount, boolean dislikedByCurUser,
			String foldReason, MobileScopedUser scopedUser,
			MobileScopedUser repliedScopedUser) {
		this(id, content, commentTime, floor, likedCount,
				likedByCurUser, isSecretAuthor, canDelete, allowConversation,
				isHot, isFromCircle, source, dislikedCount, dislikedByCurUser,
				foldReason, scopedUser);
		this.repliedScopedUser = repliedScopedUser;
	}

	/**
	 * Shared body for the two public long constructors. The six-argument call must come first
	 * because Java requires this(...) as the first statement.
	 */
	private MobileComment(String id, String content, Date commentTime,
			int floor, long likedCount, boolean likedByCurUser,
			boolean isSecretAuthor, boolean canDelete,
			boolean allowConversation, boolean isHot, Boolean isFromCircle,
			String source, long dislikedCount, boolean dislikedByCurUser,
			String foldReason, MobileScopedUser scopedUser) {
		// Passes null for repliedScopedUser, so the reply constructor overwrites that field
		// afterwards. If scopedUser is null, a NullPointerException is thrown here.
		this(id, content, commentTime, floor, scopedUser, null);

		this.likedCount = likedCount;
		this.likedByCurUser = likedByCurUser;
		this.isSecretAuthor = isSecretAuthor;
		this.canDelete = canDelete;
		this.allowConversation = allowConversation;
		this.isHot = isHot;
		this.isFromCircle = isFromCircle;
		this.source = source;
		this.dislikedCount = dislikedCount;
		this.dislikedByCurUser = dislikedByCurUser;
		this.foldReason = foldReason;
	}

	/**
	 * scopedUser must not be null, because getName() and getAvatar() are called on it at once to
	 * fill the name and avatar fields.
	 */
	public MobileComment(String id, String content, Date commentTime, int floor,
			MobileScopedUser scopedUser, MobileScopedUser repliedScopedUser) {
		this.id = id;
		this.content = content;
		this.scopedUser = scopedUser;
		this.name = scopedUser.getName();
		this.avatar = scopedUser.getAvatar();
		this.commentTime = commentTime;
		this.floor = floor;
		this.repliedScopedUser = repliedScopedUser;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public MobileScopedUser getScopedUser() {
		return scopedUser;
	}

	@Deprecated
	public String getName() {
		return name;
	}

	@Deprecated
	public String getAvatar() {
		return avatar;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	@Deprecated
	public int getFloor() {
		return floor;
	}

	public long getLikedCount() {
		return likedCount;
	}

	public boolean isLikedByCurUser() {
		return likedByCurUser;
	}

	public boolean isSecretAuthor() {
		return isSecretAuthor;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public boolean isAllowConversation() {
		return allowConversation;
	}

	public boolean isHot() {
		return isHot;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	/**
	 * Can return null, and unboxing that result in a boolean condition throws a
	 * NullPointerException.
	 */
	public Boolean isFromCircle() {
		return isFromCircle;
	}

	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public String getSource() {
		return source;
	}

	public long getDislikedCount() {
		return dislikedCount;
	}

	public boolean isDislikedByCurUser() {
		return dislikedByCurUser;
	}

	public String getFoldReason() {
		return foldReason;
	}

	public MobileScopedUser getRepliedScopedUser() {
		return repliedScopedUser;
	}

	/**
	 * Null for objects built by any constructor except the reply-list one.
	 */
	public Long getReplyCount() {
		return replyCount;
	}

	public List<MobileComment> getReplies() {
		return replies;
	}


	@Override
	public String toString() {
		// Each nested reply is printed through its own toString via the list, so deep reply trees
		// give long output. It leaves out voteStance, canApplicationFriend, the image lists and
		// notificationIds.
		return "MobileComment [id=" + id + ", content=" + content
				+ ", scopedUser=" + scopedUser + ", name=" + name + ", avatar="
				+ avatar + ", commentTime=" + commentTime + ", floor=" + floor
				+ ", likedCount=" + likedCount + ", likedByCurUser="
				+ likedByCurUser + ", isSecretAuthor=" + isSecretAuthor
				+ ", canDelete=" + canDelete + ", allowConversation="
				+ allowConversation + ", isHot=" + isHot + ", isBlocked="
				+ isBlocked + ", isFromCircle=" + isFromCircle + ", source="
				+ source + ", dislikedCount=" + dislikedCount
				+ ", dislikedByCurUser=" + dislikedByCurUser + ", foldReason="
				+ foldReason + ", repliedScopedUser=" + repliedScopedUser
				+ ", replyCount=" + replyCount + ", replies=" + replies + "]";
	}
	
}
