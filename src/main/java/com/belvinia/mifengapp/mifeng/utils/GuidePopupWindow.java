/*
 * Shows a full-screen, focusable popup holding the guide_image layout over the given activity;
 * tapping the image dismisses it. The constructor inflates the layout, configures the window in
 * initPopup, then wires the click handler. setGuideType can then swap the picture and returns the
 * window for chaining.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvinia.mifengapp.mifeng.R;

public class GuidePopupWindow extends PopupWindow {

    private Activity activity;
    private View contentView;
    private ImageView guideImage;

    public GuidePopupWindow(Activity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity)
                .inflate(R.layout.guide_image, null);

        initPopup();

        guideImage = (ImageView) contentView.findViewById(R.id.guide_img);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuidePopupWindow.this != null && GuidePopupWindow.this.isShowing()) {
                    GuidePopupWindow.this.dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initPopup() {
        setContentView(contentView);

        // The deprecated Display getters give the whole display size in pixels.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets PopupWindow dismiss on outside touches and the back key on
        // older platform versions. A ColorDrawable created without a color is transparent.
        setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Only type 3 changes anything: it replaces the image and clears its padding. Types 1 and 2,
     * and any other value, keep the layout's image.
     */
    public GuidePopupWindow setGuideType(int guideType) {
        switch (guideType) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                guideImage.setImageResource(R.drawable.ico_tishi_tx);
                guideImage.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
        return this;
    }
}
