/*
 * Holds a list of square sections, each a nested SquareResp that pairs one category with its group
 * chats; both levels are read-only here and any list may be null.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.belvinia.mifengapp.servermodels.MobileSquareGroupChatCategory;

import java.util.List;

public class SquareListResp {

    private List<SquareResp> square;

    public List<SquareResp> getSquare() {
        return square;
    }

    /**
     * Static nested, so it can be created without an enclosing SquareListResp.
     */
    public static class SquareResp {

        private MobileSquareGroupChatCategory category;
        private List<MobileGroupChat> groupChats;

        public MobileSquareGroupChatCategory getCategory() {
            return category;
        }

        public List<MobileGroupChat> getGroupChats() {
            return groupChats;
        }
    }

}
