/*
 * Holds two separate group-chat lists, owned and joined; nothing here keeps them disjoint, and
 * either one is null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileGroupChat;

import java.util.List;

/**
 * "我的"模块中：
 *  "群聊--我创建的/我加入的"
 */
public class MineGroupListResp {

    private List<MobileGroupChat> owned;
    private List<MobileGroupChat> joined;

    public List<MobileGroupChat> getOwned() {
        return owned;
    }

    public List<MobileGroupChat> getJoined() {
        return joined;
    }
}
