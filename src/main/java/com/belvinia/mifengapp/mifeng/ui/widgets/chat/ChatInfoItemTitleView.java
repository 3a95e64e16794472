/*
 * A chat-info list row built entirely in code: a vertical LinearLayout holding a padded
 * RelativeLayout for content and a 1px divider under it. The content area holds a title container
 * (title text plus a small red dot) centered on the left and an optional arrow on the right.
 * Subclasses add their own views to contentLayout and anchor them by the ids 1 and 2 given to
 * titleContainer and arrowView. Title, color, background, divider inset and arrow come from
 * styleable attributes and can be changed later through the setters.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * 带标题的群聊信息列表项
 */
public class ChatInfoItemTitleView extends LinearLayout {

    private ImageView redDot;
    protected RelativeLayout contentLayout;
    protected LinearLayout titleContainer;
    protected ImageView arrowView;
    private TextView titleView;

    private View divider;
    private boolean lineMatch;
    protected boolean showArrow;
    /**
     * Field initializers run after the superclass constructor, so resources are ready here and the
     * metrics exist before the constructor body uses them.
     */
    protected DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    protected int padding;

    public ChatInfoItemTitleView(Context context) {
        this(context, null);
    }

    public ChatInfoItemTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInfoItemTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatInfoItemTitleView);
        CharSequence titleText = a.getText(1);
        int titleColor = a.getColor(2, getResources().getColor(R.color.group_chat_info_item_editable));
        lineMatch = a.getBoolean(3, false);
        showArrow = a.getBoolean(4, false);
        Drawable background = a.getDrawable(0);
        a.recycle();

        setBackgroundColor(Color.WHITE);
        this.setOrientation(VERTICAL);
        // The row is at least 48dp tall, and the 14dp padding is shared by the content area and
        // subclasses.
        this.setMinimumHeight(AppUtils.dipToPxWithMetrics(displayMetrics, 48));

        padding = AppUtils.dipToPxWithMetrics(displayMetrics, 14);

        contentLayout = new RelativeLayout(context);
        contentLayout.setPadding(padding, padding, padding, padding);
        // Height 0 with weight 1 lets the content area take all the height left after the divider.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        addView(contentLayout, layoutParams);

        // The Drawable overload is called here, so a subclass override of the int overload takes
        // no part in construction.
        if (background != null)
            setContentBackground(background);

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Ids 1 and 2 are the anchors subclasses use for RIGHT_OF, LEFT_OF and BELOW rules.
        titleContainer.setId(1);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleContainer.setLayoutParams(titleParams);
        contentLayout.addView(titleContainer);

        arrowView = new ImageView(context);

        arrowView.setImageResource(R.drawable.ico_list_fanghui);
        RelativeLayout.LayoutParams layoutParamsArrow = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParamsArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        // A raw 6px margin, not scaled by density.
        layoutParamsArrow.leftMargin = 6;
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        arrowView.setId(2);
        contentLayout.addView(arrowView, layoutParamsArrow);

        titleView = new TextView(context);
        // Overwritten by titleColor two lines below, so the attribute or its default decides the
        // color.
        titleView.setTextColor(getResources().getColor(R.color.c636973));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(titleColor);
        titleView.setText(titleText);
        titleView.setSingleLine();
        titleView.setPadding(0, 0, 40, 0);
        titleContainer.addView(titleView);

        redDot = new ImageView(context);
        redDot.setImageResource(R.drawable.ic_red_dot_small);
        // INVISIBLE keeps the dot's space, so toggling it does not shift the title.
        redDot.setVisibility(View.INVISIBLE);
        titleContainer.addView(redDot);

        divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        divider.setVisibility(View.VISIBLE);
        LayoutParams dividerParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // Without lineMatch the divider is inset on the left by the content padding; with it the
        // line spans the whole width.
        dividerParam.setMargins(lineMatch ? 0 : padding, 0, 0, 0);
        addView(divider, dividerParam);

    }

    public void setTitle(int idResId) {
        setTitle(getResources().getText(idResId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int textColor) {
        titleView.setTextColor(textColor);
    }

    public void setRedDotVisible(boolean visible) {
        // Switches only between VISIBLE and INVISIBLE, keeping the dot's space reserved.
        AppUtils.setVisibilityIfChanged(redDot, visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Returns this so calls can be chained.
     */
    public ChatInfoItemTitleView setArrowVisible(boolean show) {
        showArrow = show;
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setLineMatch(boolean lineMatch) {
        this.lineMatch = lineMatch;
        // Edits the divider's current layout params in place.
        LayoutParams dividerParam = (LayoutParams) divider.getLayoutParams();
        dividerParam.setMargins(lineMatch ? 0 : padding, 0, 0, 0);
    }

    public void setContentBackground(int resid) {
        setContentBackground(getResources().getDrawable(resid));
    }

    /**
     * Padding is saved and restored because a background drawable can carry padding that would
     * replace the 14dp content padding.
     */
    public void setContentBackground(Drawable drawable) {
        int paddingLeft = contentLayout.getPaddingLeft();
        int paddingTop = contentLayout.getPaddingTop();
        int paddingRight = contentLayout.getPaddingRight();
        int paddingBottom = contentLayout.getPaddingBottom();
        contentLayout.setBackgroundDrawable(drawable);
        contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

}
