package com.belvinia.mifengapp.mifeng.models.entities.push;

/**
 * Push notification type.
 */
public enum PushType {
    /**
     * Deprecated constants stay in place because removing or reordering any constant shifts
     * ordinal() and breaks valueOf() on stored names.
     */
    @Deprecated
    SECRET_NEW,
    NEW_FRIEND_SECRET,          // 有好友
    NEW_ORGANIZATION_SECRET,    // 有同事
    NEW_CROWD_SECRET,           // 人圈子有新 secret
    SECRET_LIKE,                //好友（或粉丝）点赞
    COMMENT_NEW,                //有新的评论
    COMMENT_REPLIED,                //回复
    COMMENT_LIKE,               //评论点赞
    SECRET_NEW_SMALL_CIRCLE,
    UNLOCK,                  //好友或粉丝解锁我
    SYS_NOTIFICATION,           //系统通知
    OTHER_LOGIN,                //号被顶了
    CONVERSATION_MESSAGE,
    CONVERSATION_MESSAGE_READ,
    NEW_FRIEND,                 //有新的好友了
    /**
     * Listed like any other constant, so its position counts toward the ordinals of the constants
     * after it.
     */
    UNSUPPORTED,
    RECONNECTION,               //重连
    RECOMMENDATION,             //干货文章推荐
    RECOMMENDATION_BIBI,        //比比推荐
    BIBI_KING,                  //比比帝
    RECOMMENDATION_GUIDANCE,    //小红点推荐
    @Deprecated
    FRIEND_GROUP_CHAT_NEW,               //有新好友加入群聊了
    GROUP_CHAT_NEW,             //有新的群聊了
    GROUP_CHAT_MEMBER_NEW,      //主动推，有新群聊成员加入了
    @Deprecated
    FRIEND_JOIN_GROUP_CHAT,     // 服务器主动推送已好友加入群聊消息
    GROUP_CHAT_MEMBER_COUNT,
    INPUTTING,                  // 对方正在输入
    SM,                         // 屏蔽了另一半
    SMU,                        // 取消屏蔽了另一半
    NEARBY_KNOCK,               // 有人附近敲我
    CHAT_MESSAGE_LIKE,          // 暖聊点赞
    ORG_POLL_VOTED,             //报到点投票
    USER_PROFILE_UPDATED,       //用户资料更新
    MESSAGE_SYS_RETRACTION,     // 暖聊消息系统撤回
    MESSAGE_AUTHOR_RETRACTION,  // 暖聊消息删除
    /**
     * The trailing comma is legal Java, so a new constant can be appended without editing this
     * line.
     */
    CIRCLE_STATUS_CHANGE,
}
