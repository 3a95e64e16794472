package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;

/**
 * The group chat counts of a circle, with the circle as it now is.
 */
public class ChatInfoResp {

    private int groupChatCount;
    private int groupChatTodayMsgCount;
    private MobileCircle circle;

    public int getGroupChatCount() {
        return groupChatCount;
    }

    public int getGroupChatTodayMsgCount() {
        return groupChatTodayMsgCount;
    }

    public MobileCircle getCircle() {
        return circle;
    }
}
