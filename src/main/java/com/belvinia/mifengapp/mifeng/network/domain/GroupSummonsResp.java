/*
 * Holds a group chat plus two text strings, a system prompt and a summons prompt, all read-only
 * through getters.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileGroupChat;

/**
 * 群组召唤密信
 */
public class GroupSummonsResp {
    private MobileGroupChat groupChat;
    // 系统提示
    private String sysContent;
    // 召唤提示
    private String summonsContent;

    public MobileGroupChat getGroupChat() {
        return groupChat;
    }

    public String getSysContent() {
        return sysContent;
    }

    public String getSummonsContent() {
        return summonsContent;
    }
}
