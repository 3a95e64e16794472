// Stand-in for AndroidPicker 1.5 (ProGuard name cn.qqtheme.framework.d.a_2 = util.ConvertUtils): toPx(context, dp)
// converts dp to px.
package cn.qqtheme.framework.util;

import android.content.Context;

public class ConvertUtils {

    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
