/*
 * A two-sided vote bar. It inflates progress_my_topic into itself, then holds a left and a right
 * frame whose widths follow layout weights, a percentage label for each side, and a MyTopicImgView
 * button on each side. setProgress writes the labels and the weights. The select methods swap each
 * button's inner image to mark the chosen side, and the click setters pass listeners to those
 * buttons.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 我的话题投票详细的自定义进度条
 */
public class MyProgressView extends LinearLayout {
    private RelativeLayout leftFrame;
    private RelativeLayout rightFrame;
    private TextView leftProgressText;
    private TextView rightProgressText;
    private MyTopicImgView leftImg;
    private MyTopicImgView rightImg;

    public MyProgressView(Context context) {
        super(context);
        initViews();
    }
    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public MyProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating into this view attaches the children, so the findViewById calls below can find
        // them right away. All three constructors call this.
        inflate(getContext(), R.layout.progress_my_topic, this);  //加载layout中的组件
        leftImg=((MyTopicImgView)findViewById(R.id.leftImg));
        rightImg=((MyTopicImgView)findViewById(R.id.rightImg));
        leftFrame = ((RelativeLayout)findViewById(R.id.leftFrame));
        rightFrame = ((RelativeLayout)findViewById(R.id.rightFrame));
        leftProgressText =((TextView)findViewById(R.id.tvLeftProgress));
        rightProgressText =((TextView)findViewById(R.id.tvRightProgress));
        leftImg.setOutImgRes(R.drawable.ico_hongfang_di);
        rightImg.setOutImgRes(R.drawable.ico_lanfang_di);
        leftImg.setInternalImgRes(R.drawable.ico_lanfang_meidianji);
        rightImg.setInternalImgRes(R.drawable.ico_lanfang_meidianji);
    }

    //左右进度条更新数据
    public void setProgress(float voteLeft,float voteRight){
        Float leftPro,rightPro;
        leftPro=100*voteLeft;
        rightPro=100*voteRight;
        leftProgressText.setText(leftPro.intValue()+"%");
        rightProgressText.setText(rightPro.intValue()+"%");
        //判断显示的进度条的宽度
        float leftwide;
        float rightwide;

        // With no votes on either side, both weights become 0.5 and the bar is split evenly.
        if(voteRight==0 && voteLeft==0){
            leftwide=voteLeft+0.5f;
            rightwide=voteRight + 0.5f;
        }else {
            // Neither side's weight may go below 0.35. For example, 0.9 and 0.1 become 0.65 and
            // 0.35. The checks run in order, so if both inputs are under 0.35, the first check
            // wins and the weights are 0.65 and 0.35.
            if (voteRight < 0.35) {
                voteLeft = 0.65f;
                voteRight = 0.35f;
            }
            if (voteLeft < 0.35) {
                voteLeft = 0.35f;
                voteRight = 0.65f;
            }
            leftwide=voteLeft;
            rightwide = voteRight;
        }

        //设置进度布局权重,控制进度条跟进比例显示
        LayoutParams right=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,rightwide);
        LayoutParams left=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,leftwide);

        //宽度为MATCH_PARENT时权重越大占比越小,所以左右交换权重
        leftFrame.setLayoutParams(right);
        rightFrame.setLayoutParams(left);
    }

    //设置左边按钮为选择状态
    public void setLeftSelect(){
        leftImg.setInternalImgRes(R.drawable.ico_hongfang_yidianji);
        rightImg.setInternalImgRes(R.drawable.ico_lanfang_meidianji);
    }
    //设置右边按钮为为选择状态
    public void setRightSelect(){
        leftImg.setInternalImgRes(R.drawable.ico_lanfang_meidianji);
        rightImg.setInternalImgRes(R.drawable.ico_lanfang_yidianji);
    }
    //设置都为未选状态
    public void setNoneSelect(){
        rightImg.setInternalImgRes(R.drawable.ico_lanfang_meidianji);
        leftImg.setInternalImgRes(R.drawable.ico_lanfang_meidianji);
    }
    //设置点击左边按钮的点击事件
    public void setOnLeftClick(View.OnClickListener listener){
        leftImg.setOnClickListener(listener);
    }
    //设置点击右边按钮的点击事件
    public void setOnRightClick(View.OnClickListener listener){
        rightImg.setOnClickListener(listener);
    }
    //获取左边按钮
    public MyTopicImgView getLeftImg(){
        return leftImg;
    }
}
