package com.belvinia.mifengapp.mifeng.models.entities.friend;

import com.belvinia.mifengapp.mifeng.ui.activities.friend.PinyinComparator;

import java.io.Serializable;

/**
 * A friend of the friend list, with the chat kept with him. Friends sort by the pinyin of their
 * show name, as the letter sections do.
 */
public class ChatFriend implements Serializable, Comparable<ChatFriend> {

    private static final long serialVersionUID = 1L;

    private String friendUserId;
    private String chatId;
    private String name;
    private String avatarUrl;
    private String remark;
    private int age;
    private String gender;
    private String introduction;
    private String location;
    private String organizationName;
    private boolean organizationValidated;
    private boolean anonymous;

    public String getFriendUserId() {
        return friendUserId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLocation() {
        return location;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean getOrganizationValidated() {
        return organizationValidated;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * The name the list shows and sorts by: the remark when one is set, else the name.
     */
    public String getShowName() {
        return remark != null && remark.length() > 0 ? remark : name;
    }

    @Override
    public int compareTo(ChatFriend another) {
        return PinyinComparator.toPinyin(getShowName()).compareTo(PinyinComparator.toPinyin(another.getShowName()));
    }
}
