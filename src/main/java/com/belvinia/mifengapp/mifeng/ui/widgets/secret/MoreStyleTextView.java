/*
 * A text view that starts in the link color and has three presets, each setting both color and
 * alpha, so switching presets fully resets the look. Every constructor sets the color after super,
 * overriding any text color given in XML.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belvinia.mifengapp.mifeng.R;

public class MoreStyleTextView extends AppCompatTextView {

    public MoreStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(getResources().getColor(R.color.new_link_color));
    }

    public MoreStyleTextView(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.new_link_color));
    }

    public MoreStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(getResources().getColor(R.color.new_link_color));
    }

    public void setDefaultStyle(){
        setTextColor(getResources().getColor(R.color.new_link_color));
        setAlpha(1);
    }

    /**
     * Full opacity, like the default, but in the little-title color.
     */
    public void setFriendAndMarsStyle(){
        setTextColor(getResources().getColor(R.color.little_title_color));
        setAlpha(1);
    }

    /**
     * Link color at half opacity, which sets it apart from the default preset.
     */
    public void setSameCircleMoreStyle(){
        setTextColor(getResources().getColor(R.color.new_link_color));
        setAlpha(0.5f);
    }

}
