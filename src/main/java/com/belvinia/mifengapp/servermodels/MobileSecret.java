/*
 * Carries one secret post as sent to the mobile client: its text, a main image with its detail and
 * thumbnail plus lists of further images and their thumbnails, interaction counts, the current
 * user's like, dislike and follow state, permission flags, and author, circle, label and extension
 * data. Objects are filled through the 12-argument constructor or the setters and read back
 * through getters. Apart from toString, setCanNotComment is the only method with logic: it derives
 * canComment from whether a reason is given. The countdown pair is remainTimeInMs, which may be
 * null, and totalTimeInMs, which starts at TOTAL_TIME_IN_MS, one hour.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;

import java.util.Date;
import java.util.List;

/**
 * 秘密
 * 
 * 
 */
public class MobileSecret implements MobileFeed {
    /**
     * 总时长.1小时
     */
    public static final long TOTAL_TIME_IN_MS = 60 * 1000l * 60;
    /**
     * Unique识别号
     */
    protected String id;
    /**
     * 正文
     */
    protected String content;
    /**
     * 图片1
     */
    private String imageUrl;
    /**
     * 图片1详细信息
     */
    private MobileImage image;
    /**
     * 缩略图1
     */
    private MobileImage thumbnail;
    /**
     * 图片2 - 3
     */
    private List<MobileImage> images;
    /**
     * 图片2 - 3 的缩略图
     */
    private List<MobileImage> mobileThumbnails;
    /**
     * 来源
     */
    @Deprecated
    private String source;
    /**
     * 点赞次数
     */
    private long likedCounts;
    /**
     * 点踩次数
     */
    private long dislikedCounts;
    /**
     * 评论次数
     */
    private long commentCounts;
    /**
     * 分享次数
     */
    private long shareCounts;
    /**
     * 当前用户是否点赞过
     */
    private boolean likedByCurUser;
    /**
     * 当前用户是否点踩过
     */
    private boolean dislikedByCurUser;
    /**
     * True when the current user may comment; setCanNotComment keeps it equal to
     * canNotCommentReason == null, but setCanComment writes it alone, so whichever of the two is
     * called last decides the value.
     */
    private boolean canComment;
    private boolean canTransfigure;

    /**
     * 当前用户是否是作者
     */
    private boolean isAuthor;
    /**
     * 当前用户是否关注过
     */
    private boolean subscribed;
    /**
     * 关注按钮状态
     */
    private ButtonStatusEnum mobileFollowButtonStatus;
    /**
     * 剩余时长, 毫秒
     */
    private Long remainTimeInMs;
    /**
     * 总时长, 毫秒
     */
    private long totalTimeInMs = TOTAL_TIME_IN_MS;
    /**
     * 创建时间
     */
    private Date creationTime;
    /**
     * 是否允许私聊
     */
    private boolean allowConversation;
    /**
     * 不能评论理由
     */
    private MobileCanNotCommentReason canNotCommentReason;
    /**
     * 出现在list原因
     */
    @Deprecated
    private MobileFeedDisplayReason mobileFeedDisplayReason;

    /**
     * 是否开启陌生人功能
     */
    private boolean strangerEnabled;

    /**
     * 是否来自好友
     */
    private boolean isFromFriend;

    /**
     * Protected, like id, content, circle, bibiFineStarType and canApplicationFriend, so code in
     * subclasses and in this package can reach it without going through the accessors.
     */
    protected MobileOrganizationV2 authorOrg;

    /**
     * There is no setter; outside subclass and package code it is set only by the 12-argument
     * constructor.
     */
    protected MobileCircle circle;
    /**
     * 标签
     */
    private List<String> labels;
    /**
     * 发布秘密身份
     */
    private MobileScopedUser authorScopedUser;

    protected boolean canApplicationFriend;

    private String voteStance;
    /**
     * 秘密折叠原因
     */
    private String foldReason;
    /**
     * 距离
     */
    private String distance;
    /**
     * 闭5原生扩展字段
     */
    private SecretExtend secretExtend;
    /**
     * bibi内容
     */
    private Bibi bibi;
    /**
     * bibi星球类型
     */
    protected String bibiFineStarType;
    /**
     * 闭5nac属性
     */
    private String nac;

    /**
     * Returns the same field as canComment(); the two accessors give the same answer.
     */
    public boolean isCanComment() {
        return canComment;
    }

