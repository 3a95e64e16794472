/*
 * Header variant of the friend row. After the base layout is inflated, it hides the content and
 * sex slots, shows the first info container, hides the second, and sets R.drawable.ic_action_back
 * as the background of info2.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.friend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;

public class HeadFriendItemView extends BaseFriendItemView {

    public HeadFriendItemView(Context context) {
        this(context, null);
    }

    public HeadFriendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadFriendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyHeaderLayout();
    }

    private void applyHeaderLayout() {
        content.setVisibility(View.GONE);
        sexLayout.setVisibility(View.GONE);
        infoLayout1.setVisibility(View.VISIBLE);
        infoLayout2.setVisibility(View.GONE);
        info2.setBackgroundResource(R.drawable.ic_action_back);
    }
    
}
