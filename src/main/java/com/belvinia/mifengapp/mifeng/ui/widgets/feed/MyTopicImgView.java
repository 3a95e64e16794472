/*
 * A layered button that inflates topic_img into itself and holds an outer image and an inner image
 * stacked in it. Both images are changed by drawable resource id, and callers such as
 * MyProgressView use the inner image to show whether the button is selected.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;

public class MyTopicImgView extends LinearLayout{
    private ImageView outImg;//左右进度图片
    private ImageView internalImg; //内部组件鼠标点击效果图

    public MyTopicImgView(Context context) {
        super(context);
        initViews();
    }
    public MyTopicImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public MyTopicImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflating with this view as the parent attaches the children, so both lookups succeed as
     * soon as any constructor has run.
     */
    private void initViews() {
        inflate(getContext(), R.layout.topic_img, this);  //加载layout中的组件
        outImg=((ImageView)findViewById(R.id.outImg));
        internalImg=((ImageView)findViewById(R.id.internalImg));
    }
    //获取外部图片组件
    public ImageView getOutImg(){
        return outImg;
    }
    //设置外部图片组件
    public void setOutImgRes(int picId){
        outImg.setImageResource(picId);
    }
    //获取内部图片组件
    public ImageView getInternalImg(){
        return internalImg;
    }
    //设置内部图片组件
    public void setInternalImgRes(int picId){
        internalImg.setImageResource(picId);
    }
}