    /**
     * Writes the flag without touching canNotCommentReason, so getCanNotCommentReason keeps
     * whatever reason it held before.
     */
    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    /**
     * Leaves every field at its Java default except totalTimeInMs, which keeps its initializer of
     * 3,600,000; canComment therefore starts false while canNotCommentReason is null.
     */
    public MobileSecret() {
        super();
    }

    /**
     * Sets only the identity, content, image, source and viewer-state arguments; counts start at
     * 0, the remaining booleans at false, lists, labels and remainTimeInMs at null, and
     * totalTimeInMs at 3,600,000.
     */
    public MobileSecret(String id, String content, String imageUrl, MobileImage image, MobileImage thumbnail, String source,
                        boolean subscribed, MobileFeedDisplayReason mobileFeedDisplayReason, MobileCanNotCommentReason canNotCommentReason,
                        boolean isAuthor, boolean strangerEnabled, MobileCircle circle) {
        super();
        this.id = id;
        this.content = content;
        this.imageUrl = imageUrl;
        this.image = image;
        this.thumbnail = thumbnail;
        this.source = source;
        // canComment is derived here rather than passed in, so a caller cannot build a secret
        // whose flag contradicts the given reason.
        setCanNotComment(canNotCommentReason);
        this.subscribed = subscribed;
        this.mobileFeedDisplayReason = mobileFeedDisplayReason;
        this.isAuthor = isAuthor;
        this.strangerEnabled = strangerEnabled;
        this.circle = circle;
    }

    public String getBibiFineStarType() {
        return bibiFineStarType;
    }

    public void setBibiFineStarType(String bibiFineStarType) {
        this.bibiFineStarType = bibiFineStarType;
    }

    public Bibi getBibi() {
        return bibi;
    }

    public void setBibi(Bibi bibi) {
        this.bibi = bibi;
    }

    public String getVoteStance() {
        return voteStance;
    }

    public void setVoteStance(String voteStance) {
        this.voteStance = voteStance;
    }

    public boolean isCanApplicationFriend() {
        return canApplicationFriend;
    }

    public void setCanApplicationFriend(boolean canApplicationFriend) {
        this.canApplicationFriend = canApplicationFriend;
    }

    public String getNac() {
        return nac;
    }

    public void setNac(String nac) {
        this.nac = nac;
    }

    public SecretExtend getSecretExtend() {
        return secretExtend;
    }

    public void setSecretExtend(SecretExtend secretExtend) {
        this.secretExtend = secretExtend;
    }

    public List<MobileImage> getImages() {
        return images;
    }

    public void setImages(List<MobileImage> images) {
        this.images = images;
    }

    public List<MobileImage> getMobileThumbnails() {
        return mobileThumbnails;
    }

    public void setMobileThumbnails(List<MobileImage> mobileThumbnails) {
        this.mobileThumbnails = mobileThumbnails;
    }

    /**
     * Satisfies MobileFeed by exposing id; with no setter, id comes only from the constructor or
     * from subclass and package code.
     */
    @Override
    public String getId() {
        return id;
    }

    public boolean isLikedByCurUser() {
        return likedByCurUser;
    }

