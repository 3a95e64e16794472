/*
 * Fills a radio group with one CreateGroupRadio per title, separated by 1 dp dividers, and tracks
 * the chosen radio itself through its own click handler. setRadios rebuilds all children and marks
 * the radio at the given index; later taps go through onClick, which records the radio and calls
 * the OnRadioClickListener. Positions are indexes into radios, which holds only the radios, not
 * the dividers.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CreateGroupRadio;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtentedRadioGroup extends RadioGroup implements View.OnClickListener {
    private Context context;
    /**
     * Radios only, in title order; getCheckedPostion indexes into this list.
     */
    private List<CreateGroupRadio> radios;

    private LayoutParams dividerParams;
    private LayoutParams radioParams;

    private CreateGroupRadio checkedRadio;
    private OnRadioClickListener onClickListener;
    private DisplayMetrics displayMetrics;
    /**
     * Index passed to setRadios, and only setRadios changes it, so onClick skips the listener only
     * for the radio at that initial index.
     */
    private int checkedIndex;

    public ExtentedRadioGroup(Context context) {
        this(context, null);
    }

    public ExtentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPxWithMetrics(displayMetrics, 1.0f));
        radioParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        radios = new ArrayList<>();
    }

    /**
     * The listener and index are stored even when titles is null or empty, in which case the group
     * is left with no children.
     */
    public void setRadios(List<String> titles, int checkedIndex, OnRadioClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.checkedIndex = checkedIndex;
        removeAllViews();
        radios.clear();
        if (AppUtils.isNullOrEmpty(titles)) {
            return;
        }
        // Full-width dividers go above the first and below the last radio; the ones between radios
        // are indented by create_group_text_padding_left_right.
        addView(createDivider(0), getChildCount(), dividerParams);
        for (int i = 0; i < titles.size(); i++) {
            CreateGroupRadio radio = createRadio(titles.get(i));
            addView(radio, getChildCount(), radioParams);
            // The click is made before this class registers as the radio's listener, so onClick is
            // not run here. checkedRadio is set directly instead.
            if (i == checkedIndex) {
                radio.performClick();
                checkedRadio = radio;
            }
            radios.add(radio);
            radio.setOnClickListener(this);
            if (i != titles.size() - 1) {
                View divider = createDivider(context.getResources().getDimensionPixelSize(R.dimen.create_group_text_padding_left_right));
                addView(divider, getChildCount(), divider.getLayoutParams());
            }
        }
        addView(createDivider(0), getChildCount(), dividerParams);
    }

    private View createDivider(int marginLeft) {
        View divider = new View(context);
        // Each divider gets its own params, so setting its left margin does not change any other
        // divider.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dipToPxWithMetrics(displayMetrics, 1.0f));
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundResource(R.color.divider);
        return divider;
    }

    private CreateGroupRadio createRadio(String title) {
        CreateGroupRadio radio = new CreateGroupRadio(context);

        radio.setText(title);

        return radio;
    }

    @Override
    public void onClick(View v) {
        // Any radio click, a repeat tap included, replaces checkedRadio before the listener check.
        checkedRadio = (CreateGroupRadio) v;
        if (getCheckedPostion() != checkedIndex && onClickListener != null) {
            onClickListener.onRadioClick(checkedRadio, getCheckedPostion());
        }
    }

    public int getCheckedPostion() {
        // Returns -1 when checkedRadio is null or is a radio from an earlier setRadios call, since
        // setRadios does not clear it.
        return radios.indexOf(checkedRadio);
    }

    public CreateGroupRadio getCheckedRadio() {
        return checkedRadio;
    }

    public void setOnClickChangeListener(OnRadioClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Indices outside 0 to size minus 1 are ignored; a valid one clicks a radio whose listener is
     * already registered, so onClick runs and may call the listener.
     */
    public void setCheckedIndex(int index) {
        if (AppUtils.isNullOrEmpty(radios)) {
            return;
        }
        if (index >= radios.size() || index < 0) {
            return;
        }
        radios.get(index).performClick();
    }

    public interface OnRadioClickListener {
        void onRadioClick(CreateGroupRadio checkedRadio, int checkedIndex);
    }
}
