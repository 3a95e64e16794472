/*
 * Survey card that compares the male and female shares of the survey's first option as two wave
 * bubbles, titled with a fixed label. getCard builds the TwoWaveView once and caches it. A share
 * is sent as -1, the no-data marker, when either option lacks it or both options' values parse to
 * zero; otherwise the first option's value is sent.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.content.Context;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.BaseSurveyCard;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class WaveSurveyCardView extends BaseSurveyCard {
    private final String genderLabel = "男女有别";
    private TwoWaveView waveView;

    public WaveSurveyCardView(Context context) {
        super(context);
    }

    @Override
    protected SurveyCard getCard() {
        if (survey == null)
            return null;
        // Built once; later calls return the cached view.
        if (waveView == null) {
            waveView = new TwoWaveView(getContext());
            List<SecretSurveyOption> options = survey.getOptions();
            if (options != null) {
                // Needs at least two options, both non-null, since both are dereferenced directly.
                SecretSurveyOption first = options.get(0);
                SecretSurveyOption second = options.get(1);
                if (first.getSurveyAnalysis() != null && first.getSurveyAnalysis().getMobileSurveySex() != null) {
                    if (second.getSurveyAnalysis() != null && second.getSurveyAnalysis().getMobileSurveySex() != null) {
                        String male1 = first.getSurveyAnalysis().getMobileSurveySex().getMale();
                        String male2 = second.getSurveyAnalysis().getMobileSurveySex().getMale();
                        // Stays -1 when either male value is null.
                        Float mMale = -1f;
                        if (male1 != null && male2 != null) {
                            if (AppUtils.parseFloatOrZero(male1) == 0 && AppUtils.parseFloatOrZero(male2) == 0) {
                                mMale = -1f;
                            } else {
                                // Example: male values "0.6" and "0.4" give 0.6; "0" and "0" give
                                // -1.
                                mMale = AppUtils.parseFloatOrZero(male1);
                            }
                        }
                        Float mFemale = -1f;

                        String female1 = first.getSurveyAnalysis().getMobileSurveySex().getFemale();
                        String female2 = second.getSurveyAnalysis().getMobileSurveySex().getFemale();
                        if (female1 != null && female2 != null) {
                            if (AppUtils.parseFloatOrZero(female1) == 0 && AppUtils.parseFloatOrZero(female2) == 0) {
                                mFemale = -1f;
                            } else {
                                mFemale = AppUtils.parseFloatOrZero(female1);
                            }
                        }
                        // Male goes to the left wave and female to the right.
                        waveView.setData(mMale, mFemale);
                    }
                }
            }
        }
        return waveView;
    }


    @Override
    protected int getTabColor(boolean isSelected) {
        return isSelected ? R.drawable.nannv_hei_xuanzhong : R.drawable.nannv_bai_xuanzhong;
    }

    @Override
    protected String getTitle() {
        return genderLabel;
    }

}
