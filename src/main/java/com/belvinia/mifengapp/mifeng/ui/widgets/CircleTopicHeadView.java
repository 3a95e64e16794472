/*
 * Header view that inflates guidlist_item_header into itself and lets the caller hook in three
 * things: a click listener for the more button, a click listener for the add-topic area, and the
 * adapter for a horizontal RecyclerView. Every constructor ends in the three-argument one, which
 * runs init before any setter can be called.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class CircleTopicHeadView extends FrameLayout {
    private LinearLayout addTopicLayout;
    private LinearLayout askLayout;
    private LayoutInflater inflater;
    private RecyclerView recycleList;
    private TextView moreButton;

    public CircleTopicHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleTopicHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTopicHeadView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.guidlist_item_header, this);
        addTopicLayout = (LinearLayout) headerView.findViewById(R.id.addTopic);
        moreButton = (TextView) headerView.findViewById(R.id.action_more);
        recycleList = (RecyclerView) headerView.findViewById(R.id.recycleList);
        askLayout = (LinearLayout) headerView.findViewById(R.id.llAsk);

        // The list scrolls sideways. The layout manager is set here, so setRecycleList only needs
        // to supply the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleList.setLayoutManager(layoutManager);
    }

    /**
     * This replaces any earlier listener on the more button.
     */
    public void setMoreOnClick(OnClickListener onClick) {
        moreButton.setOnClickListener(onClick);
    }

    public void setRecycleList(RecyclerView.Adapter adapter) {
        recycleList.setAdapter(adapter);
        // The list is refreshed right after the adapter is attached. The adapter must be non-null
        // because it is used directly.
        adapter.notifyDataSetChanged();
    }


    public void setAddTopicOnClick(OnClickListener onClick) {
        addTopicLayout.setOnClickListener(onClick);
    }
}
