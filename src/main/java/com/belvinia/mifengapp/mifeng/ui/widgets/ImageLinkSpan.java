/*
 * A clickable text span that opens ImageActivity with the full image URL and the thumbnail URL. It
 * is drawn in the app's primary color without an underline.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.ImageActivity;

public class ImageLinkSpan extends ClickableSpan {

    private Context context;
    private String  imageUrl;
    private String  thumbnailUrl;

    public ImageLinkSpan(Context context, String url, String thumbnailUrl) {
        this.context = context;
        this.imageUrl = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void onClick(View widget) {
        ImageActivity.start(context, imageUrl, thumbnailUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the standard link color and underline, which the next two lines then
        // override.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.colorPrimary));
        ds.setUnderlineText(false);
    }
}
