/*
 * Shows a rank badge as an image beside a text label. The setters return the view so calls can
 * chain. Each of the three place methods applies a fixed drawable and text color pair for first,
 * second or third place.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 必必名次样式显示
 */

public class BibiHonorView extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    public BibiHonorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BibiHonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BibiHonorView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_bibi_honor, this);
        textView = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.image);
    }

    /**
     * Takes a drawable resource id.
     */
    public BibiHonorView setImage(int imageId) {
        imageView.setImageResource(imageId);
        return this;
    }

    public BibiHonorView setText(String text) {
        textView.setText(text);
        return this;
    }

    /**
     * Takes a color resource id and resolves it through Context.getColor, which exists from API
     * level 23.
     */
    public BibiHonorView setTextColorRes(int colorId) {
        textView.setTextColor(getContext().getColor(colorId));
        return this;
    }

    /**
     * 设置第一名样式
     */
    public BibiHonorView setFirstPlace() {
        // Leaves the text untouched, so setText can be called before or after this.
        this.setImage(R.drawable.wode_diyi)
                .setTextColorRes(R.color.CEE7E29);
        return this;
    }

    /**
     * 设置第二名样式
     */
    public BibiHonorView setSecondPlace() {
        this.setImage(R.drawable.mimi_dier)
                .setTextColorRes(R.color.C6697A8);
        return this;
    }

    /**
     * 设置第三名样式
     */
    public BibiHonorView setThirdPlace(){
        this.setImage(R.drawable.mimi_disan)
                .setTextColorRes(R.color.C98523D);
        return this;
    }
}
