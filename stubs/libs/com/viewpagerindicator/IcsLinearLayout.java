// Stand-in for ViewPagerIndicator 2.4.1 (com.viewpagerindicator), as the app changed it: IcsLinearLayout, the LinearLayout holding the tabs or icons.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context);
    }

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
