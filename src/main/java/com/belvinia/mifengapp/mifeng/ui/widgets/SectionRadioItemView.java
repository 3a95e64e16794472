/*
 * A section row whose selected state is simply the visibility of a check image in its right-hand
 * area. A tap on the row reports the row and its current state to a RadioItemListener. This class
 * does not toggle selection on tap; a caller, such as a radio group, has to call setItemSelected.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SectionRadioItemView extends SectionItemView {

    private ImageView imageView;
    
    private RadioItemListener listener;

    public SectionRadioItemView(Context context) {
        this(context, null);
    }

    public SectionRadioItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionRadioItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMoreVisible(View.GONE);
        
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // Nothing in this class changes the state on click, so the listener gets the
                    // state as it was before the tap.
                    listener.onRadioSelected(SectionRadioItemView.this, isSelectedState());
                }
            }
        });
    }

    public void setListener(RadioItemListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(boolean selected) {
        // The image's visibility is the only record of selection; GONE, unlike INVISIBLE, also
        // frees the image's space.
        AppUtils.setVisibilityIfChanged(imageView, selected?View.VISIBLE:View.GONE);
    }

    public boolean isSelectedState(){
        return imageView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void setupContent() {
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ico_list_xuanze2);
        // Rows start unselected. imageView must be assigned before this call, because
        // setItemSelected reads it.
        setItemSelected(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.extLayout.addView(imageView, params);
    }


    public static interface RadioItemListener {
        void onRadioSelected(SectionRadioItemView itemView, boolean isSelected);
    }
}
