/*
 * A vertical section container with top padding taken from its attributes. After its XML children
 * are inflated, it appends a footer text view built from its title attribute.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

import org.apache.commons.lang.StringUtils;

public class SectionView extends LinearLayout {

    private CharSequence title;
    private LayoutInflater inflater;

    public SectionView(Context context) {
        this(context, null);
    }

    public SectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SectionView);
        // attribute indices of the SectionView styleable
        title = ta.getText(1);
        int defaultSpace = context.getResources().getDimensionPixelOffset(R.dimen.section_space);
        // The default is section_space read as a pixel offset, which truncates; an explicit
        // attribute is read as a pixel size, which rounds.
        int space = ta.getDimensionPixelSize(2, defaultSpace);
        ta.recycle();
        
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        // Only the top gets spacing; the sides and bottom are zero.
        setPadding(0, space, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the XML children are added, so the footer always ends up last. It is added
        // only when StringUtils.isNotBlank accepts the title.
        if (title != null && StringUtils.isNotBlank(title.toString())) {
            // Inflated without a parent, so addView gives the footer the default params of a
            // vertical LinearLayout: full width and wrapped height.
            TextView view = (TextView) inflater.inflate(R.layout.section_list_footer, null);
            view.setText(title);
            addView(view);
        }
        super.onFinishInflate();
    }
}
