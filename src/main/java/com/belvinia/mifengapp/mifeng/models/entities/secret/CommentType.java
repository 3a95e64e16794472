/*
 * Enumerates two comment kinds, SECRET_AUTHOR and ALL, carrying no data.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public enum CommentType {
    SECRET_AUTHOR, ALL
}
