/*
 * A title row for a list screen, built as a RelativeLayout whose child views are found by id the
 * first time each getter runs and then kept in fields. The title can carry a left icon, and the
 * badge shows either a number or a red dot. An optional content area holds text and an image, and
 * a separator line sits below. The children must already be inside this layout, for example
 * inflated from XML, before any getter or setter is called.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.discover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ListItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class DiscoverItemView extends RelativeLayout {

    private TextView titleView;
    private ImageView redDot;
    private TextView newCountView;

    private LinearLayout content;
    private TextView contentText;
    private ImageView contentImage;

    private View line;

    public DiscoverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverItemView(Context context) {
        this(context, null);
    }

    /**
     * Each getter caches its child on first use. If the id is not among this view's children,
     * findViewById returns null, the field stays null, the lookup is retried on the next call, and
     * the setters that use it will throw.
     */
    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.title);
        }
        return titleView;
    }

    public ImageView getRedDotView() {
        if (redDot == null) {
            redDot = (ImageView) findViewById(R.id.red_dot);
        }
        return redDot;
    }

    public void setRedDotVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the row.
        getRedDotView().setVisibility(visible ? VISIBLE : GONE);
    }

    public TextView getNewCountView() {
        if (newCountView == null) {
            newCountView = (TextView) findViewById(R.id.new_count);
        }
        return newCountView;
    }

    public TextView getContent_text() {
        if (contentText == null) {
            contentText = (TextView) findViewById(R.id.content_text);
        }
        return contentText;
    }

    public ImageView getContent_image() {
        if (contentImage == null) {
            contentImage = (ImageView) findViewById(R.id.content_image);
        }
        return contentImage;
    }

    public LinearLayout getContent() {
        if (content == null) {
            content = (LinearLayout) findViewById(R.id.content);
        }
        return content;
    }

    public View getLine() {
        if (line == null) {
            line = findViewById(R.id.line);
        }
        return line;
    }

    public void setLineVisibility(int visibility) {
        getLine().setVisibility(visibility);
    }

    public void setCompoundDrawables(Resources res, int drawableResId) {
        // The icon is fixed at 22 dip on each side, converted to pixels for the current display
        // metrics.
        int size = AppUtils.dipToPxWithMetrics(res.getDisplayMetrics(), 22);
        Drawable drawable = res.getDrawable(drawableResId);
        // TextView.setCompoundDrawables draws with the bounds already on the drawable, so they
        // must be set here or the icon will not get the intended size.
        drawable.setBounds(0, 0, size, size);
        getTitleView().setCompoundDrawables(drawable, null, null, null);
    }

    public void setText(int resId) {
        getTitleView().setText(resId);
    }

    public void setText(String text) {
        getTitleView().setText(text);
    }

    public void setContent(SpannableString spannableString, Drawable drawable) {
        // The content area is only ever made visible here; nothing in this class hides it again.
        getContent().setVisibility(VISIBLE);
        getContent_text().setText(spannableString);
        getContent_image().setImageDrawable(drawable);
    }

    /**
     * A positive count takes priority over the dot. With newCount 3 and redDot true, "3" is shown
     * and the dot is hidden. With a count of 0 or less, only the redDot flag decides, and with
     * neither both badges are GONE.
     */
    public void updateBadge(ListItem item) {
        if (item.getNewCount() > 0) {
            getRedDotView().setVisibility(View.GONE);
            getNewCountView().setVisibility(View.VISIBLE);
            getNewCountView().setText(String.valueOf(item.getNewCount()));
        } else if (item.isRedDot()) {
            getRedDotView().setVisibility(View.VISIBLE);
            getNewCountView().setVisibility(View.GONE);
        } else {
            getRedDotView().setVisibility(View.GONE);
            getNewCountView().setVisibility(View.GONE);
        }
    }

}
