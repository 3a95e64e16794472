/*
 * A clickable text span drawn in a color resource with no underline, which forwards clicks to an
 * optional View.OnClickListener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 超文本中的一个文本点击的部分
 */

public class ColorClickableSpan extends ClickableSpan {
    View.OnClickListener listener;

    private Context context;

    /**
     * A color resource id, resolved through the context each time the span is drawn.
     */
    private int color;

    public ColorClickableSpan(Context context, View.OnClickListener listener, int color) {
        this.listener = listener;
        this.context = context;
        this.color = color;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(color));// 设置前景色
        ds.setUnderlineText(false); // 没有下划线
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes clicks do nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
