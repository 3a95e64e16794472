/*
 * Lays out two WaveViews from a layout, giving the left and right ones mirrored bubble icons.
 * setData passes one rate to each, and startAnimation starts both, so setData must come first
 * because each wave reads its stored rate when it starts.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;

public class TwoWaveView extends LinearLayout implements SurveyCard {

    WaveView leftWave;
    WaveView rightWave;

    public TwoWaveView(Context context) {
        super(context);
        initViews();
    }

    public TwoWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.two_wave, this);
        leftWave = (WaveView) findViewById(R.id.wave_view_left);
        leftWave.setBackIcon(R.drawable.qipao_lan_zuobian);
        rightWave = (WaveView) findViewById(R.id.wave_view_right);
        rightWave.setBackIcon(R.drawable.qipao_lan_youbian);
    }

    /**
     * A value of -1 reaches WaveView unchanged as its marker for missing data.
     */
    public void setData(float a, float b) {
        leftWave.setDestRate(a);
        rightWave.setDestRate(b);
    }

    @Override
    public void startAnimation() {
        leftWave.startAnimation();
        rightWave.startAnimation();
    }

    @Override
    public View getView() {
        return this;
    }

    public int getType() {
        return 0;
    }
}
