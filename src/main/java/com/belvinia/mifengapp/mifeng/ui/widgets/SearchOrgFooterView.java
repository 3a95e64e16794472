/*
 * Builds three clickable TextView rows in code when init runs, with wording chosen by resetType,
 * and maps taps on them to the listener's search, nearby and skip calls. Row visibility comes from
 * setState's flags. The search row also needs a non-empty keyword, so both setKeyword and setState
 * recompute it. setResetType has to come before init, because the nearby text is set only there.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Footer of the organization search list with three rows: search the whole list for the typed
 * keyword, look for organizations nearby, and skip. resetType 1 words them for schools, 2 for
 * companies, anything else for organizations in general.
 */
public class SearchOrgFooterView extends LinearLayout implements View.OnClickListener {

    public interface OnSearchOrgFooterViewClickListener {
        void onSearchRequested(String query);

        void onNearbyRequested();

        void onQueryChanged(String query);

        void onSkipRequested();
    }

    private TextView searchRow;
    private TextView nearbyRow;
    private TextView skipRow;
    private String keyword;
    private int resetType;
    /**
     * Remembered so that setKeyword can recompute the search row and isShowingResult can answer.
     */
    private boolean searchVisible;
    private boolean nearbyVisible;
    private OnSearchOrgFooterViewClickListener listener;

    public SearchOrgFooterView(Context context) {
        this(context, null);
    }

    public SearchOrgFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    public void setOnSearchOrgFooterViewClickListener(OnSearchOrgFooterViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the rows; call after setResetType.
     */
    public void init() {
        // Calling init again replaces the rows instead of adding three more, and rewords them for
        // the current resetType.
        removeAllViews();
        searchRow = addRow();
        nearbyRow = addRow();
        nearbyRow.setText(getContext().getString(R.string.search_org_footer_nearby, getOrgLabel()));
        skipRow = addRow();
        skipRow.setText(R.string.search_org_footer_skip);
        // Starts with only the nearby row showing.
        setState(false, true, false);
    }

    private TextView addRow() {
        TextView row = new TextView(getContext());
        int padding = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 14.0F);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        row.setTextColor(Color.DKGRAY);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOnClickListener(this);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private String getOrgLabel() {
        switch (resetType) {
            case 1:
                return getContext().getString(R.string.school);
            case 2:
                return getContext().getString(R.string.company);
            default:
                return getContext().getString(R.string.search_org_footer_org);
        }
    }

    /**
     * This changes resetType for later calls to getOrgLabel, but leaves the text of rows already
     * built unchanged.
     */
    public void setKeyword(String keyword, int resetType) {
        this.resetType = resetType;
        setKeyword(keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Before init there are no rows, so only the keyword is stored; init's setState then uses
        // it. A null keyword is formatted as empty text.
        if (searchRow != null) {
            searchRow.setText(getContext().getString(R.string.search_org_footer_search, keyword == null ? "" : keyword));
            AppUtils.setVisibilityIfChanged(searchRow, searchVisible && !TextUtils.isEmpty(keyword) ? VISIBLE : GONE);
        }
    }

    /**
     * Which rows show. With neither the search nor the nearby row the footer is showing a full
     * result.
     */
    public void setState(boolean searchVisible, boolean nearbyVisible, boolean skipVisible) {
        this.searchVisible = searchVisible;
        this.nearbyVisible = nearbyVisible;
        // For example, setState(true, false, true) with an empty keyword shows only skip; with
        // keyword "ab" it shows search and skip.
        AppUtils.setVisibilityIfChanged(searchRow, searchVisible && !TextUtils.isEmpty(keyword) ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(nearbyRow, nearbyVisible ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(skipRow, skipVisible ? VISIBLE : GONE);
    }

    public boolean isShowingResult() {
        // True whenever both the search and nearby flags are off, whatever the skip flag is. The
        // state init sets up answers false because nearby is on.
        return !searchVisible && !nearbyVisible;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Rows are matched by identity against the three fields set in init.
        if (v == searchRow) {
            listener.onSearchRequested(keyword);
        } else if (v == nearbyRow) {
            listener.onNearbyRequested();
        } else if (v == skipRow) {
            listener.onSkipRequested();
        }
    }
}
