package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.belvinia.mifengapp.mifeng.R;

/**
 * Radio option that shows a check toggle on its right in place of the standard radio circle.
 */
public class CreateGroupRadio extends RadioButton {
    public CreateGroupRadio(Context context) {
        this(context, null);
    }

    public CreateGroupRadio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateGroupRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = context.getResources();

        // Clearing the button drawable removes the default circle, so only the right-hand toggle
        // shows the checked state.
        this.setButtonDrawable(null);
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toggle_check_box, 0);
        this.setClickable(true);
        int textPaddingLeftOrRight = resources.getDimensionPixelSize(R.dimen.create_group_text_padding_left_right);
        int textPaddingTopOrBottom = resources.getDimensionPixelSize(R.dimen.create_group_text_padding_top_buttom);
        this.setPadding(textPaddingLeftOrRight, textPaddingTopOrBottom, textPaddingLeftOrRight, textPaddingTopOrBottom);
        this.setTextColor(resources.getColor(R.color.create_group_permission_text_color_set));
        int textSize = resources.getDimensionPixelSize(R.dimen.create_group_text_size);
        // The unit is pixels, which matches getDimensionPixelSize, so the size is not scaled a
        // second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
