/*
 * Feed load kinds: full reload, refresh of current items, or next page.
 */
package com.belvinia.mifengapp.mifeng.models.domain;

public enum FeedEvent {


    /**
     * 重新加载
     */
    RELOAD,

    /**
     * 刷新
     */
    REFRESH,

    /**
     * 加载更多
     */
    LOAD_MORE
}
