/*
 * Represents one posted secret in the app: its text and images, counters for shares, likes,
 * dislikes and comments, the current user's relation to it, comment and chat permissions, author
 * details and display settings. parseSecret turns a server MobileSecret into this entity, starting
 * from the object the secret storage returns for that id and updating it in place. Some fields,
 * such as source and the feed display reason, are filled only while still empty. Display state
 * like floor, background color and sort order is left alone by parsing. Survey data is looked up
 * in the survey storage on demand.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.servermodels.MobileSecret;
import com.belvinia.mifengapp.servermodels.SecretExtend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Secret implements Serializable {

	/**
	 * Fixed serialization id; it must stay the same for serialized Secret objects to deserialize.
	 */
	private static final long serialVersionUID = 2254999438742792229L;
	protected String id;
	/**
	 * parseSecret sets this only while it is null or UNKNOWN, so a reason given earlier through a
	 * constructor or setter wins over the server's.
	 */
	protected FeedDisplayReason feedDisplayReason;
	protected String content;
	protected String imageUrl;
	/**
	 * Private, unlike the other fields here, so subclasses reach it only through getSource and
	 * setSource.
	 */
	private String source;
	protected long shareCounts;
	protected long likedCount;
	protected long commentCount;
	protected boolean likedByCurUser;
	protected boolean subscribed;
	protected String eventType;
	protected String nac;//艾特回复访问码

	protected String bibiFineStarType;

	public String getBibiFineStarType() {
		return bibiFineStarType;
	}

	public void setBibiFineStarType(String bibiFineStarType) {
		this.bibiFineStarType = bibiFineStarType;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Bibi getBibi() {
		return bibi;
	}

	public void setBibi(Bibi bibi) {
		this.bibi = bibi;
	}

	protected Bibi bibi;//投票贴

	protected String voteStance;//投票立场

	public String getVoteStance() {
		return voteStance;
	}

	public void setVoteStance(String voteStance) {
		this.voteStance = voteStance;
	}


	public boolean isNotification() {
		return isNotification;
	}

	public void setNotification(boolean notification) {
		isNotification = notification;
	}

	protected boolean isNotification;//是否是通知类型

	protected Date creationTime;

	protected SecretExtend secretExtend;

	protected boolean canComment;

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public SecretExtend getSecretExtend() {
		return secretExtend;
	}

	public void setSecretExtend(SecretExtend secretExtend) {
		this.secretExtend = secretExtend;
	}

	public boolean isCanComment() {
		return canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	// 是否允许对话 true 为可以, false 不可对话
	protected boolean allowConversation;

	// 是否允许加好友申请 true 为可以, false 不可加
	protected boolean canApplicationFriend;

	/**
	 * Holds the int produced by CanCommentReason.parseCanNotCommentReason from the server's
	 * cannot-comment reason. It is kept apart from canComment, which parseSecret copies directly.
	 */
	protected int canCommentReason;

	// 我是否踩过此秘密
	protected boolean dislikedByCurUser;

	// 此秘密被踩的计数
	protected long dislikedCount;

	// 是否允许陌生人私密消息
	protected boolean strangerEnabled;

	/**
	 * 圈子标题头部信息
	 */
	protected Circle circle;

	/**
	 * 秘密主图配图
	 */
	protected ArrayList<Image> images;

	/**
	 * 秘密主缩略图
	 */
	protected ArrayList<Image> mobileThumbnails;

	/**
	 * Not set by parseSecret; it keeps its earlier value, or 0 on a new instance.
	 */
	protected int floor;

	/**
	 * Paging flags that parseSecret leaves unchanged; false on a new instance.
	 */
	protected boolean hasPrev;
	protected boolean hasNext;

	/**
	 * Leaves fields at Java defaults, except bgColor and sort, which take their initializer
	 * values.
	 */
	public Secret() {
	}

	public Secret(String id) {
		this.id = id;
	}

	public Secret(String id, String content, String imageUrl, String source, boolean subscribed, FeedDisplayReason feedDisplayReason, Circle authorOrg) {
		this.id = id;
		this.content = content;
		this.imageUrl = imageUrl;
		this.source = source;
		this.subscribed = subscribed;
		this.feedDisplayReason = feedDisplayReason;
		this.authorOrg = authorOrg;
	}

	public String getNac() {

		return nac;

	}

	public void setNac(String nac) {
		this.nac = nac;
	}

	public ButtonStatusEnum getMobileFollowButtonStatus() {
		return mobileFollowButtonStatus;
	}

	public void setMobileFollowButtonStatus(ButtonStatusEnum mobileFollowButtonStatus) {
		this.mobileFollowButtonStatus = mobileFollowButtonStatus;
	}

	protected ButtonStatusEnum mobileFollowButtonStatus;

	/**
	 * Delegates with a null source and a null feedDisplayReason, so both count as empty for
	 * parseSecret's fill-if-empty checks.
	 */
	public Secret(String id, String content, String imageUrl, boolean subscribed, Circle authorOrg) {
		this(id, content, imageUrl, null, subscribed, null, authorOrg);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isLikedByCurUser() {
		return likedByCurUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getShareCounts() {
		return shareCounts;
	}

	public void setShareCounts(long shareCounts) {
		this.shareCounts = shareCounts;
	}

	public long getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(long likedCount) {
		this.likedCount = likedCount;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public void setLikedByCurUser(boolean likedByCurUser) {
		this.likedByCurUser = likedByCurUser;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean isAllowConversation() {
		return allowConversation;
	}

	public void setAllowConversation(boolean allowConversation) {
		this.allowConversation = allowConversation;
	}

	public boolean isCanApplicationFriend() {
		return canApplicationFriend;
	}

	public void setCanApplicationFriend(boolean canApplicationFriend) {
		this.canApplicationFriend = canApplicationFriend;
	}

	public FeedDisplayReason getFeedDisplayReason() {
		return feedDisplayReason;
	}

	public void setFeedDisplayReason(FeedDisplayReason feedDisplayReason) {
		this.feedDisplayReason = feedDisplayReason;
	}

	public int getCanCommentReason() {
		return canCommentReason;
	}

	public void setCanCommentReason(int canCommentReason) {
		this.canCommentReason = canCommentReason;
	}

	public boolean isDislikedByCurUser() {
		return dislikedByCurUser;
	}

	public void setDislikedByCurUser(boolean dislikedByCurUser) {
		this.dislikedByCurUser = dislikedByCurUser;
	}

	public long getDislikedCount() {
		return dislikedCount;
	}

	public void setDislikedCount(long dislikedCount) {
		this.dislikedCount = dislikedCount;
	}

	public boolean isStrangerEnabled() {
		return strangerEnabled;
	}

	public void setStrangerEnabled(boolean strangerEnabled) {
		this.strangerEnabled = strangerEnabled;
	}

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Image thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Stores an Android color resource id, not a resolved color value; parseSecret never changes
	 * it.
	 */
	protected int bgColor = R.color.background;

	/**
	 * Defaults to ascending; parseSecret never changes it.
	 */
	protected Sort sort = Sort.ASC;

	protected boolean isAuthor;

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getFloor() {
		return floor;
	}

	/**
	 * Returns the list assigned from MobileSecret.getLabels by parseSecret; null until a parse has
	 * set it.
	 */
	public List<String> getTags() {
		return tags;
	}

	public Sort getSort() {
		return sort;
	}

	public void setSort(Sort sort) {
		this.sort = sort;
	}

	public boolean isAuthor() {
		return isAuthor;
	}

	public void setAuthor(boolean author) {
		isAuthor = author;
	}

	public boolean hasPrev() {
		return hasPrev;
	}

	public void setHasPrev(boolean hasPrev) {
		this.hasPrev = hasPrev;
	}

	public boolean hasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	// 秘密被封
	protected boolean blocked;

	/**
	 * Parsed with Circle.parseCircle like circle, but from the server's separate authorOrg value.
	 */
	protected Circle authorOrg;

	protected boolean isFromFriend; // 是否来自于好友秘密流

	protected ScopedUser authorScopedUser; // 作者scopedUser

	/**
	 * Kept as the server's string; no unit or format is applied here.
	 */
	protected String distance;

	protected Image image;
	protected Image thumbnail;

	protected List<String> tags;

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getBgColor() {
		return bgColor;
	}

	public Circle getAuthorOrg() {
		return authorOrg;
	}

	public void setAuthorOrg(Circle authorOrg) {
		this.authorOrg = authorOrg;
	}

	public boolean isFromFriend() {
		return isFromFriend;
	}

	public void setIsFromFriend(boolean isFromFriend) {
		this.isFromFriend = isFromFriend;
	}

	public ScopedUser getAuthorScopedUser() {
		return authorScopedUser;
	}

	public void setAuthorScopedUser(ScopedUser authorScopedUser) {
		this.authorScopedUser = authorScopedUser;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

	public ArrayList<Image> getMobileThumbnails() {
		return mobileThumbnails;
	}

	public void setMobileThumbnails(ArrayList<Image> mobileThumbnails) {
		this.mobileThumbnails = mobileThumbnails;
	}

	/**
	 * 把mobileSecret转换成secret实体
	 */
	public static Secret parseSecret(MobileSecret mobileSecret) {
		// Null input gives null before any storage lookup happens.
		if (mobileSecret == null) {
			return null;
		}

		// When storage has an object for this id, fields this method does not assign keep their
		// earlier values. These include floor, bgColor, sort, the paging flags, blocked,
		// eventType, isNotification and secretSurvey. Only when storage returns null is a fresh
		// instance used.
		Secret secret = AppFacade.instance().getSecretStorage().getSecret(mobileSecret.getId());
		if (secret == null) {
			secret = new Secret();
		}

		secret.id = mobileSecret.getId();
		secret.content = mobileSecret.getContent();
		secret.imageUrl = mobileSecret.getImageUrl();
		secret.shareCounts = mobileSecret.getShareCounts();
		secret.likedCount = mobileSecret.getLikedCounts();
		secret.commentCount = mobileSecret.getCommentCounts();
		secret.likedByCurUser = mobileSecret.isLikedByCurUser();
		secret.dislikedByCurUser = mobileSecret.isDislikedByCurUser();
		secret.dislikedCount = mobileSecret.getDislikedCounts();
		secret.tags = mobileSecret.getLabels();
		secret.isAuthor = mobileSecret.isAuthor();
		secret.subscribed = mobileSecret.isSubscribed();
		secret.allowConversation = mobileSecret.isAllowConversation();
		// Converts the server's reason into the int code kept in canCommentReason.
		secret.canCommentReason = CanCommentReason.parseCanNotCommentReason(mobileSecret.getCanNotCommentReason());
		secret.canComment = mobileSecret.isCanComment();
		secret.strangerEnabled = mobileSecret.isStrangerEnabled();
		secret.circle = Circle.parseCircle(mobileSecret.getCircle());
		secret.image = Image.parseImage(mobileSecret.getImage());
		// The image lists are replaced only when the server sends a list; with null, the earlier
		// list (or null on a new object) stays. The cast requires Image.parse to return an
		// ArrayList.
		if (mobileSecret.getImages() != null) {
			secret.images = (ArrayList<Image>) Image.parse(mobileSecret.getImages());
		}
		if (mobileSecret.getMobileThumbnails() != null) {
			secret.mobileThumbnails = (ArrayList<Image>) Image
			        .parse(mobileSecret.getMobileThumbnails());
		}
		secret.thumbnail = Image.parseImage(mobileSecret.getThumbnail());
		secret.authorOrg = Circle.parseCircle(mobileSecret.getAuthorOrg());
		secret.isFromFriend = mobileSecret.isFromFriend();
		secret.authorScopedUser = ScopedUser.parseScopedUser(mobileSecret.getAuthorScopedUser());
		secret.distance = mobileSecret.getDistance();
		secret.nac = mobileSecret.getNac();
		secret.creationTime = mobileSecret.getCreationTime();
		secret.canApplicationFriend = mobileSecret.isCanApplicationFriend();
		// The source is taken from the server only when StringUtils.isBlank accepts the current value. Otherwise
		// a source set earlier stays.
		if (StringUtils.isBlank(secret.getSource())) {
			secret.setSource(mobileSecret.getSource());
		}
		// Same fill-if-empty rule as for source. For example, a stored secret whose reason is
		// already known keeps it even when the server sends a different one.
		if (secret.getFeedDisplayReason() == null
		        || secret.getFeedDisplayReason() == FeedDisplayReason.UNKNOWN) {
			secret.setFeedDisplayReason(FeedDisplayReason.parseFeedDisplayReason(mobileSecret
			        .getMobileFeedDisplayReason()));
		}
		secret.secretExtend = mobileSecret.getSecretExtend();
		secret.mobileFollowButtonStatus = mobileSecret.getMobileFollowButtonStatus();
		// Records the author's follow button status with FollowHandler, keyed by user id. When the
		// author, the user id or the status is missing, this call leaves FollowHandler untouched.
		if (secret.authorScopedUser != null && secret.authorScopedUser.getUserId() != null && secret.mobileFollowButtonStatus != null) {
			FollowHandler.putButtonStatus(secret.authorScopedUser.getUserId(),
					secret.mobileFollowButtonStatus);
		}
		secret.voteStance = mobileSecret.getVoteStance();
		secret.bibi = mobileSecret.getBibi();
		secret.bibiFineStarType = mobileSecret.getBibiFineStarType();
		return secret;
	}

	/**
	 * Cache filled by getSurvey; package-private and never set by parseSecret.
	 */
	SecretSurvey secretSurvey;

	/**
	 * Returns this secret has a secret survey or not.
	 */
	public boolean isSurvey() {
		// Queries the survey storage on each call and does not use the secretSurvey cache.
		return AppFacade.instance().getSecretSurveyStorage().getSecretSurvey(getId()) != null;
	}

	/**
	 * Returns the survey of this secret.
	 */
	public SecretSurvey getSurvey() {
		// Only a non-null lookup is cached; while storage has no survey for this id, each call
		// queries it again.
		if (secretSurvey == null) {
			secretSurvey = AppFacade.instance().getSecretSurveyStorage().getSecretSurvey(getId());
		}
		return secretSurvey;
	}

	/**
	 * Returns whether this secret belongs to a circle that needs organization
	 * validation or not.
	 */
	public boolean isOrgValidationNeeded() {
		// True only when all three hold: a circle is present, that circle requires organization
		// validation, and the private preference organizationValidationNeeded is true. The
		// preference counts as false when absent.
		return getCircle() != null && getCircle().isOrganizationValidationNeeded()
		        && AppFacade.instance().getPreferencesHelper()
		                .getPrivate(boolean.class, "organizationValidationNeeded", false);
	}

}
