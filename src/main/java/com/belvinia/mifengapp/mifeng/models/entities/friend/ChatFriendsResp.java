/*
 * Response wrapper holding the friend list as an ArrayList of ChatFriend; the getter returns the
 * stored list itself, or null if none was set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能描述:返回接口中获取好友列表实体类
 */

public class ChatFriendsResp implements Serializable{

    private ArrayList<ChatFriend> chatFriends;


    public ArrayList<ChatFriend> getChatFriends() {
        return chatFriends;
    }

    public void setChatFriends(ArrayList<ChatFriend> chatFriends) {
        this.chatFriends = chatFriends;
    }


}