    public void setLikedByCurUser(boolean likedByCurUser) {
        this.likedByCurUser = likedByCurUser;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public long getLikedCounts() {
        return likedCounts;
    }

    public void setLikedCounts(long likedCounts) {
        this.likedCounts = likedCounts;
    }

    public long getShareCounts() {
        return shareCounts;
    }

    public void setShareCounts(long shareCounts) {
        this.shareCounts = shareCounts;
    }

    public long getCommentCounts() {
        return commentCounts;
    }

    public void setCommentCounts(long commentCounts) {
        this.commentCounts = commentCounts;
    }

    public ButtonStatusEnum getMobileFollowButtonStatus() {
        return mobileFollowButtonStatus;
    }

    public void setMobileFollowButtonStatus(ButtonStatusEnum mobileFollowButtonStatus) {
        this.mobileFollowButtonStatus = mobileFollowButtonStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public MobileImage getImage() {
        return image;
    }

    public MobileImage getThumbnail() {
        return thumbnail;
    }

    public boolean canComment() {
        return canComment;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isAllowConversation() {
        return allowConversation;
    }

    public void setAllowConversation(boolean allowConversation) {
        this.allowConversation = allowConversation;
    }

    /**
     * Null when no remaining time was ever set; unboxing the result into a long without a null
     * check throws NullPointerException.
     */
    public Long getRemainTimeInMs() {
        return remainTimeInMs;
    }

    public void setRemainTimeInMs(Long remainTimeInMs) {
        this.remainTimeInMs = remainTimeInMs;
    }

    /**
     * Nothing in this class assigns totalTimeInMs after its initializer, so this returns 60 * 1000
     * * 60 = 3,600,000 ms, computed in long arithmetic because of the 1000l literal.
     */
    public long getTotalTimeInMs() {
        return totalTimeInMs;
    }

    public MobileFeedDisplayReason getMobileFeedDisplayReason() {
        return mobileFeedDisplayReason;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public MobileCanNotCommentReason getCanNotCommentReason() {
        return canNotCommentReason;
    }

    /**
     * The parameter is the reason, not the flag, and both fields are overwritten together; the
     * constructor routes through this method too.
     */
    public void setCanNotComment(MobileCanNotCommentReason canNotCommentReason) {
        this.canNotCommentReason = canNotCommentReason;
        // For example, setCanNotComment(null) gives canComment true, while passing any reason
        // object gives false.
        this.canComment = this.canNotCommentReason == null;
    }

    public boolean isStrangerEnabled() {
        return strangerEnabled;
    }

    public MobileCircle getCircle() {
        return circle;
    }

    public MobileOrganizationV2 getAuthorOrg() {
        return authorOrg;
    }

    public void setAuthorOrg(MobileOrganizationV2 authorOrg) {
        this.authorOrg = authorOrg;
    }

    public boolean isFromFriend() {
        return isFromFriend;
    }

    public void setFromFriend(boolean isFromFriend) {
        this.isFromFriend = isFromFriend;
    }

    public long getDislikedCounts() {
        return dislikedCounts;
    }

    public void setDislikedCounts(long dislikedCounts) {
        this.dislikedCounts = dislikedCounts;
    }

    public boolean isDislikedByCurUser() {
        return dislikedByCurUser;
    }

    public void setDislikedByCurUser(boolean dislikedByCurUser) {
        this.dislikedByCurUser = dislikedByCurUser;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public boolean isCanTransfigure() {
        return canTransfigure;
    }

    public void setCanTransfigure(boolean canTransfigure) {
        this.canTransfigure = canTransfigure;
    }

    public MobileScopedUser getAuthorScopedUser() {
        return authorScopedUser;
    }

    public void setAuthorScopedUser(MobileScopedUser authorScopedUser) {
        this.authorScopedUser = authorScopedUser;
    }

    public String getFoldReason() {
        return foldReason;
    }

    public void setFoldReason(String foldReason) {
        this.foldReason = foldReason;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Prints most fields but leaves out images, mobileThumbnails, shareCounts,
     * mobileFollowButtonStatus, creationTime, canApplicationFriend, voteStance, secretExtend,
     * bibi, bibiFineStarType and nac.
     */
    @Override
    public String toString() {
        return "MobileSecret [id=" + id + ", content=" + content + ", imageUrl=" + imageUrl + ", image=" + image + ", thumbnail="
                + thumbnail + ", source=" + source + ", likedCounts=" + likedCounts + ", commentCounts=" + commentCounts
                + ", likedByCurUser=" + likedByCurUser + ", canComment=" + canComment + ", isAuthor=" + isAuthor + ", subscribed="
                + subscribed + ", remainTimeInMs=" + remainTimeInMs + ", totalTimeInMs=" + totalTimeInMs + ", allowConversation="
                + allowConversation + ", canNotCommentReason=" + canNotCommentReason + ", mobileFeedDisplayReason="
                + mobileFeedDisplayReason + ", strangerEnabled=" + strangerEnabled + ", circle=" + circle + ", authorOrg=" + authorOrg
                + ", isFromFriend=" + isFromFriend + ", dislikedCounts=" + dislikedCounts + ", dislikedByCurUser=" + dislikedByCurUser
                + ", labels=" + labels + ", canTransfigure=" + canTransfigure + ", authorScopedUser=" + authorScopedUser + ", foldReason="
                + foldReason + ", distance=" + distance + "]";
    }

    /**
     * Returns the stored Date object itself, and java.util.Date is mutable, so changing the
     * returned value changes this secret's creation time.
     */
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
