/*
 * Gathers the activity on one secret for a notification: flags and counters for new likes,
 * comments, replies and votes, plus the comments with the highest floors, at most
 * NEW_COMMENT_LIMIT of them, kept in descending floor order. Callers build it with the
 * five-argument constructor, then feed events through the incre* methods, the flag setters and
 * addNewComment. addNewComment is the only method that trims the comment list, so a list given to
 * setNewComments is kept exactly as passed. equals and hashCode compare the secret, content,
 * image, scoped user, like and comment flags, counters, subscription and comment list, but not the
 * vote fields, survey options, notification ids or any parent state.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 秘密对应的Notification信息
 * 
 * 
 */
public class MobileSecretNotification extends AbstractMobileNotification {
    /**
     * 最新评论保留的最大条数
     */
    private static final int NEW_COMMENT_LIMIT = 3;

    /**
     * 秘密Id
     */
    private String secretId;

    /**
     * 秘密内容
     */
    private String content;

    /**
     * 秘密图片地址
     */
    private String imageUrl;

    /**
     * 是否增加新的点赞
     */
    private boolean aboutLike;

    /**
     * 是否增加新的评论
     */
    private boolean aboutComment;
    
    /**
     * 新点赞数
     */
    private int numAboutLike;
    /**
     * 新评论数
     */
    private int numAboutComment;
    /**
     * 新回复数
     */
    private int numAboutReply;
    /**
     * 是否关注
     */
    private boolean subscribed;

    /**
     * 最新评论
     */
    private LinkedList<MobileComment> newComments = new LinkedList<MobileComment>();
    
    /**
     * 互动的秘密身份
     */
    private MobileScopedUser loginScopedUser;

	private boolean aboutVote;

	private int numAboutVote;

	private ArrayList<MobileSecretSurveyOption> mobileSecretSurveyOptions;

	public ArrayList<MobileSecretSurveyOption> getMobileSecretSurveyOptions() {
		return mobileSecretSurveyOptions;
	}

	public void setMobileSecretSurveyOptions(ArrayList<MobileSecretSurveyOption> mobileSecretSurveyOptions) {
		this.mobileSecretSurveyOptions = mobileSecretSurveyOptions;
	}

	/**
     * ID的集合
     */
    private ArrayList<String> notificationIds;
    /**
     * Package-private and unlike the public constructor it leaves notificationIds null and
     * subscribed false.
     */
    MobileSecretNotification(){
        super();
    }
    /**
     * 构造函数
     * 
     * @param secretId
     *            秘密Id
     * @param content
     *            秘密内容
     * @param imageUrl
     *            秘密图片Url
     * @param loginScopedUser
     *            互动的秘密身份
     * @param isSeen
     *            是否已读
     */
    public MobileSecretNotification(String secretId, String content, String imageUrl, boolean isSeen, MobileScopedUser loginScopedUser) {
        // Starts with subscribed true, all three counters at zero and an empty notificationIds
        // list; aboutVote and numAboutVote keep their defaults of false and 0.
        super(isSeen);
        this.secretId = secretId;
        this.content = content;
        this.imageUrl = imageUrl;
        this.loginScopedUser = loginScopedUser;
        this.aboutLike = false;
        this.aboutComment = false;
        this.numAboutLike=0;
        this.numAboutComment=0;
        this.numAboutReply=0;
        this.subscribed = true;
        this.notificationIds = new ArrayList<String>();
    }
    
    public ArrayList<String> getNotificationIds() {
        return notificationIds;
    }
    public void setNotificationIds(ArrayList<String> notificationIds) {
        this.notificationIds = notificationIds;
    }

