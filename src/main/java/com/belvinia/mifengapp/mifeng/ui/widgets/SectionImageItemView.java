/*
 * A section row with a centered ImageView in its right-hand area, plus a click listener on the
 * whole row that reports the row to an ImageItemListener. The parent constructor runs
 * setupContent, which creates the image view. Callers then set the picture through getImageView.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SectionImageItemView extends SectionItemView {

    /**
     * Assigned in setupContent during the superclass constructor; because it has no initializer,
     * that assignment is kept.
     */
    private ImageView imageView;
    private ImageItemListener listener;

    public SectionImageItemView(Context context) {
        this(context, null);

    }


    public SectionImageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The whole row is the click target, and the listener is read at click time, so
        // setListener can be called after construction.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onImageClick(SectionImageItemView.this);
                }
            }
        });
    }

    public void setListener(ImageItemListener listener) {
        this.listener = listener;
    }


    @Override
    protected void setupContent() {
        imageView = new ImageView(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.extLayout.addView(imageView, params);
    }

    /**
     * 获取ImageView,便于用户自行设置图标等
     * @return imageView
     */
    public ImageView getImageView(){
        return imageView;
    }

    public interface ImageItemListener {
        void onImageClick(SectionImageItemView itemView);
    }
}
