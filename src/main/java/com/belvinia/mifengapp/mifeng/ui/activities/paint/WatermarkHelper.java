package com.belvinia.mifengapp.mifeng.ui.activities.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Draws a watermark into the lower right corner of a copy of an image; the source bitmap is left
 * as it is.
 */
public class WatermarkHelper {

    public static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
        return draw(src, watermark, 0, 0);
    }

    /**
     * The logo keeps paddingRightDp and paddingBottomDp (in dp) from the right and bottom edges.
     */
    public static Bitmap addLogoWatermark(Context context, Bitmap src, Bitmap logo, int paddingRightDp, int paddingBottomDp) {
        return draw(src, logo, AppUtils.dipToPxWithContext(context, paddingRightDp),
                AppUtils.dipToPxWithContext(context, paddingBottomDp));
    }

    private static Bitmap draw(Bitmap src, Bitmap mark, int paddingRight, int paddingBottom) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mark, result.getWidth() - mark.getWidth() - paddingRight,
                result.getHeight() - mark.getHeight() - paddingBottom, null);
        return result;
    }
}
