/*
 * Represents one chat message: ids, timestamps, send status, sender, like data and a typed
 * payload. The payload arrives as the string extra and becomes a ChatMsgItemBase on the first
 * getChatMsgItem call. setChatMsgItem stores a payload and derives the int type from its class,
 * and the is-predicates only compare that int. Because type starts at NOT_INIT and is left out of
 * JSON, the predicates answer false for every kind until setChatMsgItem or setType runs.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;

import java.io.Serializable;

import org.apache.commons.lang.math.RandomUtils;

public class ChatMessage implements Serializable {
	
	/**
	 * Int codes stored in type. initMessageType maps payload classes onto every code except
	 * NOT_INIT and INPUTTING, which can only arrive through setType.
	 */
	public static class Type {
		public static final int NOT_INIT = -1;
		public static final int TEXT = 0;
		public static final int IMAGE = 1;
		public static final int TRANSIENT_IMAGE = 2;
		public static final int SECRET = 3;
		public static final int GROUP_MEMBER = 4;
		public static final int SYSTEM = 5;
		public static final int GROUP_CHAT = 6;
		public static final int INPUTTING = 7;
		public static final int SUMMONS = 8;
		public static final int VOICE = 9;
		public static final int GROUP_APPLICATION_RESULT = 10;
		public static final int GROUP_BANNED_MEMBER = 11;
		public static final int SYS_RETRACTED = 12;
		public static final int SECRET_SURVEY = 13;
		public static final int AUTHOR_RETRACTED = 14;//撤回匿信
		public static final int USER_INFO = 15;// 用户信息
		public static final int GUIDANCE = 16;// 广入唐群引导
		public static final int EMOTICON = 17;
		public static final int BIBI=18;
	}
	
	/**
	 * Codes for status. A new message holds 0 by default, so it counts as normal until
	 * STATUS_SENDING or STATUS_FAILED is set.
	 */
	public static final int STATUS_NORMAL = 0;
	
	public static final int STATUS_SENDING = 1;
	
	public static final int STATUS_FAILED = 2;
	
	@JsonIgnore
	private boolean needShowTimePoint;
	
	@JsonIgnore
	private String displayTime;
	/**
	 * Starts at NOT_INIT and is JsonIgnore, so a message read back from JSON needs setChatMsgItem
	 * or setType before any type check works.
	 */
	@JsonIgnore
	private int type = Type.NOT_INIT;

	/**
	 * Assigned once per instance at construction from genUniseq, and replaced only through
	 * setUniSeq.
	 */
	private long uniseq = genUniseq();

	private String id;

	private String localId;

	private String chatId;

	private long time;

	private int status;

	/**
	 * Serialized payload text. getChatMsgItem parses it once and caches the result.
	 */
	private String extra;

	private boolean fromLoginUser;

	private ScopedUser user;
	
	private boolean isLikedByCurUser = false;
	
	private long likedCount;
	
	private boolean vip = false;

	private ChatMsgItemBase chatMsgItem;

	/**
	 * Builds a message stamped with the current clock, with fromLoginUser and user as given.
	 * localId is the millisecond clock as a decimal string, so a clock of 1700000000000 gives
	 * "1700000000000". The clock is read separately for localId and for time, so the two can
	 * differ by one tick. The payload and extra stay null and type stays NOT_INIT until a payload
	 * is set.
	 */
	public static ChatMessage genDefaultInstance(String chatId, ScopedUser user, boolean fromLoginUser) {
		ChatMessage msg = new ChatMessage();
		msg.setChatId(chatId);
		msg.setLocalId(System.currentTimeMillis() + "");
		msg.setTime(System.currentTimeMillis());
		msg.setFromLoginUser(fromLoginUser);
		msg.setUser(user);
		msg.setMsgId("");
		return msg;
	}
	
	public boolean isNeedShowTimePoint() {
		return needShowTimePoint;
	}

	public void setNeedShowTimePoint(boolean needShowTimePoint) {
		this.needShowTimePoint = needShowTimePoint;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    /**
     * The getter and setter use the name msgId, while the field they touch is id.
     */
    public String getMsgId() {
        return id;
    }

    public void setMsgId(String id) {
        this.id = id;
    }

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public long getUniSeq() {
		return uniseq;
	}

	public void setUniSeq(long uniseq) {
		this.uniseq = uniseq;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Parses extra only while the cached payload is null. A later setExtra is not reparsed once a
	 * payload is cached. This path never updates type, so a message filled only through extra
	 * keeps NOT_INIT or whatever setType left.
	 */
	public ChatMsgItemBase getChatMsgItem() {
		if (chatMsgItem == null) {
			chatMsgItem = ChatMsgItemBase.deserialize(extra);
		}
		return chatMsgItem;			
	}

	/**
	 * The field is assigned before type is recomputed. If initMessageType throws, chatMsgItem
	 * already holds the new value while type keeps its old one.
	 */
	public void setChatMsgItem(ChatMsgItemBase chatMsgItem) {
		this.chatMsgItem = chatMsgItem;
		this.type = initMessageType();
	}

	public boolean isFromLoginUser() {
		return fromLoginUser;
	}

	public void setFromLoginUser(boolean fromLoginUser) {
		this.fromLoginUser = fromLoginUser;
	}

	public ScopedUser getUser() {
		return user;
	}

	public void setUser(ScopedUser user) {
		this.user = user;
	}

	public boolean isLikedByCurUser() {
		return isLikedByCurUser;
	}

	public void setLikedByCurUser(boolean isLikedByCurUser) {
		this.isLikedByCurUser = isLikedByCurUser;
	}

	public long getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(long likedCount) {
		this.likedCount = likedCount;
	}
	
	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	/**
	 * Copies most state from other and shares its payload and user references. uniseq, extra,
	 * isLikedByCurUser and likedCount keep this message's values. Because the payload is copied
	 * but extra is not, the two can describe different content afterwards.
	 */
	public void update(ChatMessage other) {
		this.id = other.id;
		this.chatId = other.chatId;
		this.displayTime = other.displayTime;
		this.type = other.type;
		this.chatMsgItem = other.chatMsgItem;
		this.fromLoginUser = other.fromLoginUser;
		this.localId = other.localId;
		this.needShowTimePoint = other.needShowTimePoint;
		this.status = other.status;
		this.time = other.time;
		this.user = other.user;
        this.vip = other.vip;
	}

	@Override
	public String toString() {
		// Reads the chatMsgItem field directly rather than through getChatMsgItem, so printing
		// never triggers parsing of extra.
		return "ChatMessage [needShowTimePoint=" + needShowTimePoint + ", displayTime=" + displayTime + ", type=" + type + ", uniseq=" + uniseq + ", id=" + id
				+ ", localId=" + localId + ", chatId=" + chatId + ", time=" + time + ", status=" + status + ", extra=" + extra + ", fromLoginUser="
				+ fromLoginUser + ", user=" + user + ", isLikedByCurUser=" + isLikedByCurUser + ", likedCount=" + likedCount
				+ ", vip=" + vip + ", chatMsgItem=" + chatMsgItem + "]";
	}

	/**
	 * The first matching branch wins, and instanceof also matches subclasses, so branch order
	 * decides the code. ChatMsgSecretSurvey is tested before ChatMsgSecret. Any payload class that
	 * no branch names throws UnsupportedOperationException.
	 */
	private int initMessageType() {
		if (this.chatMsgItem instanceof ChatMsgSys) {
			return Type.SYSTEM;
		} else if (this.chatMsgItem instanceof ChatMsgText) {
			if (this.chatMsgItem instanceof ChatMsgSummons) {
				//SUMMONS 对象是 TEXT 的子类，必须放在 TEXT 前面
				return Type.SUMMONS;
			}else{
				return Type.TEXT;
			}
		}else if(this.chatMsgItem instanceof ChatMsgEmoticon){
            return Type.EMOTICON;
        }else if(this.chatMsgItem instanceof ChatMsgImg){
            return Type.IMAGE;
		} else if (this.chatMsgItem instanceof ChatMsgTransientImg) {
			return Type.TRANSIENT_IMAGE;
		} else if (this.chatMsgItem instanceof ChatMsgSecretSurvey) {
			return Type.SECRET_SURVEY;
		} else if (this.chatMsgItem instanceof ChatMsgSecret) {
			ChatMsgSecret chatMsgSecret = (ChatMsgSecret) this.chatMsgItem;
			// For example, a ChatMsgSecret whose getOptions() is non-null yields 13
			// (SECRET_SURVEY), and one without options yields 3 (SECRET).
			if (chatMsgSecret.getOptions() != null) {
				//需要收本人操作的匿信
				return Type.SECRET_SURVEY;
			}
			return Type.SECRET;
		} else if (this.chatMsgItem instanceof ChatMsgGroupChat) {
			return Type.GROUP_CHAT;
		} else if (this.chatMsgItem instanceof ChatMsgVoice) {
			return Type.VOICE;
		} else if (this.chatMsgItem instanceof ChatMsgGroupMember) {
			return Type.GROUP_MEMBER;
		} else if (this.chatMsgItem instanceof ChatMsgGroupApplicationResult) {
			return Type.GROUP_APPLICATION_RESULT;
		} else if (this.chatMsgItem instanceof ChatMsgGroupBannedMember) {
			return Type.GROUP_BANNED_MEMBER;
		} else if (this.chatMsgItem instanceof ChatMsgSysRetracted) {
			return Type.SYS_RETRACTED;
		} else if (null!=this.chatMsgItem&&this.chatMsgItem instanceof ChatMsgAuthorRetracted) {
			return Type.AUTHOR_RETRACTED;
		}else if(this.chatMsgItem instanceof ChatMsgUserInfo){
		    return Type.USER_INFO;
		}else if(this.chatMsgItem instanceof ChatMsgGuidance){
		    return Type.GUIDANCE;
		} else if (this.chatMsgItem instanceof ChatMsgBibi) {
			return Type.BIBI;
		}else{
			// A null payload also reaches this branch, but getClass() then throws
			// NullPointerException before the UnsupportedOperationException is built.
			throw new UnsupportedOperationException("Unsupported message type : " + this.chatMsgItem.getClass().getSimpleName());
		}
	
	}

	/**
	 * Like every predicate below, this compares only the stored int, so it never looks at the
	 * payload object.
	 */
	public boolean isText() {
		return this.type == Type.TEXT;
	}

	public boolean isImage() {
		return this.type == Type.IMAGE;
	}

	public boolean isTransientImage() {
		return this.type == Type.TRANSIENT_IMAGE;
	}

	public boolean isSecret() {
		return this.type == Type.SECRET;
	}

	public boolean isSecretSurvey() {
		return this.type == Type.SECRET_SURVEY;
	}

	public boolean isSystem() {
		return this.type == Type.SYSTEM;
	}

	public boolean isGroupChat() {
		return this.type == Type.GROUP_CHAT;
	}

	public boolean isSummons() {
		return this.type == Type.SUMMONS;
	}

	public boolean isVoice() {
		return this.type == Type.VOICE;
	}
    public boolean isUserInfo() {
        return this.type == Type.USER_INFO;
    }
    public boolean isGuidance() {
	    return this.type == Type.GUIDANCE;
	}
	public boolean isGroupMember() {
		return this.type == Type.GROUP_MEMBER;
	}

	public boolean isGroupApplicationResult() {
		return this.type == Type.GROUP_APPLICATION_RESULT;
	}

	public boolean isGroupBannedMember() {
		return this.type == Type.GROUP_BANNED_MEMBER;
	}

	public boolean isSysRetracted() {
		return this.type == Type.SYS_RETRACTED;
	}
	public boolean isAuthorRetracted() {
		return this.type == Type.AUTHOR_RETRACTED;
	}
    public boolean isEmoticon() {
        return this.type == Type.EMOTICON;
    }
    public boolean isBibi() {
	    return this.type == Type.BIBI;
    }

	/**
	 * @return 用户发送的消息（t消息不是用户发送的消息）
	 */
	public boolean isUserMessage() {
		// Excludes exactly the five listed kinds. NOT_INIT, INPUTTING and AUTHOR_RETRACTED
		// therefore all count as user messages.
		return this.type != Type.SYSTEM && this.type != Type.GROUP_MEMBER && this.type != Type.GROUP_APPLICATION_RESULT && this.type != Type.GROUP_BANNED_MEMBER
				&& this.type != Type.SYS_RETRACTED;
	}

	/**
	 * Called once per instance from the uniseq field initializer.
	 */
	private static long genUniseq() {
		// The current time in milliseconds is shifted left 32 bits and ORed with RandomUtils.nextInt().
		return (System.currentTimeMillis() << 32) | RandomUtils.nextInt();
	}

}
