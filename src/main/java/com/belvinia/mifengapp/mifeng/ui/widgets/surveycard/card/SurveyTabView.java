/*
 * Tab made of a label and an icon inflated from a layout, with chained setters for text, icon and
 * selected state. Selection changes only the label color. activate shows the label and icon at
 * full opacity, and restoreAlpha returns them to alphaDefault.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class SurveyTabView extends LinearLayout {
    private TextView label;
    private ImageView icon;
    /**
     * Stays black until setTabSelected is first called, even though selected starts as true.
     */
    private int colorRes = R.color.black;
    /**
     * Stays 0 unless set, so restoreAlpha would make the tab fully transparent.
     */
    private float alphaDefault;
    private boolean selected = true;

    public float getAlphaDefault() {
        return alphaDefault;
    }

    public void setAlphaDefault(float alphaDefault) {
        this.alphaDefault = alphaDefault;
    }

    public boolean isTabSelected() {
        return selected;
    }

    /**
     * Needs initViews to have run, which every constructor does, since it writes to the inflated
     * label.
     */
    public SurveyTabView setTabSelected(boolean selected) {
        this.selected = selected;
        if (isTabSelected()) {
            colorRes = R.color.colorPrimary;
        } else {
            colorRes = R.color.light_red;
        }
        label.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public SurveyTabView setLabel(String label) {
        this.label.setText(label);
        return this;
    }

    public SurveyTabView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.tab_view_item, this);
        label = (TextView) findViewById(R.id.tips);
        icon = (ImageView) findViewById(R.id.image);
    }

    public SurveyTabView setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return this;
    }

    public void activate() {
        applyAlpha(1f);
    }

    public void restoreAlpha() {
        applyAlpha(getAlphaDefault());
    }

    private void applyAlpha(float a) {
        label.setAlpha(a);
        // Maps 0–1 onto the 0–255 image alpha; 0.4 gives 102.
        icon.setImageAlpha((int) (255 * a));
    }
}
