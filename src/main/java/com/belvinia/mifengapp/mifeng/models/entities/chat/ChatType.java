package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * Renaming or reordering constants changes name() and ordinal(), which any stored value depends
 * on.
 */
public enum ChatType {
    //秘密帖子
    SECRET,
    //群聊天
    GROUP,
    //群单聊
    GROUP_SINGLE,
    //附近
    NEARBY,
    //匿名信
    ANONYMOUS_LETTER,
    //好友验证
    FRIEND_REG,
    //好友印象
    FRIEND_IMPRESSION,
    //群申请
    GROUP_APPLICATION,
    //秘密邀请
    SECRET_INVITATION,
    //礼物盒
    GIFT_BOX,
    //好友
    FRIEND
}
