package com.belvinia.mifengapp.mifeng.models.entities;

/**
 * What an image search is for: a secret's picture or a group chat's icon. Each has its own hot
 * words in the app config.
 */
public enum ImageSearchHotsType {
    SECRET,
    CHAT_ICON
}
