/*
 * A section row whose right-hand area holds a CheckBox drawn with a custom drawable, and which
 * reports taps on the box to a listener together with the new checked state. The parent
 * constructor calls setupContent, which creates the box. Each constructor here then hides the more
 * arrow.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SectionCheckBoxItemView extends SectionItemView {

    /**
     * Assigned in setupContent while the superclass constructor runs; because the field has no
     * initializer, that value is not overwritten afterwards.
     */
    private CheckBox checkBox;
    private CheckBoxItemListener listener;

    public SectionCheckBoxItemView(Context context) {
        super(context);
        setMoreVisible(View.GONE);
    }

    public SectionCheckBoxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMoreVisible(View.GONE);
    }

    /**
     * Each constructor hides the "more" arrow after calling super.
     */
    public SectionCheckBoxItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setMoreVisible(View.GONE);
    }

    public void setListener(CheckBoxItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupContent() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.check_box_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin is 14dp converted to pixels; the width comes from the check_box_width
        // dimension.
        params.setMargins(AppUtils.dipToPxWithMetrics(displayMetrics, 14.0F), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        checkBox = new CheckBox(getContext());
        checkBox.setBackgroundColor(Color.TRANSPARENT);
        checkBox.setButtonDrawable(R.drawable.slide_check_box);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckBox toggles its state before calling its click listener, so isChecked
                // already returns the new value here.
                if (listener != null) {
                    listener.onCheckChanged(SectionCheckBoxItemView.this, checkBox.isChecked());
                }
            }
        });
        holder.extLayout.addView(checkBox, params);
    }

    public void setChecked(boolean checked) {
        // Not routed through the click listener, so a programmatic change never notifies the
        // CheckBoxItemListener.
        checkBox.setChecked(checked);
    }

    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    public CheckBox getCheckBox(){
        return checkBox;
    }

    public interface CheckBoxItemListener {
        void onCheckChanged(SectionCheckBoxItemView view, boolean isChecked);
    }
}
