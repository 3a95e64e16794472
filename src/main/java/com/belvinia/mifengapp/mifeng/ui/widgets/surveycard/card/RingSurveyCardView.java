/*
 * Survey card that shows a two-slice pie chart comparing the vote rates of the survey's first two
 * options, titled with a fixed label. getCard builds the chart once and caches it, so later calls
 * return the same chart even if the survey changes. The first option's share is clamped to between
 * 1% and 99% unless it is exactly 0 or 1, so a small nonzero share still shows a visible slice.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.content.Context;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.BaseSurveyCard;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RingSurveyCardView extends BaseSurveyCard {
    private final String totalLabel = "总数据";
    private PieChartView pieChart;

    @Override
    protected SurveyCard getCard() {
        // Without a survey there is no card; the chart is built only once a survey is present and
        // is then reused.
        if (survey == null) return null;
        if (pieChart == null) {
            pieChart = new PieChartView(getContext());
            pieChart.setOuterRadius(80);
            List<SecretSurveyOption> options = survey.getOptions();
            if (options != null) {
                // Needs at least two options; both are used only when neither is null.
                SecretSurveyOption first = options.get(0);
                SecretSurveyOption second = options.get(1);

                if (first != null && second != null) {
                    List<PieChartView.PieSlice> pieces = new ArrayList<>();
                    double one = AppUtils.parseDoubleOrZero(first.getVoteRate());
                    double two = AppUtils.parseDoubleOrZero(second.getVoteRate());
                    // When both rates parse to zero or fail to parse, the chart is left without
                    // data.
                    if (one + two > 0) {
                        // Example: rates 0.5 and 99.5 give t = 0.005, raised to 0.01, and the
                        // second slice gets 0.99. Exactly 0 or 1 is kept as it is.
                        float t = (float) (one / (one + two));
                        if (t > 0 && t < 0.01) {
                            t = 0.01f;
                        }
                        if (t < 1 && t > 0.99f) {
                            t = 0.99f;
                        }
                        float other = 1 - t;
                        pieces.add(new PieChartView.PieSlice("op1", t, getResources().getColor(R.color.surveyOp1)));
                        pieces.add(new PieChartView.PieSlice("op2", other, getResources().getColor(R.color.surveyOp2)));
                        pieChart.setPieDataList(pieces);
                    }
                }
            }
        }
        return pieChart;
    }

    public RingSurveyCardView(Context context) {
        super(context);
    }

    @Override
    protected int getTabColor(boolean isSelected) {
        // Returns a drawable resource id chosen by the selected state.
        return isSelected ? R.drawable.shuju_hei_xuanzhong : R.drawable.shuju_bai_xuanzhong;
    }

    @Override
    protected String getTitle() {
        return totalLabel;
    }

}
