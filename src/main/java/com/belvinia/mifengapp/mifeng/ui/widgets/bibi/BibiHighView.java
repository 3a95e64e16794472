/*
 * Shows feeds in a horizontal RecyclerView. setData copies the given feeds into the view's own
 * list and builds a fresh BibiHighAdapter over that list. A tapped item opens SecretActivity with
 * the secret's id, feed type, background color and event type. refreshAdapter only redraws the
 * existing adapter, so it suits changes made to the list returned by getDatas.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.bibi.BibiHighAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 必必自定义的swipview
 */

public class BibiHighView extends LinearLayout {

    private BibiHighAdapter adapter;
    private RecyclerView recyclerView;

    private ArrayList datas = new ArrayList();

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public ArrayList getDatas() {
        return datas;
    }

    public BibiHighView(Context context) {
        super(context);
        this.initView();
    }

    public BibiHighView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public BibiHighView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        inflate(this.getContext(), R.layout.view_high_bibi, this);
        recyclerView = (RecyclerView) this.findViewById(R.id.recy_high_bibi);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * 刷新数据源方法
     */
    public void setData(List<Feed> datas) {
        // The list is cleared and refilled in place, so the object returned by getDatas stays the
        // same; a null argument throws at addAll.
        this.datas.clear();
        this.datas.addAll(datas);
        adapter = new BibiHighAdapter(this.datas, this.getContext());
        adapter.setItemClickListener(new BibiHighAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Secret secret, FeedType feedType) {
                // The view's context is cast to Activity, so the view must sit in an Activity
                // context.
                SecretActivity.launchWithBgColorAndSource((Activity) BibiHighView.this.getContext(), secret.getId(),
                        feedType, secret.getBgColor(), secret.getEventType());
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新列表
     */
    public void refreshAdapter() {
        // Does nothing before the first setData call.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
