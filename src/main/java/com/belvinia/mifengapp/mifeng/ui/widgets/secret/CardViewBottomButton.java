/*
 * Inflates cardview_bottom_button into a RelativeLayout and exposes its count text and two icons
 * as public fields. Setters change the count text and its color, the main icon, and the second
 * icon's image and visibility.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * @brief: 探帖卡片底部评论的自定义控件
 */
public class CardViewBottomButton extends RelativeLayout {
    public TextView countView;
    public ImageView iconView;
    public ImageView iconView2;

    /**
     * Shown in place of a zero count; it stays null until setDefaultText runs.
     */
    public String defaultText;

    public CardViewBottomButton(final Context context) {
        super(context);
        initView(context);
    }

    public CardViewBottomButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        inflate(context, R.layout.cardview_bottom_button, this);
        countView = (TextView) findViewById(R.id.count);
        iconView = (ImageView) findViewById(R.id.image);
        iconView2 = (ImageView) findViewById(R.id.image_2);
    }


    /**
     * A zero count shows defaultText; any other count is formatted by AppUtils.formatCount, so
     * negative counts are formatted too.
     */
    public void setCount(final long count) {
        if (count == 0) {
            countView.setText(defaultText);
        } else {
            countView.setText(AppUtils.formatCount(count));
        }
    }

    /**
     * Shows a literal 0, bypassing defaultText.
     */
    public void setZero() {
        countView.setText("0");
    }

    public void setCountColor(final int color) {
        countView.setTextColor(color);
    }

    /**
     * Stored for later zero counts and shown at once.
     */
    public void setDefaultText(final String defaultText) {
        this.defaultText = defaultText;
        countView.setText(defaultText);
    }

    public void setIcon(final int drawableId, final boolean highlight) {
        iconView.setImageResource(drawableId);
    }

    public void setImageView2(final int drawableId, final boolean highlight) {
        iconView2.setImageResource(drawableId);
    }

    /**
     * Only the second icon is toggled. GONE also removes it from layout, so its neighbours in the
     * RelativeLayout can shift.
     */
    public void setIconVisible(boolean visible) {
        if (visible) {
            iconView2.setVisibility(VISIBLE);
        } else {
            iconView2.setVisibility(GONE);
        }
    }

    /**
     * Delegates to the two-argument form with highlight false.
     */
    public void setIcon(final int drawableId) {
        setIcon(drawableId, false);
    }

}
