/*
 * Two directions, up or down, for loading another page of comments.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public enum LoadPageCommentDirection {

	UP, DOWN;

}
