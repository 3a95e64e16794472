package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * Bar split between the left and right vote shares, each side labelled with its percentage.
 */
public class VoteResultArea extends LinearLayout {

    public VoteResultArea(Context context) {
        super(context);
        initViews();
    }

    public VoteResultArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoteResultArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private RelativeLayout leftLayout;
    private ImageView leftRateIcon;
    private TextView leftRate;
    private RelativeLayout rightLayout;
    private TextView rightRate;
    private ImageView rightVoteIcon;

    private void initViews() {
        inflate(getContext(), R.layout.vote_area_view, this);

        leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftRateIcon = (ImageView) findViewById(R.id.left_rate_icon);
        leftRate = (TextView) findViewById(R.id.left_rate);

        rightLayout = (RelativeLayout) findViewById(R.id.right_Layout);
        rightRate = (TextView) findViewById(R.id.right_rate);
        rightVoteIcon = (ImageView) findViewById(R.id.right_vote_icon);
    }


    public void setIsSelectLeft(boolean isSelectLeft) {
        leftRateIcon.setVisibility(isSelectLeft ? View.VISIBLE : View.GONE);
    }

    public void setIsSelectRight(boolean isSelectRight) {
        rightVoteIcon.setVisibility(isSelectRight ? View.VISIBLE : View.GONE);
    }

    public void setRate(Float leftRatio,Float rightRatio){

        // The weights are crossed on purpose. With MATCH_PARENT sizes, weights share out negative
        // space, so a larger weight makes a child smaller. For example, left 0.7 and right 0.3
        // give the left side weight 0.3 and about 70% of the bar.
        LayoutParams leftLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,rightRatio);
        LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,leftRatio);

        leftLayout.setLayoutParams(leftLayoutParams);
        // A ratio of exactly 1 means one side fills the whole bar, so the all-corners background
        // is used.
        if (leftRatio==1)
            leftLayout.setBackgroundResource(R.drawable.bg_gery_corner2_all);
        else
            leftLayout.setBackgroundResource(R.drawable.bg_gery_corner2);

        // The percentage is truncated, not rounded, so 0.666 shows 66%. The two labels may sum to
        // 99. Both ratios must be non-null because they are unboxed.
        int leftRatioInt = (int)(leftRatio*100);
        leftRate.setText(""+leftRatioInt+"%");

        if (rightRatio ==1)
            rightLayout.setBackgroundResource(R.drawable.bg_gery_corner22_all);
        else
            rightLayout.setBackgroundResource(R.drawable.bg_gery_corner22);

        int rightRatioInt = (int)(rightRatio*100);
        rightLayout.setLayoutParams(rightLayoutParams);
        rightRate.setText(""+rightRatioInt+"%");
    }
}
