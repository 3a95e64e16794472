/*
 * A composite view that wraps a DiscreteSeekBar and a VoteResultArea for a survey with two
 * options. The constructor inflates vote_view, adds it and binds the children. setInit then styles
 * the bar and, depending on whether the survey has already been answered, shows either the result
 * area with both vote rates or the slider set to progress 50. The remaining public methods pass
 * appearance and behavior settings on to the seek bar or to the two side labels.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.secretsurvey.discreteseekbar.DiscreteSeekBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.VoteResultArea;

public class VoteSeekBar extends LinearLayout {
    private Context context;


    /**
     * Called from the constructor before the context field is assigned, so an overriding subclass
     * must use the parameter, not the field. attachToRoot is false, so the caller adds the
     * returned view itself.
     */
    protected View inflateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.vote_view, this, false);
        return contentView;
    }


    private View contentView;


    public DiscreteSeekBar seekBar;
    // The thumb rests in the middle of the bar (progress 50), so the bar stands for it in position.
    public View thumbView;
    private TextView leftText, rightText;
    private VoteResultArea resultArea;

    public VoteSeekBar(Context context) {
        this(context, null);
    }

    public VoteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public VoteSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflate, add, then bind: bindViews looks up children inside contentView, so it needs the
        // inflated view first.
        contentView = inflateView(context);
        addView(contentView);
        this.context = context;
        bindViews(contentView);
    }

    /**
     * Returns the thumb drawable's intrinsic width; the height is read, but its value is not used.
     */
    public int getIconLocation() {
        int wihth = seekBar.getmThumb().getIntrinsicWidth();
        seekBar.getmThumb().getIntrinsicHeight();
        return wihth;
    }

    private void bindViews(View view) {

        resultArea = (VoteResultArea) view.findViewById(R.id.seekBar_voted);
        seekBar = (DiscreteSeekBar) view.findViewById(R.id.vote_seekBar);
        seekBar.setVerticalScrollBarEnabled(false);
        // thumbView refers to the seek bar itself, not to a separate child view.
        thumbView = seekBar;
        leftText = (TextView) view.findViewById(R.id.left_text);
        rightText = (TextView) view.findViewById(R.id.right_text);

    }

    public void setInit(SecretSurvey secretSurvey) {
        // Colors and text visibility are applied before the survey is checked, so a null or
        // incomplete survey still gets the styling, but no labels or rates.
        setTextshow(true);


        setTrackColor(context.getResources().getColor(R.color.vote_back_white));
        setIndicatorColor(context.getResources().getColor(R.color.vote_back_white));
        setTextColor(context.getResources().getColor(R.color.white));
        leftText.setTextColor(getResources().getColor(R.color.black));
        rightText.setTextColor(getResources().getColor(R.color.black));

        // Needs at least two options and a non-null first option; only the first two options are
        // used.
        if (secretSurvey == null
                || secretSurvey.getOptions() == null
                || secretSurvey.getOptions().size() <= 1
                || secretSurvey.getOptions().get(0) == null) {
            return;
        }
        SecretSurveyOption option1 = secretSurvey.getOptions().get(0);
        SecretSurveyOption option2 = secretSurvey.getOptions().get(1);

        setText(option1.getText(), option2.getText());

        setRipple(false);
        if (secretSurvey.isSurveyed()) {
            resultArea.setIsSelectLeft(option1.isVotedByLoginUser());
            resultArea.setIsSelectRight(option2.isVotedByLoginUser());


            resultArea.setVisibility(VISIBLE);
            seekBar.setVisibility(GONE);
            // Vote rates arrive as strings. Float.parseFloat throws on null or non-numeric text;
            // for example, "40" parses to 40.0f.
            resultArea.setRate(Float.parseFloat(option1.getVoteRate()), Float.parseFloat(option2.getVoteRate()));
        } else {
            resultArea.setVisibility(GONE);
            seekBar.setVisibility(VISIBLE);
            // The rates are passed with empty labels, and the rolling text is switched off a few
            // lines below with setShowRollText(false).
            setRollText("", "", Float.valueOf(option1.getVoteRate()), Float.valueOf(option2.getVoteRate()));
            setScrubber(false);
            setTextshow(true);
            setSlide(true);
            // Hides the side labels before the user has voted; the option names then appear only
            // through the seek bar's own text.
            setShowText(false);
            seekBar.setShowRollText(false);
            // The slider starts at 50, the same value that setValue resets it to.
            seekBar.setProgress(50);

        }
    }

    /**
     * Keeps the seek bar's labels and the side TextViews in step.
     */
    public void setText(String leftText, String rightText) {
        seekBar.setLeftText(leftText);
        seekBar.setRightText(rightText);

        this.leftText.setText(leftText);
        this.rightText.setText(rightText);
    }

    public void setTextColor(int Color) {
        seekBar.setTextColor(Color);
    }

    public void setOnProgressChangeListener(DiscreteSeekBar.OnProgressChangeListener listener) {
        seekBar.setOnProgressChangeListener(listener);
    }

    public void setRollText(String leftText, String rightText, float left_value, float right_value) {
        seekBar.setShowLeftText(leftText, left_value);
        seekBar.setShowRightText(rightText, right_value);
    }

    public void setShowText(boolean show) {
        if (show) {
            leftText.setVisibility(VISIBLE);
            rightText.setVisibility(VISIBLE);
        } else if (!show) {
            leftText.setVisibility(GONE);
            rightText.setVisibility(GONE);
        }
    }

    /**
     * true uses white, false uses the vote_back_white color that setInit gives the track and
     * indicator.
     */
    public void setShowTextColor(boolean isWhite) {
        if (isWhite) {
            leftText.setTextColor(getResources().getColor(R.color.white));
            rightText.setTextColor(getResources().getColor(R.color.white));
        } else if (!isWhite) {
            leftText.setTextColor(getResources().getColor(R.color.vote_back_white));
            rightText.setTextColor(getResources().getColor(R.color.vote_back_white));
        }
    }


    public void setRippleColor(int marginPx) {
    }

    public void setTrackColor(int marginPx) {
        seekBar.setTrackColor(marginPx);
    }

    public void setIndicatorColor(int marginPx) {
        // The same color is passed for both of the indicator's colors.
        seekBar.indicator.setColors(marginPx, marginPx);
    }

    public void setTrackHeight(int marginPx) {
    }


    public void setScrubber(boolean touchScreen) {
        seekBar.setScrubber(touchScreen);
    }

    public void setValue() {
        seekBar.setProgress(50);
    }

    public void setIndicatorElevation() {
    }

    /**
     * Forwards the flag to the seek bar's setMirrorForRtl; setInit passes false.
     */
    public void setRipple(boolean marginPx) {
        seekBar.setMirrorForRtl(marginPx);
    }

    public void setProgressColor(int marginPx) {
        seekBar.setProgressColor(marginPx);
    }

    public void setTextshow(boolean Drawable) {
        seekBar.setTextshow(Drawable);
    }

    public void setSlide(Boolean slide) {
        seekBar.setSlide(slide);
    }

}
