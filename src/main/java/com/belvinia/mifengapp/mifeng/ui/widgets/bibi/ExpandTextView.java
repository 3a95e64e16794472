/*
 * Shows text cut to a line limit with a clickable "全文" label, and expands it to full length with a
 * clickable "收起" label that collapses it again. setCloseText measures the text with StaticLayout
 * at the width given to setLayoutWidth. It trims the text until the text, an ellipsis and the
 * label fit the limit. The label clicks call back into setExpandText and setCloseText with the
 * stored full text, switching the superclass line limit between Integer.MAX_VALUE and
 * collapsedLines.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 超文本显示
 */

public class ExpandTextView extends TextView {
    /**
     * Full view width in pixels used for measuring; it starts at 0, so setLayoutWidth must be
     * called before either text method.
     */
    private int layoutWidth = 0;
    /**
     * Line limit restored when the text collapses; it is 3 unless setMaxLines or the XML limit
     * changes it.
     */
    private int collapsedLines = 3;
    /**
     * Line limit set while the parent constructor runs. It has no initializer so that value
     * survives the field initializers.
     */
    private Integer inflatedLines;
    private SpannableString expandSpannable = null;
    private SpannableString collapseSpannable = null;
    private String fullText;
    private String expandLabel = "  全文";
    private String collapseLabel = "  收起";

    public ExpandTextView(Context context) {
        super(context);
        initExpandSpan();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Restores any limit applied during inflation, which the initializer of collapsedLines
        // overwrote.
        if (inflatedLines != null) collapsedLines = inflatedLines;
        initExpandSpan();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (inflatedLines != null) collapsedLines = inflatedLines;
        initExpandSpan();
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Keeps the collapse limit in step with any limit set from code or XML.
        this.collapsedLines = maxlines;
        this.inflatedLines = maxlines;
        super.setMaxLines(maxlines);
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    private void initExpandSpan() {
        String text = expandLabel;
        expandSpannable = new SpannableString(text);
        ColorClickableSpan clickableSpan = new ColorClickableSpan(getContext(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass directly so that collapsedLines keeps the limit for
                // collapsing later.
                ExpandTextView.super.setMaxLines(Integer.MAX_VALUE);
                setExpandText(fullText);
            }
        }, R.color.carud_view_dianzan_color);
        expandSpannable.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void initCollapseSpan() {
        String text = collapseLabel;
        collapseSpannable = new SpannableString(text);

        ColorClickableSpan clickableSpan = new ColorClickableSpan(getContext(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandTextView.super.setMaxLines(collapsedLines);
                setCloseText(fullText);
            }
        }, R.color.carud_view_dianzan_color);
        collapseSpannable.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void setCloseText(CharSequence fullText) {
        if (expandSpannable == null) {
            initExpandSpan();
        }
        this.fullText = fullText.toString();
        boolean isOverLines = false;

        int maxLines;
        // Below API 16 getMaxLines is unavailable, so the stored collapse limit is used instead.
        if (Build.VERSION.SDK_INT >= 16) {
            maxLines = getMaxLines();
        } else {
            maxLines = collapsedLines;
        }

        String partialText = new StringBuilder(this.fullText).toString();
        // A limit of -1 skips truncation, and the text is shown whole without a label.
        if (maxLines != -1) {
            Layout layout = buildLayout(partialText);
            if (layout.getLineCount() > maxLines) {
                // Cuts at the end of the last allowed line (with a limit of 3 and 5 measured
                // lines, at the end of line index 2). It then drops one character at a time until
                // the text, "..." and the label fit in 3 lines; an emptied string ends the loop.
                partialText = this.fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while (buildLayout(partialText + "..." + expandSpannable).getLineCount() > maxLines) {
                    int lastSpace = partialText.length() - 1;
                    if (lastSpace == -1) {
                        break;
                    }
                    partialText = partialText.substring(0, lastSpace);
                }
                partialText = partialText + "...";
                isOverLines = true;
            }
        }

        // Replaces any label from an earlier call; the movement method is set only when a label is
        // appended, so that the label can be clicked.
        this.setText(partialText);
        if (isOverLines) {
            this.append(expandSpannable);
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    public void setExpandText(String text) {
        if (collapseSpannable == null) {
            initCollapseSpan();
        }
        Layout layout = buildLayout(text);
        // If the label would push the text onto an extra line, a line break is added first so the
        // label starts on its own line.
        if (buildLayout(text + collapseLabel).getLineCount() > layout.getLineCount()) {
            setText(fullText + "\n");
        } else {
            setText(fullText);
        }
        this.append(collapseSpannable);
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Layout buildLayout(String partialText) {
        Layout layout;
        if (Build.VERSION.SDK_INT >= 16) {
            // The width is the layout width minus horizontal padding, and the view's own paint and
            // line spacing are used, so the measured lines match what the view draws.
            layout = new StaticLayout(partialText,
                    getPaint(),
                    this.layoutWidth - this.getPaddingLeft() - this.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(),
                    getLineSpacingExtra(),
                    false);
        } else {
            layout = new StaticLayout(partialText,
                    getPaint(),
                    this.layoutWidth - this.getPaddingLeft() - this.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }
        return layout;
    }

}
