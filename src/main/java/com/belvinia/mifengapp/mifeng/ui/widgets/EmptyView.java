/*
 * Placeholder for an empty list: inflates R.layout.empty into itself and exposes setters for its
 * icon, message, action button and a separate moving area, all looked up once by id in initView.
 * Each setter changes one child, so they can be called in any order after construction.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * Description : 空列表显示
 */
public class EmptyView extends LinearLayout {
    private LinearLayout contentLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private TextView sendButton;
    private LinearLayout movingLayout;
    /**
     * Kept for loading the drawable in setEmptyIcon.
     */
    private Context context;

    public EmptyView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's views under this view, so the
        // findViewById calls below find them.
        inflate(context, R.layout.empty, this);
        contentLayout = (LinearLayout) findViewById(R.id.empty);
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        emptyText = (TextView) findViewById(R.id.empty_text);
        sendButton = (TextView) findViewById(R.id.send_btn);
        movingLayout = (LinearLayout) findViewById(R.id.movingEmpty);
    }

    public void setEmptyTextVisibility(int visibility){
        emptyText.setVisibility(visibility);
    }
    public void setEmptyIconVisibility(int visibility){
        emptyIcon.setVisibility(visibility);
    }

    public void setEmptyTitle(String title) {
        emptyText.setText(title);
    }

    public void setButtonTitle(String title) {
        sendButton.setText(title);
    }

    /**
     * Also makes the button visible, so setting a listener shows the button as well.
     */
    public void setButtonLisntener(OnClickListener listener) {
        sendButton.setVisibility(VISIBLE);
        sendButton.setOnClickListener(listener);
    }

    public void setEmptyIcon(int resourceID) {
        emptyIcon.setImageDrawable(context.getResources().getDrawable(resourceID));
    }

    /**
     * Shows the movingEmpty layout; hideMovingView hides it with GONE, which also frees its space.
     */
    public void setMovingType() {
        movingLayout.setVisibility(VISIBLE);
    }

    public void hideMovingView() {
        movingLayout.setVisibility(GONE);
    }

    /**
     * Sets a solid black colour on the inner content layout rather than on this view.
     */
    public void setEmptyBackgroundResource() {
        this.contentLayout.setBackgroundColor(Color.BLACK);
    }
}
