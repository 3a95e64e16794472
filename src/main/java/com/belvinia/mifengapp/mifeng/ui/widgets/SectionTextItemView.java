/*
 * A section row with a TextView in its right-hand area that shows a single line ellipsized at the
 * end. A click listener on the whole row reports the row to a TextItemListener. The parent
 * constructor calls setupContent, which builds the text view, and this constructor attaches the
 * click listener afterwards.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SectionTextItemView extends SectionItemView {

    private TextView textView;

    /**
     * Read at click time, so it may be set or replaced at any point after construction.
     */
    private TextItemListener listener;

    public SectionTextItemView(Context context) {
        this(context, null);
    }

    public SectionTextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupClickListener();
    }

    public void setListener(TextItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupContent() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        textView = new TextView(getContext());
        // Adds 15dp, converted to pixels, on the right side only.
        textView.setPadding(0, 0, AppUtils.dipToPx(15.0F), 0);
        textView.setTextColor(getResources().getColor(R.color.c636973));
        textView.setSingleLine(true);
        textView.setMaxLines(1);
        // Combined with the single-line setting, long values end in an ellipsis instead of
        // wrapping.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        holder.extLayout.addView(textView, params);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(SpannableString text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }

    public String getText() {
        // Returns only the characters; spans applied through setText(SpannableString) are lost in
        // the String.
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    private void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTextClick(SectionTextItemView.this);
                }
            }
        });
    }

    public interface TextItemListener {
        void onTextClick(SectionTextItemView itemView);
    }
}
