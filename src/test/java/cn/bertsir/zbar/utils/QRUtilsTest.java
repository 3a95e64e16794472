package cn.bertsir.zbar.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A QR code drawn into a bitmap decodes back to its text; a blank bitmap decodes to nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QRUtilsTest {

    private static Bitmap draw(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void decodesQrCodeFromBitmap() throws Exception {
        String text = "https://example.org/share/chat/group/42";
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        assertEquals(text, QRUtils.getInstance().decodeQRcode(draw(matrix)));
    }

    @Test
    public void blankBitmapHasNoCode() {
        Bitmap blank = Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_8888);
        assertNull(QRUtils.getInstance().decodeQRcode(blank));
    }
}
