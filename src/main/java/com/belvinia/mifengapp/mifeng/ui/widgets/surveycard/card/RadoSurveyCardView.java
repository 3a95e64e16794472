/*
 * Builds the card shown under the constellation tab. getCard creates one RadoView on its first
 * successful call and returns that cached view afterwards. Its height is set to three quarters of
 * the screen width. Each of the first two options is then added as a series from that option's
 * constellation result, in its own option colour. getTabColor and getTitle supply the tab's
 * drawable and title text.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.content.Context;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.BaseSurveyCard;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;

import java.util.List;

/**
 * The constellation card: a RadoView with one polygon per option, each spoke the option's share
 * among voters of that constellation.
 */
public class RadoSurveyCardView extends BaseSurveyCard {
    private final String starLabel = "星座解读";
    private RadoView radoView;

    public RadoSurveyCardView(Context context) {
        super(context);
    }

    /**
     * Built once and cached. Each option's series is added only when its analysis has the
     * constellation part.
     */
    @Override
    protected SurveyCard getCard() {
        // With no survey yet, radoView stays null, so a later call made after survey is set can
        // still build it.
        if (survey == null)
            return null;
        if (radoView == null) {
            radoView = new RadoView(getContext());
            // The integer product is taken before dividing, e.g. 1080 * 3 / 4 gives a minimum
            // height of 810 pixels.
            radoView.setMinimumHeight(getResources().getDisplayMetrics().widthPixels * 3 / 4);
            List<SecretSurveyOption> options = survey.getOptions();
            if (options != null) {
                // Expects at least two options when the list is present; only the first two are
                // plotted, as series op1 and op2.
                addSeries("op1", options.get(0), getResources().getColor(R.color.surveyOp1));
                addSeries("op2", options.get(1), getResources().getColor(R.color.surveyOp2));
            }
        }
        return radoView;
    }

    private void addSeries(String name, SecretSurveyOption option, int color) {
        // Each link of the chain is checked, so an option lacking an analysis or its constellation
        // part is skipped and the radar gets fewer series.
        if (option != null && option.getSurveyAnalysis() != null
                && option.getSurveyAnalysis().getMobileSurveyStar() != null) {
            radoView.addSeries(name, option.getSurveyAnalysis().getMobileSurveyStar().getResult(), color);
        }
    }

    @Override
    protected int getTabColor(boolean isSelected) {
        // Returns a drawable resource id, not a colour: one drawable for the selected tab, another
        // otherwise.
        return isSelected ? R.drawable.xingzuo_hei_xuanzhong : R.drawable.xingzuo_bai_xuanzhong;
    }

    @Override
    protected String getTitle() {
        return starLabel;
    }
}
