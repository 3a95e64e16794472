/*
 * Switches a window's status bar between light and dark icon styles, choosing the method by API
 * level. From API 23 it uses the platform light-status-bar flag. On API 21–22 it tries two
 * vendor-specific reflective hooks in turn and, if both fail, tints the bar itself. On API 19–20
 * it tries one vendor hook over a translucent bar. The two hook helpers return a boolean so the
 * caller can fall back; each returns false for a null window or when any reflective lookup or call
 * throws.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.discover;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    private static int flag = 0;

    public static void setStatusBarDark(Window w, boolean darkMode) {

        // Below API 19 nothing changes; the translucent flag added first is cleared again on each
        // path that draws its own bar background.
        if (Build.VERSION.SDK_INT >= 19) {
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 23) {
                applyNativeDarkStatusBar(w, darkMode);
            } else if (Build.VERSION.SDK_INT >= 21) {
                // Try the MIUI and Meizu specific flags before falling back to a tinted status bar
                if(setMiuiDarkIcon(w, true)) {
                    setMiuiDarkIcon(w, true);
                } else if(!setMeizuDarkIcon(w, true)) {
                    View v = w.getDecorView();
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // A blend ratio of 0.3 gives black at about 30% alpha (76 of 255), so the bar
                    // is tinted rather than fully transparent.
                    w.setStatusBarColor(ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, 0.3f));
                    // On API 21–22 withDarkFlag never adds the light-status-bar flag because its
                    // own check needs API 23, so only the layout flags are set here.
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | withDarkFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, darkMode));
                }
            } else {
                if(setMiuiDarkIcon(w, true)) {
                    setMiuiDarkIcon(w, true);
                }
            }
        }
    }


    /**
     * Reached only from API 23. It clears translucency so the window draws the bar background, and
     * a blend ratio of 0 yields fully transparent. It lays content out behind the bar; darkMode
     * true also adds the light-status-bar flag.
     */
    private static void applyNativeDarkStatusBar(Window w, boolean darkMode) {
        View v = w.getDecorView();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        w.setStatusBarColor(ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, 0.f));
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | withDarkFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, darkMode));
    }

    // The light-status-bar flag gives dark status bar icons.
    private static int withDarkFlag(final int uiOptions, boolean darkMode) {
        return Build.VERSION.SDK_INT >= 23 && darkMode ? uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : uiOptions;
    }

    /**
     * Reads a static bit constant and an instance flags field from the window's layout params by
     * reflection. It sets or clears that bit and re-applies the params, returning false if either
     * field is absent.
     */
    public static boolean setMeizuDarkIcon(final Window window, final boolean dark) {

        boolean result = true;
        if(window != null){
            try {

                WindowManager.LayoutParams lp = window.getAttributes();

                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");

                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);

                // The constant is static, so getInt takes null as its target.
                int bit = darkFlag.getInt(null);

                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changes to the params object take effect only once it is set back on the window.
                window.setAttributes(lp);
            }catch(Exception e){
                result = false;
            }
        }else{
            result = false;
        }

        return result;
    }

    /**
     * Looks up a vendor layout-params class by name and its dark-mode flag, then calls
     * setExtraFlags on the window's runtime class. Where that class does not exist, Class.forName
     * throws and the result is false.
     */
    public static boolean setMiuiDarkIcon(final Window window, final boolean dark){
        boolean result = true;
        if(window != null){
            Class clazz = window.getClass();
            try{
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(dark){
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                }else{
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }

            }catch (Exception e){
                result = false;
            }

        }else{
            result = false;
        }
        return result;
    }
}
