package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;

/**
 * Feed显示组件工厂
 */
public interface FeedViewFactory {
    /**
     * 创建对应Feed的显示组件
     * @param feed Feed数据
     * @param convertView 可复用的View
     * @param parent FeedView的父容器
     */
    View createView(Feed feed, View convertView, ViewGroup parent);
}
