/*
 * Title tab with two styling modes and an unread counter badge. type picks the mode: MODE_BOLD
 * gives 24 sp bold when selected and 15 sp when not, and any other value gives 20 sp regular and
 * 13 sp. Construction converts the padding and spacing from dp, inflates the layout, applies the
 * left padding to this tab, then sets the title. setCount shows the badge for positive counts and
 * caps its text at 99+.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class InfoTabItem extends BaseTab {

    public String title;
    public int index;
    public boolean enabled;
    private int paddingLeft;
    private int spacing;
    public int type;
    /**
     * Compared against type; any value other than MODE_BOLD, MODE_NORMAL included, gets normal
     * styling.
     */
    public static int MODE_BOLD = 0;
    public static int MODE_NORMAL = 1;

    public InfoTabItem(Context context, String title, boolean enabled, int type) {
        super(context);
        this.title = title;
        this.enabled = enabled;
        this.type = type;
        // Must be set before getTabView runs, because that call applies it as padding.
        this.paddingLeft = AppUtils.dipToPx(8f);
        this.spacing = AppUtils.dipToPx(3.6f);
        getTabView();
        setupViews();
    }

    public View getTabView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_msg, this, true);
        // Padding on the tab container shifts all the inflated content 8 dp to the right.
        setPadding(paddingLeft, 0, 0, 0);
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
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.c636973));
        getTextView(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_SP,getSelectSize());
        getTextView(R.id.title).getPaint().setFakeBoldText(getSelectFontStyle());
    }

    @Override
    public void onTabUnselected() {
        updateEnabled();
        getTextView(R.id.title).setTextColor(getResources().getColor(R.color.c636973));
        getTextView(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_SP,getUnSelectSize());
        // Unselected tabs are never bold; only a selected MODE_BOLD tab draws bold text.
        getTextView(R.id.title).getPaint().setFakeBoldText(false);
    }

    private void updateEnabled() {
        boolean show = enabled && selected;
    }

    /**
     * Takes effect at the next setTabSelect; the current size and weight are not reapplied here.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean getSelectFontStyle() {
        return type == MODE_BOLD;
    }

    public int getSelectSize() {
        // Example: type 0 gives 24 sp; type 1 or any other value gives 20 sp.
        return type == MODE_BOLD ? 24 : 20;
    }

    public int getUnSelectSize() {
        return type == MODE_BOLD ? 15 : 13;
    }

    /**
     * The one-argument setTextSize uses sp; the value lasts only until a selection hook resets it.
     */
    public void setTitleSize(int size) {
        getTextView(R.id.title).setTextSize(size);
    }

    public void setCount(int count) {

        // Zero and negative counts hide the badge; for example 5 shows "5" and 150 shows "99+".
        if (count > 0) {
            AppUtils.setVisibleOrHidden(getRedPoint(), true);
            if (count > 99) {

                // Caps the text so large counts don't widen the badge.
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
