/*
 * A titled chat-info row with summary text on the right, or below the title, inside a
 * right-aligned vertical container. Text, color and placement come from styleable attributes, and
 * placement is fixed once in the constructor from the gravity value. The setters change text and
 * color afterwards. The index overload of setSummaryText reaches any TextView in the container by
 * position.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 群聊信息列表项，可设置摘要文字
 */
public class ChatInfoItemSummaryView extends ChatInfoItemTitleView {

    private int textColor;
    private TextView summaryView;
    private LinearLayout container;

    public ChatInfoItemSummaryView(Context context) {
        this(context, null);
    }

    public ChatInfoItemSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInfoItemSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatInfoItemSummaryView);
        CharSequence summaryText = array.getText(1);
        // Index 0 is the text color, defaulting to the right-text color resource; the value is
        // also kept in textColor.
        textColor = array.getColor(0, getResources().getColor(R.color.group_chat_info_item_right_text));
        // 0 fills the space between title and arrow, 1 wraps between them, and 2 places the
        // summary under the title.
        int layoutGravity = array.getInt(2, 0);
        array.recycle();

        summaryView = new TextView(getContext());
        summaryView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        summaryView.setText(summaryText);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        summaryView.setTextColor(textColor);


        // Width starts at 0; a gravity value other than 0, 1 or 2 keeps it and adds no position
        // rules.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        if (layoutGravity == 0) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, titleContainer.getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
            layoutParams.width = LayoutParams.MATCH_PARENT;
        }
        else if (layoutGravity == 1) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, titleContainer.getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
            layoutParams.width = LayoutParams.WRAP_CONTENT;
        }
        else if (layoutGravity == 2) { // 摘要位于标题下方
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            // Removes the title's vertical centering so it sits at the top, with the summary below
            // it.
            param.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            titleContainer.setLayoutParams(param);
            layoutParams.addRule(RelativeLayout.BELOW, titleContainer.getId());

            layoutParams.width = LayoutParams.MATCH_PARENT;
        }

        container = new LinearLayout(context);
        container.setGravity(Gravity.RIGHT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(summaryView);
        contentLayout.addView(container, layoutParams);
    }

    public void setSummaryText(String text) {
        summaryView.setText(text);
    }

    /**
     * Index 0 is summaryView; an index past the last child is ignored without error.
     */
    public void setSummaryText(String text, int index) {
        if (container.getChildCount() > index) {
            ((TextView)container.getChildAt(index)).setText(text);
        }
    }

    /**
     * An editable row shows the arrow that leads to its editor.
     */
    public void setEditable(boolean editable) {
        arrowView.setVisibility(editable ? VISIBLE : GONE);
    }

    /**
     * Colors every TextView in the container, summaryView included, and remembers the color.
     */
    public void setSummaryTextColor(int color) {
        summaryView.setTextColor(color);
        this.textColor = color;
        for (int i = 0; i < container.getChildCount(); i ++)
            ((TextView)container.getChildAt(i)).setTextColor(color);
    }

    /**
     * Reads only the first summary view.
     */
    public String getSummaryText() {
        return summaryView.getText().toString();
    }
}
