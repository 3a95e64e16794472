/*
 * Holds the client-side state of one group chat, with its chat id kept in ChatBase: display data,
 * ownership and membership flags, counters, ban, password and validation settings, gender and
 * circle limits, and a linked Circle. Apart from two constructors and compareTo, every member is a
 * plain getter or setter that stores or returns the field as given, with no checks and no links
 * between fields, so callers must keep related fields consistent themselves. Instances can be
 * serialized whole, and compareTo orders them by the pinyin form of their names for sorted lists.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.GroupChatImpact;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.PinyinComparator;
import com.belvinia.mifengapp.servermodels.status.GroupChatBanType;

import java.io.Serializable;
import java.util.Date;

public class GroupChat extends ChatBase implements Serializable, Comparable<GroupChat> {
    /**
     * Fixed serial id, so streams written with this class keep reading back after compatible field
     * changes; changing the number makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 3052217551425366910L;
    private boolean isChecking;
    /**
     * Starts at 1, so a GroupChat built locally reports one quota unit until a setter overwrites
     * it; every other numeric field starts at 0.
     */
    private int transfigurationQuota = 1;
    private GroupChatImpact impact;
    private GroupChatBanType groupChatBanType;
    private Date groupBanCancelTime;
    private String name;
    private String description;
    private String icon;
    private String password;
    private String passwordHint;
    private GroupMemberStatus status;
    private boolean needPassword;
    private boolean isOwner;
    private boolean isOwnerFromCircle;
    private boolean isNewGroupChat;
    private int memberCount;
    private int memberFromCircleCount;
    private int capacity;
    private Date creationTime;
    private int todayMsgCount;
    /**
     * Boxed Boolean, so it is null until set and callers that unbox the getter's result must
     * handle null first; the other flags are primitives that default to false.
     */
    private Boolean notifyNewMessage;
    private boolean nameIllegal;
    private boolean isTransferGroupChat;
    private Gender limitedGender;
    private boolean allBlocked;
    private boolean validationNeeded;
    private String validationQuestion;
    private Circle circle;
    private boolean circleLimited;
    private String groupOwnerId;
    private String groupOwnerAvatar;
    private boolean hasNewChatMemberBan;

    public GroupChat() {
        super();
    }

    /**
     * Sets only the chat id through the inherited setter, leaving every other field at its
     * default, for example a quota of 1 and a member count of 0.
     */
    public GroupChat(String chatId) {
        super();
        setChatId(chatId);
    }

    public boolean isNameIllegal() {
        return nameIllegal;
    }

    public void setNameIllegal(boolean nameIllegal) {
        this.nameIllegal = nameIllegal;
    }

    public boolean isTransferGroupChat() {
        return isTransferGroupChat;
    }

    /**
     * Unlike the other setters this returns this, so calls can be chained, for example new
     * GroupChat(id).setTransferGroupChat(true).
     */
    public GroupChat setTransferGroupChat(boolean transferGroupChat) {
        isTransferGroupChat = transferGroupChat;
        return this;
    }

    public boolean isChecking() {
        return isChecking;
    }

    public void setChecking(boolean checking) {
        isChecking = checking;
    }

    public GroupChatBanType getGroupChatBanType() {
        return groupChatBanType;
    }

    public void setGroupChatBanType(GroupChatBanType groupChatBanType) {
        this.groupChatBanType = groupChatBanType;
    }

    public Date getGroupBanCancelTime() {
        return groupBanCancelTime;
    }

    public void setGroupBanCancelTime(Date groupBanCancelTime) {
        this.groupBanCancelTime = groupBanCancelTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }

    public GroupMemberStatus getStatus() {
        return status;
    }

    public void setStatus(GroupMemberStatus status) {
        this.status = status;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        // The stored flag is separate from groupOwnerId; setting one does not update the other.
        this.isOwner = isOwner;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        // Stored as given, with no check against capacity, so a count above capacity or below zero
        // is kept unchanged.
        this.memberCount = memberCount;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public Boolean getNotifyNewMessage() {
        return notifyNewMessage;
    }

    public void setNotifyNewMessage(Boolean notifyNewMessage) {
        this.notifyNewMessage = notifyNewMessage;
    }

    public int getMemberFromCircleCount() {
        return memberFromCircleCount;
    }

    public void setMemberFromCircleCount(int memberFromCircleCount) {
        this.memberFromCircleCount = memberFromCircleCount;
    }

    public boolean isOwnerFromCircle() {
        return isOwnerFromCircle;
    }

    public void setOwnerFromCircle(boolean isOwnerFromCircle) {
        this.isOwnerFromCircle = isOwnerFromCircle;
    }

    public boolean isNewGroupChat() {
        return isNewGroupChat;
    }

    public void setNewGroupChat(boolean newGroupChat) {
        isNewGroupChat = newGroupChat;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getTodayMsgCount() {
        return todayMsgCount;
    }

    public void setTodayMsgCount(int todayMsgCount) {
        this.todayMsgCount = todayMsgCount;
    }

    public Gender getLimitedGender() {
        return limitedGender;
    }

    public void setLimitedGender(Gender limitedGender) {
        this.limitedGender = limitedGender;
    }

    public boolean isAllBlocked() {
        return allBlocked;
    }

    public void setAllBlocked(boolean allBlocked) {
        this.allBlocked = allBlocked;
    }

    public boolean isValidationNeeded() {
        return validationNeeded;
    }

    public void setValidationNeeded(boolean validationNeeded) {
        this.validationNeeded = validationNeeded;
    }

    public String getValidationQuestion() {
        return validationQuestion;
    }

    public void setValidationQuestion(String validationQuestion) {
        this.validationQuestion = validationQuestion;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public boolean isCircleLimited() {
        return circleLimited;
    }

    public void setCircleLimited(boolean circleLimited) {
        this.circleLimited = circleLimited;
    }

    public String getGroupOwnerId() {
        return groupOwnerId;
    }

    public void setGroupOwnerId(String groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public String getGroupOwnerAvatar() {
        return groupOwnerAvatar;
    }

    public void setGroupOwnerAvatar(String groupOwnerAvatar) {
        this.groupOwnerAvatar = groupOwnerAvatar;
    }

    public int getTransfigurationQuota() {
        return transfigurationQuota;
    }

    public void setTransfigurationQuota(int quota) {
        // Accepts any int, including 0 or negatives, and overwrites the default of 1.
        transfigurationQuota = quota;
    }

    public GroupChatImpact getImpact() {
        return impact;
    }

    public void setImpact(GroupChatImpact impact) {
        this.impact = impact;
    }

    public boolean isHasNewChatMemberBan() {
        return hasNewChatMemberBan;
    }

    public void setHasNewChatMemberBan(boolean hasNewChatMemberBan) {
        this.hasNewChatMemberBan = hasNewChatMemberBan;
    }

    @Override
    public int compareTo(GroupChat another) {
        // Converts both names with PinyinComparator.toPinyin and compares the results as strings,
        // so two chats whose names convert to the same text compare as 0 even when their chat ids
        // differ, and sorting keeps such chats next to each other in no set order. Names are never
        // compared as raw characters, only in their converted form.
        return PinyinComparator.toPinyin(getName()).compareTo(PinyinComparator.toPinyin(another.getName()));
    }
}
