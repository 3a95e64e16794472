/*
 * A popup that previews an emoticon image centered above an anchor view. The constructor inflates
 * the layout and measures it once, so popupWidth and popupHeight are fixed before any image loads.
 * showAbove uses those sizes for placement. loadEmoticon fills the preview through Glide.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.emoticon;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.belvinia.mifengapp.mifeng.R;

public class EmoticonPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private ImageView previewImage;

    private int popupWidth;
    private int popupHeight;

    public EmoticonPopup(Context context) {
        this.context = context;
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // With outside touch enabled, the non-null background lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        contentView = View.inflate(context, R.layout.pop_emoticon, null);
        setContentView(contentView);
        bindPreviewImage();
        measureContent();
    }

    private void bindPreviewImage() {
        this.previewImage = (ImageView) contentView.findViewById(R.id.image_preview_emoticon);
    }

    public void loadEmoticon(String url) {
        Glide.with(context).load(url).placeholder(R.drawable.circle_normal).error(R.drawable.circle_normal).into(previewImage);
    }

    private void measureContent() {
        // Measure specs of 0 mean UNSPECIFIED, so the content takes its natural size.
        contentView.measure(0, 0);
        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();
    }

    public void showAbove(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // x is the anchor's center minus half the popup width. An anchor at x=100 with width 80
        // and a popup 120 wide gives 100+40-60=80. The popup's bottom sits on the anchor's top
        // edge.
        showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + anchor.getWidth() / 2 - popupWidth / 2, loc[1] - popupHeight);
    }

}
