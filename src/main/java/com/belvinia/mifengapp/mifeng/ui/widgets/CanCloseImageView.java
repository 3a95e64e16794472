/*
 * Compound view that inflates can_close_image_item into itself and exposes the main image and its
 * close button, so callers can load the picture and attach a close handler.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.R;

public class CanCloseImageView extends FrameLayout {

    private LayoutInflater inflater;
    private ImageView closeImage;
    private ImageView image;

    public CanCloseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, so the child views exist before any getter is called.
        init(context);
    }

    public CanCloseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanCloseImageView(Context context) {
        this(context, null, 0);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        // With this as the root, the layout is attached and the call returns this view. So
        // contentView.findViewById and the plain findViewById below search the same tree.
        View contentView = inflater.inflate(R.layout.can_close_image_item, this);

        closeImage = (ImageView) contentView.findViewById(R.id.close);

        image = (ImageView) findViewById(R.id.image);
    }

    public ImageView getImageView() {
        return image;
    }

    public ImageView getCloseImageView() {
        return closeImage;
    }
}
