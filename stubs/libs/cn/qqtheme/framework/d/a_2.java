// Stand-in for AndroidPicker 1.5 (ProGuard name cn.qqtheme.framework.d.a_2 = util.ConvertUtils): a(context, dp)
// converts dp to px.
package cn.qqtheme.framework.d;

import android.content.Context;

public class a_2 {

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
