/*
 * A titled chat-info row with a slide switch at its right edge. The switch's clicks are routed
 * through reflection to a public method of the hosting context, named by a layout attribute. The
 * constructor adds the check box to the inherited contentLayout, then binds the handler when the
 * attribute is present. setChecked and isChecked read and write the box state directly.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;

import java.lang.reflect.Method;

/**
 * 带开关的群聊信息列表项
 */
public class ChatInfoItemCheckBox extends ChatInfoItemTitleView {

    private CheckBox checkBox;

    public ChatInfoItemCheckBox(Context context) {
        this(context, null);
    }

    public ChatInfoItemCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInfoItemCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatInfoItemCheckBox);
        // Index 0 of the styleable holds the handler method name; it is null when the attribute is
        // absent.
        String toggleHandler = array.getString(0);
        array.recycle();

        checkBox = new CheckBox(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.check_box_width) , getResources().getDimensionPixelSize(R.dimen.check_box_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The left margin uses the inherited padding to keep the switch apart from content on its
        // left.
        layoutParams.setMargins(padding, 0, 0, 0);

        checkBox.setBackgroundColor(Color.TRANSPARENT);
        checkBox.setButtonDrawable(R.drawable.slide_check_box);
        contentLayout.addView(checkBox, layoutParams);

        bindClickHandler(toggleHandler);

    }

    /**
     * Without a handler name the box still toggles, but nothing else is told.
     */
    private void bindClickHandler(final String toggleHandler) {
        if (toggleHandler != null) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                private Method method;
                @Override
                public void onClick(View v) {
                    // The method is looked up on the context's class on the first click and
                    // cached. getMethod finds only public methods with a single View parameter,
                    // and a missing one throws IllegalStateException at click time.
                    if (method == null) {
                        try {
                            method = getContext().getClass().getMethod(toggleHandler, View.class);
                        } catch (NoSuchMethodException e) {
                            throw new IllegalStateException("Could not find a method " + toggleHandler
                                    + "(View) in the activity " + getContext().getClass(), e);
                        }
                    }

                    try {
                        // The check box itself is passed as the View argument, so the handler can
                        // read its new checked state. Any exception from the call is rethrown as
                        // IllegalStateException.
                        method.invoke(getContext(), checkBox);
                    } catch (Exception e) {
                        throw new IllegalStateException("Could not execute method of the activity", e);
                    }

                }
            });
        }
    }

    public void setChecked(boolean toggled) {
        checkBox.setChecked(toggled);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
