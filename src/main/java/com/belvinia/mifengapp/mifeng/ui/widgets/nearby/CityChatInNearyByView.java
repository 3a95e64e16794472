package com.belvinia.mifengapp.mifeng.ui.widgets.nearby;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * The header of the same-city list: the city shown (tap to pick another), the sort switch
 * (all of the city / by distance, only for the city the user is in) and the city's group chat.
 */
public class CityChatInNearyByView extends LinearLayout {
    public TextView cityButton;
    public View sortButton;
    public TextView sortLabel;
    public TextView groupChatButton;
    private City city;

    public CityChatInNearyByView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = AppUtils.dipToPxWithContext(context, 12);
        setPadding(padding, padding, padding, padding);

        cityButton = createText(context, 16);
        addView(cityButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        sortLabel = createText(context, 14);
        sortLabel.setText("全部同城");
        sortButton = sortLabel;
        addView(sortLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        groupChatButton = createText(context, 14);
        groupChatButton.setText("同城群聊");
        groupChatButton.setPadding(padding, 0, 0, 0);
        addView(groupChatButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createText(Context context, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    public void setCityBean(City city) {
        this.city = city;
        cityButton.setText(city == null ? "选择城市" : city.getName());
    }

    public City getCityBean() {
        return city;
    }

    /**
     * The city the user is in: the sort switch is offered.
     */
    public void showLocatedCity() {
        sortButton.setVisibility(VISIBLE);
    }

    /**
     * Another city: only all of the city is listed, so the sort switch is hidden.
     */
    public void showOtherCity() {
        sortButton.setVisibility(GONE);
    }
}
