/*
 * Builds a vertical header in code: a grey section title, a padded text view for the current city,
 * then a panel holding a second title and an AutoLinefeedLayout for the hot cities. The panel
 * starts GONE. The fields are public so the owner can fill hotCityContainer, show hotCityPanel and
 * attach click listeners; setCurrCity only sets the city text.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.nearby;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * The header of the city picker: the current city (tap to keep it) and a panel of hot cities
 * that wrap into lines.
 */
public class HotCityHeaderView extends LinearLayout {
    public TextView currentCityView;
    public LinearLayout hotCityPanel;
    public AutoLinefeedLayout hotCityContainer;

    public HotCityHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = AppUtils.dipToPxWithContext(context, 12);

        TextView currentTitle = createTitle(context, "当前城市", padding);
        addView(currentTitle);
        currentCityView = new TextView(context);
        currentCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        currentCityView.setPadding(padding, padding, padding, padding);
        addView(currentCityView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        hotCityPanel = new LinearLayout(context);
        hotCityPanel.setOrientation(VERTICAL);
        hotCityPanel.addView(createTitle(context, "热门城市", padding));
        hotCityContainer = new AutoLinefeedLayout(context);
        hotCityContainer.setPadding(padding, 0, padding, padding);
        hotCityPanel.addView(hotCityContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until the owner makes it visible, so no hot-city title shows while there are no
        // hot cities.
        hotCityPanel.setVisibility(GONE);
        addView(hotCityPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createTitle(Context context, String text, int padding) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Titles get half the padding above and below and the full padding at the sides.
        title.setPadding(padding, padding / 2, padding, padding / 2);
        // Opaque light grey (ARGB), so each title reads as a section bar.
        title.setBackgroundColor(0xFFF2F2F2);
        return title;
    }

    public void setCurrCity(City city) {
        // A null city clears the text, but the view keeps its padded height.
        currentCityView.setText(city == null ? "" : city.getName());
    }
}
