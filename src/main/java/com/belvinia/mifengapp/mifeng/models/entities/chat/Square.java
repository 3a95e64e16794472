/*
 * Turns server square responses into Square objects, each pairing a group-chat category with its
 * group chats. parseSquares maps each response in order through parseSquare, which builds a Square
 * from the category and group-chat conversions in SquareGroupChatCategory and AppUtils.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.network.domain.SquareListResp;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Square implements Serializable {

    private static final long serialVersionUID = 6468574064522807039L;

    private SquareGroupChatCategory category;
    private List<GroupChat> groupChats;

    /**
     * Package-private, so code outside this package gets instances from parseSquare.
     */
    Square() {
    }

    public SquareGroupChatCategory getCategory() {
        return category;
    }

    public void setCategory(SquareGroupChatCategory category) {
        this.category = category;
    }

    public List<GroupChat> getGroupChats() {
        return groupChats;
    }

    public void setGroupChats(List<GroupChat> groupChats) {
        this.groupChats = groupChats;
    }

    public static Square parseSquare(SquareListResp.SquareResp resp) {
        Square square = null;
        // A null response yields a null Square rather than an empty one.
        if(resp == null) {
        } else {
            square = new Square();
            square.category = SquareGroupChatCategory.parseSquareGroupChatCategory(resp.getCategory());
            square.groupChats = AppUtils.parseGroupChats(resp.getGroupChats());
        }
        return square;
    }

    public static List<Square> parseSquares(List<SquareListResp.SquareResp> resp) {
        List<Square> list = new ArrayList<>();
        // A null list throws NullPointerException here. A null element adds a null entry, so the
        // output keeps the input's length.
        for(SquareListResp.SquareResp squareResp : resp) {
            list.add(parseSquare(squareResp));
        }
        return list;
    }
}
