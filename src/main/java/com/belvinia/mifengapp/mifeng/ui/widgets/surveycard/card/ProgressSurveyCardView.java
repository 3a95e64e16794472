/*
 * Supplies BaseSurveyCard with this card's title, tab icon and chart. The chart, AgeBarsView, is
 * built on the first getCard call from the first option's survey analysis and then cached. For
 * each age group it draws a full-width bar in the second option's colour and overlays the first
 * option's colour from the left, up to the group's value times progress. startAnimation runs
 * progress from 0 to 1, so the first colour grows in from the left.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.BaseSurveyCard;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;
import com.belvinia.mifengapp.servermodels.AnalysisType;
import com.belvinia.mifengapp.servermodels.MobileSurveyAge;

import java.util.List;

/**
 * The age card: for each age group (00后 … 其他) a bar split between the two options by the
 * first option's share in that group.
 */
public class ProgressSurveyCardView extends BaseSurveyCard {
    private final String ageLabel = "年龄层";
    private AgeBarsView barsView;

    public ProgressSurveyCardView(Context context) {
        super(context);
    }

    @Override
    protected SurveyCard getCard() {
        // Without a survey there is no chart yet and null is returned; a later call, once the
        // survey is set, builds it.
        if (survey == null)
            return null;
        // The chart is built once and the survey is not reread on later calls, so a changed survey
        // does not update the bars.
        if (barsView == null) {
            barsView = new AgeBarsView(getContext());
            List<SecretSurveyOption> options = survey.getOptions();
            // The age data is read from the first option only; if it is missing, the bars view
            // keeps no data and draws nothing.
            if (options != null && options.get(0) != null && options.get(0).getSurveyAnalysis() != null) {
                barsView.setAge(options.get(0).getSurveyAnalysis().getMobileSurveyAge());
            }
        }
        return barsView;
    }

    @Override
    protected int getTabColor(boolean isSelected) {
        return isSelected ? R.drawable.nianling_hei_xuanzhong : R.drawable.nianling_bai_xuanzhong;
    }

    @Override
    protected String getTitle() {
        return ageLabel;
    }

    private static class AgeBarsView extends View implements SurveyCard {
        /**
         * TYPES and LABELS are paired by index: row i, counted from the top, reads TYPES[i] and
         * shows LABELS[i].
         */
        private static final AnalysisType[] TYPES = {AnalysisType.ZERO, AnalysisType.NINTY,
                AnalysisType.EIGHTY, AnalysisType.SEVENTY, AnalysisType.OTHER};
        private static final String[] LABELS = {"00后", "90后", "80后", "70后", "其他"};
        private final double[] values = new double[TYPES.length];
        /**
         * Stays false until setAge receives non-null data, which keeps an empty card blank instead
         * of showing five bars in the second colour.
         */
        private boolean hasData;
        private float progress = 1F;
        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int rowHeight;

        AgeBarsView(Context context) {
            super(context);
            rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
            // One 32dp row for each age group.
            setMinimumHeight(rowHeight * TYPES.length);
        }

        void setAge(MobileSurveyAge age) {
            if (age == null) {
                return;
            }
            for (int i = 0; i < TYPES.length; i++) {
                // Each value is used as a fraction of the bar width: 0.4 makes the first colour
                // cover 40% of the bar.
                values[i] = age.getValue(TYPES[i]);
            }
            hasData = true;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(rowHeight * TYPES.length, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!hasData) {
                return;
            }
            // The label column is one and a half times the width of "00后", which leaves a gap
            // between label and bar.
            float labelWidth = textPaint.measureText("00后") * 1.5F;
            float barLeft = getPaddingLeft() + labelWidth;
            float barRight = getWidth() - getPaddingRight();
            float barHeight = rowHeight / 2F;
            int color1 = getResources().getColor(R.color.surveyOp1);
            int color2 = getResources().getColor(R.color.surveyOp2);
            for (int i = 0; i < TYPES.length; i++) {
                // Bars are half a row tall and centred in their row. Example: rowHeight 96px gives
                // barHeight 48, so row 2 starts at 2 * 96 + 24 = 216.
                float top = i * rowHeight + (rowHeight - barHeight) / 2F;
                float textY = top + barHeight / 2F - (textPaint.descent() + textPaint.ascent()) / 2F;
                textPaint.setColor(color2);
                canvas.drawText(LABELS[i], getPaddingLeft(), textY, textPaint);
                // Example: a bar from 100 to 500px with value 0.4 splits at 260 when progress is
                // 1, and at 180 when progress is 0.5.
                float split = barLeft + (float) ((barRight - barLeft) * values[i] * progress);
                barPaint.setColor(color2);
                rect.set(barLeft, top, barRight, top + barHeight);
                // The whole bar is painted in the second colour first, then the first colour is
                // drawn over its left part, so no gap can appear between the two.
                canvas.drawRect(rect, barPaint);
                barPaint.setColor(color1);
                rect.set(barLeft, top, split, top + barHeight);
                canvas.drawRect(rect, barPaint);
            }
        }

        @Override
        public void startAnimation() {
            ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
            animator.setDuration(800);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // As in the pie chart, each frame stores the animated value and redraws, so
                    // the first colour grows from the left.
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

        @Override
        public View getView() {
            return this;
        }
    }
}
