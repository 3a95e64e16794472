/*
 * A titled chat-info row that shows an image at its right edge, loaded from a URI string through
 * the shared Universal Image Loader instance.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;

/**
 * 群聊信息图片列表项
 */
public class ChatInfoItemImageView extends ChatInfoItemTitleView {

    private ImageView imageView;

    public ChatInfoItemImageView(Context context) {
        this(context, null);
    }

    public ChatInfoItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInfoItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Square box: both sides use the check box width dimension, and the right margin is the
        // item padding.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.check_box_width),
                getResources().getDimensionPixelSize(R.dimen.check_box_width));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.chat_info_item_padding), 0);

        imageView = new ImageView(getContext());
        contentLayout.addView(imageView, layoutParams);

    }

    /**
     * Hands the URI to the shared ImageLoader, which fetches the image and sets it on imageView.
     */
    public void setImgRes(String imgs){
          ImageLoader.getInstance().displayImage(imgs,imageView);
    }

}
