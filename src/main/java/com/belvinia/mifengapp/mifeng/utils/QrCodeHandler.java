/*
 * Decodes a QR code from a picked image and, if it holds a group-share link, opens that group's
 * guest info screen. Otherwise it shows a toast.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bertsir.zbar.utils.QRUtils;

import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;

public class QrCodeHandler {

    public static void handleQrCodeResult(Context context, String path, Bitmap qrBitmap,
                                          Bitmap qrCodeBitmap, Bitmap compressQrBitmap) {
        // Only qrBitmap being non-null is checked here; decoding uses the other two bitmaps and
        // the path.
        if (qrBitmap != null) {
            String qrResult = "";
            try {
                qrResult = QRUtils.getInstance().decodeQRcode(qrCodeBitmap);
                // Tries qrCodeBitmap first, then compressQrBitmap, then decoding from the file
                // path. Any exception empties the result.
                String qrResultHD = QRUtils.getInstance().decodeQRcode(compressQrBitmap);
                if (TextUtils.isEmpty(qrResult)) {
                    if (!TextUtils.isEmpty(qrResultHD)) {
                        qrResult = qrResultHD;
                    } else {
                        qrResult = QRUtils.getInstance().decodeQRcode(path);
                        if (TextUtils.isEmpty(qrResult)) {
                            qrResult = "";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                qrResult = "";
            }

            if (!TextUtils.isEmpty(qrResult)) {
                String midifengScheme = "share/chat/group";
                int index = qrResult.indexOf(midifengScheme);
                // The marker must not start the string and must have at least one character after
                // it. For example "x/share/chat/group/42" finds index 2, and 2+16=18 is less than
                // 21.
                if (index > 0 && index + midifengScheme.length() < qrResult.length()) {
                    // Skips the marker and one separator character, so that example gives groupId
                    // "42". A result that ends right after the separator gives an empty id.
                    String groupId = qrResult.substring(index + midifengScheme.length() + 1);
                    // Context must be an Activity because of this cast.
                    GroupChatInfoGuestActivity.start((Activity) context, groupId);
                } else {
                    ToastHelper.showToast(context, "非官方二维码，暂不支持跳转!", Toast.LENGTH_LONG);
                }

            } else {
                ToastHelper.showToast(context, "未识别到二维码,请重新选择!", Toast.LENGTH_LONG);
            }
        }
    }
}
