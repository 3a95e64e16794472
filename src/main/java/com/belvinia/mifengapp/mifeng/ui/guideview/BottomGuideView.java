/*
 * Builds its whole layout in the constructor: a vertical, horizontally centred stack with a thin
 * white line above a white tip text chosen by type. The type is kept so callers can read it back
 * through getType.
 */
package com.belvinia.mifengapp.mifeng.ui.guideview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Tip shown under a guide's target: a short line pointing up at it and the tip text of the guide
 * type (1 new friends, 2 circle topic, 3 and 4 the user centre's secrets, 5 nearby city, 12 the
 * publish button).
 */
public class BottomGuideView extends LinearLayout {

    private final int type;

    public BottomGuideView(Context context, int type) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // The line is 1dp wide and 40dp tall, converted with the screen's display metrics.
        int lineWidth = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 1.0F);
        int lineHeight = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 40.0F);
        View line = new View(context);
        line.setBackgroundColor(Color.WHITE);
        addView(line, new LayoutParams(lineWidth, lineHeight));

        TextView tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        // The size is in dip, so the tip ignores the user's font scale.
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tipView.setGravity(Gravity.CENTER);
        int tipRes = getTipRes(type);
        // An unknown type maps to 0 and the tip stays empty, leaving only the line.
        if (tipRes != 0) {
            tipView.setText(tipRes);
        }
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public int getType() {
        return type;
    }

    private static int getTipRes(int type) {
        switch (type) {
            case 1:
                return R.string.bottom_guide_new_friend;
            case 2:
                return R.string.bottom_guide_circle_topic;
            case 3:
                return R.string.bottom_guide_anonymous_secret;
            case 4:
                return R.string.bottom_guide_mine_secret;
            case 5:
                return R.string.bottom_guide_nearby_city;
            case 12:
                return R.string.main_guide_publish;
            // Any other value, 6 to 11 included, has no tip.
            default:
                return 0;
        }
    }
}
