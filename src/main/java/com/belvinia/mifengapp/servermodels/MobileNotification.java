/*
 * Notification about one secret: its content, image and read and subscription flags, like and
 * comment markers with counters, and a short list of new comments. addNewComment keeps that list
 * sorted by floor in ascending order and trims it to NEW_COMMENT_LIMIT entries. equals and
 * hashCode compare every field, including the comment list and orderId. orderId is left out of
 * Jackson output but still takes part in equals, hashCode and toString.
 */
package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

@Deprecated
public class MobileNotification {

	/**
	 * Maximum number of comments that addNewComment keeps; the entries with the highest floors are
	 * dropped first.
	 */
	private static final int NEW_COMMENT_LIMIT = 3;

	private String secretId;
	private String content;
	private String imageUrl;
	private boolean read;
	private boolean aboutLike;
	private boolean aboutComment;

	private int numAboutLike;
	private int numAboutComment;

	private boolean subscribed;

	/**
	 * Sorted by floor in ascending order only when it is filled through addNewComment.
	 */
	private LinkedList<MobileComment> newComments = new LinkedList<MobileComment>();

	/**
	 * Jackson skips this field when reading or writing JSON, so it does not travel over the wire.
	 */
	@JsonIgnore
	private long orderId;

	MobileNotification() {
	}

	/**
	 * The like and comment flags start false and both counters start at zero.
	 */
	public MobileNotification(String secretId, String content, String imageUrl, boolean read, boolean subscribed) {
		this.secretId = secretId;
		this.content = content;
		this.imageUrl = imageUrl;
		this.read = read;
		this.subscribed = subscribed;

		this.aboutLike = false;
		this.aboutComment = false;
		this.numAboutLike = 0;
		this.numAboutComment = 0;
	}

	public MobileNotification(String secretId, String content, String imageUrl, boolean read, boolean aboutLike,
			boolean aboutComment, int numAboutLike, int numAboutComment, boolean subscribed) {
		this(secretId, content, imageUrl, read, subscribed);

		this.aboutLike = aboutLike;
		this.aboutComment = aboutComment;
		this.numAboutLike = numAboutLike;
		this.numAboutComment = numAboutComment;
		this.subscribed = subscribed;
	}

	/**
	 * Inserts before the first comment with a strictly higher floor, so a comment with an equal
	 * floor goes after the existing ones. Example: floors [2,5,9] plus 4 gives [2,4,5,9]; the size
	 * is then 4 > 3, so 9 is dropped and [2,4,5] remains. Adding 10 to [2,5,9] appends it and then
	 * removes it at once. An empty list takes the comment at the end.
	 */
	public void addNewComment(MobileComment comment) {
		ListIterator<MobileComment> iter = this.newComments.listIterator();

		boolean added = false;
		while (iter.hasNext()) {
			MobileComment existedComment = iter.next();
			if (comment.getFloor() < existedComment.getFloor()) {
				// Steps back over the larger element so add() places the new comment in front of
				// it.
				iter.previous();
				iter.add(comment);
				added = true;
				break;
			}
		}

		if (!added) {
			// With no larger floor found the iterator sits at the end, so the comment is appended.
			iter.add(comment);
		}

		// At most one element is added per call, so a single removal brings the list back to the
		// limit.
		if (this.newComments.size() > MobileNotification.NEW_COMMENT_LIMIT) {
			this.newComments.pollLast();
		}
	}

	/**
	 * Returns the internal list itself; changes made through it skip the sorting and the limit.
	 */
	public List<MobileComment> getNewComments() {
		return this.newComments;
	}

	/**
	 * Replaces the list as given, without sorting or trimming it.
	 */
	public void setNewComments(LinkedList<MobileComment> newComments) {
		this.newComments = newComments;
	}

	public String getSecretId() {
		return this.secretId;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isAboutLike() {
		return this.aboutLike;
	}

	public void setAboutLike(boolean aboutLike) {
		this.aboutLike = aboutLike;
	}

	public boolean isAboutComment() {
		return this.aboutComment;
	}

	public void setAboutComment(boolean aboutComment) {
		this.aboutComment = aboutComment;
	}

	public boolean isRead() {
		return this.read;
	}

	public String getContent() {
		return this.content;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public int getNumAboutLike() {
		return this.numAboutLike;
	}

	public int getNumAboutComment() {
		return this.numAboutComment;
	}

	/**
	 * Changes only the counter; aboutLike is not changed here.
	 */
	public void increNumAboutLike() {
		this.numAboutLike++;
	}

	public void increNumAboutComment() {
		this.numAboutComment++;
	}

	public boolean isSubscribed() {
		return this.subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public long getOrderId() {
		return this.orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	@Override
	public int hashCode() {
		// Combines every field that equals compares, so objects that are equal get the same hash;
		// booleans contribute 1231 or 1237.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.aboutComment ? 1231 : 1237);
		result = prime * result + (this.aboutLike ? 1231 : 1237);
		result = prime * result + (this.content == null ? 0 : this.content.hashCode());
		result = prime * result + (this.imageUrl == null ? 0 : this.imageUrl.hashCode());
		result = prime * result + (this.newComments == null ? 0 : this.newComments.hashCode());
		result = prime * result + this.numAboutComment;
		result = prime * result + this.numAboutLike;
		// Folds the high 32 bits of the long into the low 32 bits, as Long.hashCode does.
		result = prime * result + (int) (this.orderId ^ (this.orderId >>> 32));
		result = prime * result + (this.read ? 1231 : 1237);
		result = prime * result + (this.secretId == null ? 0 : this.secretId.hashCode());
		result = prime * result + (this.subscribed ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MobileNotification other = (MobileNotification) obj;
		if (this.aboutComment != other.aboutComment)
			return false;
		if (this.aboutLike != other.aboutLike)
			return false;
		if (this.content == null) {
			if (other.content != null)
				return false;
		} else if (!this.content.equals(other.content))
			return false;
		if (this.imageUrl == null) {
			if (other.imageUrl != null)
				return false;
		} else if (!this.imageUrl.equals(other.imageUrl))
			return false;
		if (this.newComments == null) {
			if (other.newComments != null)
				return false;
		} else if (!this.newComments.equals(other.newComments))
			return false;
		if (this.numAboutComment != other.numAboutComment)
			return false;
		if (this.numAboutLike != other.numAboutLike)
			return false;
		if (this.orderId != other.orderId)
			return false;
		if (this.read != other.read)
			return false;
		if (this.secretId == null) {
			if (other.secretId != null)
				return false;
		} else if (!this.secretId.equals(other.secretId))
			return false;
		if (this.subscribed != other.subscribed)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MobileNotification [secretId=" + this.secretId + ", content="
				+ this.content + ", imageUrl=" + this.imageUrl + ", read="
				+ this.read + ", aboutLike=" + this.aboutLike
				+ ", aboutComment=" + this.aboutComment + ", numAboutLike="
				+ this.numAboutLike + ", numAboutComment="
				+ this.numAboutComment + ", subscribed=" + this.subscribed
				+ ", newComments=" + this.newComments
				+ ", orderId=" + this.orderId + "]";
	}
}
