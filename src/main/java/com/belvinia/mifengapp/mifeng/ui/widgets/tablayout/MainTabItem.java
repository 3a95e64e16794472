/*
 * Title tab with the same two modes and counter badge as the info tab. It uses one text colour in
 * both states and puts 42 pixels of right padding on the title, plus 5 pixels of bottom padding
 * when unselected. MODE_BOLD gives 24 sp bold when selected and 15 sp otherwise; any other type
 * gives 20 sp regular and 13 sp. Construction computes the padding values, inflates the layout and
 * sets the title.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class MainTabItem extends BaseTab {

    public String title;
    public int index;
    public boolean enabled;
    private int paddingLeft;
    private int spacing;
    public int type;
    public static int MODE_BOLD = 0;
    public static int MODE_NORMAL = 1;

    public MainTabItem(Context context, String title, boolean enabled, int type) {
        super(context);
        this.title = title;
        this.enabled = enabled;
        this.type = type;
        this.paddingLeft = AppUtils.dipToPx(4f);
        this.spacing = AppUtils.dipToPx(3.6f);
        getTabView();
        setupViews();
    }

    public View getTabView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_msg, this, true);
        return view;
    }

    @Override
    protected void setupViews() {
        getTextView(R.id.title).setText(getTitle());
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onTabSelected() {
        updateEnabled();
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.action_bar_action_enabled_text));
        getTextView(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_SP,getSelectSize());
        // setFakeBoldText below acts on this same paint object of the title.
        TextPaint mTextPaint = getTextView(R.id.title).getPaint();
        // These are raw pixels, not dp. The bottom padding is 0 here and 5 when unselected, so the
        // title sits differently in the two states.
        getTextView(R.id.title).setPadding(0, 0, 42, 0);
        mTextPaint.setFakeBoldText(getSelectFontStyle());
    }

    @Override
    public void onTabUnselected() {
        updateEnabled();
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.action_bar_action_enabled_text));
        getTextView(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_SP,getUnSelectSize());
        getTextView(R.id.title).setPadding(0, 0, 42, 5);
        // Bold only ever appears on a selected MODE_BOLD tab.
        getTextView(R.id.title).getPaint().setFakeBoldText(false);
    }

    private void updateEnabled() {
        boolean show = enabled && selected;
    }

    /**
     * Affects styling only from the next setTabSelect onward.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean getSelectFontStyle() {
        return type == MODE_BOLD;
    }

    public int getSelectSize() {
        // Example: type 0 gives 24 and type 1 gives 20; the unit is sp because the hooks pass
        // COMPLEX_UNIT_SP.
        return type == MODE_BOLD ? 24 : 20;
    }

    public int getUnSelectSize() {
        return type == MODE_BOLD ? 15 : 13;
    }

    /**
     * Plain sp size that the next selection hook replaces.
     */
    public void setTitleSize(int size) {
        getTextView(R.id.title).setTextSize(size);
    }

    public void setCount(int count) {

        // Zero or negative counts hide the badge; 42 shows "42" and 100 shows "99+".
        if (count > 0) {
            AppUtils.setVisibleOrHidden(getRedPoint(), true);
            if (count > 99) {

                getRedPoint().setText("99+");
            } else {
                getRedPoint().setText(count + "");
            }

        } else {
            AppUtils.setVisibleOrHidden(getRedPoint(), false);
        }
    }

    private TextView getRedPoint() {
        return getTextView(R.id.count);
    }
}
