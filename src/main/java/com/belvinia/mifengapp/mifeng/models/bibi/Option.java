package com.belvinia.mifengapp.mifeng.models.bibi;

import java.io.Serializable;

/**
 * One side of a bibi's vote: its text, the share of votes it got and whether the login user
 * voted for it.
 */
public class Option implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String text;

    private Float voteRate;

    private boolean votedByLoginUser;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Float getVoteRate() {
        return voteRate;
    }

    public boolean isVotedByLoginUser() {
        return votedByLoginUser;
    }
}
