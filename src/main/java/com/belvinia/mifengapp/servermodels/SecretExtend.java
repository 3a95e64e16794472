package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

/**
 * Extra per-user facts about a secret; canComment tells whether the login user may comment.
 */
public class SecretExtend implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean canComment;

    SecretExtend() {
    }

    public SecretExtend(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean getCanComment() {
        return canComment;
    }
}
