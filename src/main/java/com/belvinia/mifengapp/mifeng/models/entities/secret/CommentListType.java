/*
 * Enumerates two comment list kinds, COMMENT and HOT_COMMENT, with no data.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public enum CommentListType {
    COMMENT, HOT_COMMENT
}
