/*
 * Holds a group chat's configuration and its impact info, both read through getters only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.belvinia.mifengapp.servermodels.MobileGroupChatImpact;

/**
 * 该群组的配置信息
 */
public class GroupChatInfoResp {
    // 星系信息
    private MobileGroupChat chat;
    private MobileGroupChatImpact impactInfo;

    public MobileGroupChat getChat() {
        return chat;
    }

    public MobileGroupChatImpact getImpactInfo() {
        return impactInfo;
    }
}