    /**
     * 添加 最新评论
     *  @param newComment
     *             要添加的最新评论
     */
    public void addNewComment(MobileComment newComment) {
        // 按楼层从高到低找到插入位置
        ListIterator<MobileComment> iter = newComments.listIterator();
        // Walks from the head, which holds the highest floor; on an empty list the loop does not
        // run and the comment is simply added.
        while (iter.hasNext()) {
            MobileComment comment = iter.next();
            // The test is strict, so a comment with the same floor as an existing one is placed
            // after it.
            if (comment.getFloor() < newComment.getFloor()) {
                // next() has already stepped past the lower-floor comment, so stepping back puts
                // the cursor in front of it and add inserts there.
                iter.previous();
                break;
            }
        }
        // If no lower floor was found the cursor is at the end and the comment is appended; this
        // throws NullPointerException if setNewComments stored null.
        iter.add(newComment);

        // 超出上限时去掉楼层最低的一条
        if (newComments.size() > NEW_COMMENT_LIMIT) {
            // Example: floors [9, 5, 2] plus 7 give [9, 7, 5, 2], then the 2 is dropped; adding 1
            // to [9, 7, 5] appends and then drops the new comment itself.
            newComments.pollLast();
        }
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
    /**
     * Returns the stored list itself, so changes made through it show in this object and in equals
     * and hashCode.
     */
    public List<MobileComment> getNewComments() {
        return newComments;
    }
    
    public void setNewComments(LinkedList<MobileComment> newComments) {
		this.newComments = newComments;
	}
	public String getSecretId() {
        return secretId;
    }
    public boolean isAboutLike() {
		return aboutLike;
	}
	public void setAboutLike(boolean aboutLike) {
		this.aboutLike = aboutLike;
	}
	public boolean isAboutComment() {
		return aboutComment;
	}
	public void setAboutComment(boolean aboutComment) {
		this.aboutComment = aboutComment;
	}
	public int getNumAboutLike() {
		return numAboutLike;
	}
	public int getNumAboutComment() {
		return numAboutComment;
	}

	public int getNumAboutReply() {
		return numAboutReply;
	}


	/**
	 * Each call adds one; the counters are independent of aboutLike and aboutComment, which
	 * callers set separately through their setters.
	 */
	public void increNumAboutLike(){
	    this.numAboutLike++;
	}

	public void increNumAboutComment(){
	    this.numAboutComment++;
	}

	public void increNumAboutReply(){
	    this.numAboutReply++;
	}

	public boolean isSubscribed() {
        return subscribed;
    }
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public MobileScopedUser getLoginScopedUser() {
        return loginScopedUser;
    }
    public boolean isAboutVote() {
    	return aboutVote;
    }
    public void setAboutVote(boolean aboutVote) {
    	this.aboutVote = aboutVote;
    }
    public int getNumAboutVote() {
    	return numAboutVote;
    }
    public void setNumAboutVote(int numAboutVote) {
    	this.numAboutVote = numAboutVote;
    }

    /**
     * Uses exactly the fields equals compares, with 1231 and 1237 for true and false; since
     * addNewComment and the counters change these fields, the hash changes after such calls.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (aboutComment ? 1231 : 1237);
        result = prime * result + (aboutLike ? 1231 : 1237);
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        result = prime * result + ((loginScopedUser == null) ? 0 : loginScopedUser.hashCode());
        result = prime * result + ((newComments == null) ? 0 : newComments.hashCode());
        result = prime * result + numAboutComment;
        result = prime * result + numAboutLike;
        result = prime * result + numAboutReply;
        result = prime * result + ((secretId == null) ? 0 : secretId.hashCode());
        result = prime * result + (subscribed ? 1231 : 1237);
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares runtime classes, so an instance of any subclass never equals a plain
        // MobileSecretNotification.
        if (getClass() != obj.getClass())
            return false;
        MobileSecretNotification other = (MobileSecretNotification) obj;
        if (aboutComment != other.aboutComment)
            return false;
        if (aboutLike != other.aboutLike)
            return false;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (imageUrl == null) {
            if (other.imageUrl != null)
                return false;
        } else if (!imageUrl.equals(other.imageUrl))
            return false;
        if (loginScopedUser == null) {
            if (other.loginScopedUser != null)
                return false;
        } else if (!loginScopedUser.equals(other.loginScopedUser))
            return false;
        if (newComments == null) {
            if (other.newComments != null)
                return false;
        } else if (!newComments.equals(other.newComments))
            return false;
        if (numAboutComment != other.numAboutComment)
            return false;
        if (numAboutLike != other.numAboutLike)
            return false;
        if (numAboutReply != other.numAboutReply)
            return false;
        if (secretId == null) {
            if (other.secretId != null)
                return false;
        } else if (!secretId.equals(other.secretId))
            return false;
        if (subscribed != other.subscribed)
            return false;
        return true;
    }
    @Override
    public String toString() {
        return "MobileSecretNotification [secretId=" + secretId + ", content=" + content + ", imageUrl=" + imageUrl + ", aboutLike="
                + aboutLike + ", aboutComment=" + aboutComment + ", numAboutLike=" + numAboutLike + ", numAboutComment="
                + numAboutComment + ", numAboutReply=" + numAboutReply + ", subscribed=" + subscribed + ", newComments="
                + newComments + ", loginScopedUser=" + loginScopedUser + ", super=" + super.toString() + "]";
    }

}
