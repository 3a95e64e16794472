package com.belvinia.mifengapp.mifeng.ui.activities.bibi;

/**
 * What the action button of a bibi detail offers (BibiDetail.showType): share the bibi, push a
 * secret to it, or nothing.
 */
public enum BibiMenuAction {
    SHARE,
    PUSH,
    HIDDEN
}
