// Stand-in for the Tencent QQ Connect open SDK (ProGuard name com.tencent.connect.c.a_2 = QQShare): no QQ app runs here, so a share
// reports an error to its listener on the main thread.
package com.tencent.connect.c;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.b.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class a_2 {

    public a_2(Activity activity, QQToken token) {
    }

    public void a(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
        });
    }
}
