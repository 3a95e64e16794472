package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard;

import android.view.View;

/**
 * One chart of a survey's result cards (pie, waves, radar, age bars). The card shows getView()
 * and starts the chart's animation the first time it is shown.
 */
public interface SurveyCard {
    View getView();

    void startAnimation();
}
