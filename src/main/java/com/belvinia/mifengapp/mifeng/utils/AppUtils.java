package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.util.SimpleArrayMap;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgAuthorRetracted;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupApplicationResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSummons;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSys;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatParserFactory;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.PanelStateListener;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.BreakIterator;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUtils {

    private static final Logger logger = LoggerFactory.getLogger(AppUtils.class);

    private static StringBuilder builder;
    private static volatile NumberFormat numberFormat;

    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedDisplayOptions(int radius) {

        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.list_longpressed_holo_light) // resource or drawable
                .showImageOnLoading(R.drawable.list_longpressed_holo_light) // resource or drawable
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
                .showImageForEmptyUri(R.drawable.list_longpressed_holo_light) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius))
                .build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedRgbDisplayOptions(int radius) {

        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.list_selector_disabled_holo_light) // resource or drawable
                .showImageOnLoading(R.drawable.list_selector_disabled_holo_light) // resource or drawable
                .showImageForEmptyUri(R.drawable.list_selector_disabled_holo_light) // resource or drawable
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions circleDisplayOptions(int radius) {

        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.circle_normal) // resource or drawable
                .showImageOnLoading(R.drawable.circle_normal) // resource or drawable
                .showImageForEmptyUri(R.drawable.circle_normal) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius))
                .build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultDisplayOptions() {

        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.list_longpressed_holo_light) // resource or drawable
                .showImageOnLoading(R.drawable.list_longpressed_holo_light) // resource or drawable
                .showImageForEmptyUri(R.drawable.list_longpressed_holo_light) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static String toFileUrl(String filePath) {
        return org.apache.commons.lang.StringUtils.startsWith(filePath, "file://") ? filePath : "file://" + filePath;
    }

    public static void hideSoftInput(InputMethodManager imm, IBinder iBinder) {
        imm.hideSoftInputFromWindow(iBinder, 0);
    }

    public static void toggleSoftInput(View contentView) {
        if (contentView != null) {
            InputMethodManager inputManager = (InputMethodManager) contentView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, 0);
        }
    }

    public static Point getScreenLocation(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        loc[0] %= v.getResources().getDisplayMetrics().widthPixels;
        Point p = new Point(loc[0], loc[1]);
        return p;
    }

    public static <E> boolean isNullOrEmpty(Collection<E> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int getStatusBarHeight(Activity activity) {

        int statusBarHeight = 0;

        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            int field = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(field);

        } catch (Exception e) {
            logger.error("Failed to get status bar height", e);
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
        }

        return statusBarHeight;
    }

    public static double measureTextWidth(String text) {
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(text);
        int start = boundary.first();
        int end = boundary.next();
        double length = 0;
        while (end != BreakIterator.DONE) {
            String character = text.substring(start, end);
            length += getCharWidth(character);
            start = end;
            end = boundary.next();

        }
        return length;
    }

    private static double getCharWidth(String character) {
        double charWidth;
        if (isEmojiModifier(character)) {
            charWidth = 0.0;
        } else if (isNarrowChar(character)) {
            charWidth = 1.0;
        } else {
            charWidth = 1.0;
        }
        return charWidth;
    }

    // Skin tone modifiers and variation selectors take no width of their own.
    private static boolean isEmojiModifier(String string) {
        if (string.length() == 2) {
            int codePoint = string.codePointAt(0);
            if (Character.charCount(codePoint) == string.length()) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
                if ((codePoint >= 127995 && codePoint <= 127999) ||
                        block == Character.UnicodeBlock.VARIATION_SELECTORS ||
                        block == Character.UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT) {
                    return true;
                }
            }
        }
        return false;
    }

    // Latin-1, halfwidth katakana and halfwidth symbol forms are narrow characters.
    private static boolean isNarrowChar(String str) {
        if (str.length() == 1) {
            char _char = str.charAt(0);
            if (((_char >= '\u0000') && (_char <= '\u00FF'))
                    || ((_char >= '\uFF61') && (_char <= '\uFF9F'))
                    || ((_char >= '\uFFE8') && (_char <= '\uFFEE'))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultBackground(String backgroundUrl) {
        return backgroundUrl == null || backgroundUrl.endsWith("/resources/background/1.jpg");
    }

    public static boolean isBackgroundPath(String backgroundUrl) {
        return backgroundUrl == null || backgroundUrl.contains("/resources/background/");
    }

    public static int dipToPxWithMetrics(DisplayMetrics metrics, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int dipToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                MainApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static int dipToPxWithContext(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setBackgroundResourceKeepPadding(View itemBubble, int resId) {

        int paddingLeft = itemBubble.getPaddingLeft();
        int paddingTop = itemBubble.getPaddingTop();
        int paddingRight = itemBubble.getPaddingRight();
        int paddingBottom = itemBubble.getPaddingBottom();
        itemBubble.setBackgroundResource(resId);
        itemBubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setOverScrollNever(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Method method = View.class.getMethod("setOverScrollMode", int.class);
                Field field = ListView.class.getField("OVER_SCROLL_NEVER");
                method.invoke(view, field.getInt(view));
            } catch (Exception e) {
                logger.warn("Error when call 'setOverScrollMode(int)' on the " + view.getClass().getName(), e);
            }
        }
    }

    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // translucentStatusBar
            Window w = activity.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // translucentStatusBar
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        boolean isInstalled = false;
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static String getActiveNetworkName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            return "wifi".equalsIgnoreCase(networkInfo.getTypeName()) ? networkInfo.getTypeName() : networkInfo.getExtraInfo();
        }

        return null;
    }

    public static String getSimOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }

    public static void saveUnreadCount(PreferencesHelper preferencesHelper, int unreadCount) {
        preferencesHelper.removePrivate("unread_chat_message_count");
        preferencesHelper.savePrivate(unreadCount, "unread_chat_message_count");
    }

    public static int getOrgTypeNameRes(OrganizationType organizationType) {
        if (organizationType == OrganizationType.COMPANY) {
            return R.string.company;
        } else if (organizationType == OrganizationType.SCHOOL) {
            return R.string.school;
        }
        return R.string.none_org;
    }

    private static String intToIpString(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return intToIpString(ipAddress);
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static boolean isOlderThanDay(long timestamp) {
        return System.currentTimeMillis() - timestamp > 24 * 60 * 60 * 1000;
    }

    public static boolean isOlderThanWeek(long timestamp) {
        return System.currentTimeMillis() - timestamp > 7 * 24 * 60 * 60 * 1000;
    }

    public static String formatCount(long count) {
        String result;
        if (count < 1000) {
            result = count == 0 ? "" : String.valueOf(count);
        } else if (count < 10000) {
            if (numberFormat == null) {
                synchronized (AppUtils.class) {
                    if (numberFormat == null) {
                        NumberFormat format = NumberFormat.getNumberInstance();
                        format.setMaximumFractionDigits(1);
                        format.setRoundingMode(RoundingMode.FLOOR);
                        numberFormat = format;
                    }
                }
            }
            result = numberFormat.format((count / 1000.0)) + "k";
        } else {
            if (count < 100_000) {
                result = (count / 1000) + "k";
            } else {
                result = "99k+";
            }
        }
        return result;
    }

    public static boolean isMeizuDevice() {
        boolean isMeizu;
        try {
            Method method = Class.forName(Build.class.getName()).getMethod("hasSmartBar");
            isMeizu = (Boolean) method.invoke(null);
        } catch (Exception e) {
            isMeizu = !Build.DEVICE.equals("mx")
                    && !Build.DEVICE.equals("m9")
                    && Build.DEVICE.startsWith("mx");
        }
        return isMeizu;
    }

    public static void addKeyboardListener(final Activity activity, final DisplayMetrics metrics, final PanelStateListener listener) {

        final View rootView = activity.getWindow().findViewById(android.R.id.content);
        final View decorView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final int threshold = dipToPxWithMetrics(metrics, 60f);
            private final Rect visibleFrame = new Rect();
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {

                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int heightDifference = rootView.getRootView().getBottom() - visibleFrame.bottom;

                boolean isKeyboardShown = heightDifference > threshold;
                if (keyboardShown != isKeyboardShown) {
                    keyboardShown = !keyboardShown;
                    listener.onStateChanged(keyboardShown, heightDifference);
                }

            }
        });
    }

    public static class RoundedBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

        protected final int cornerRadius;
        protected final int margin;

        public RoundedBitmapDisplayer(int cornerRadiusPixels) {
            this(cornerRadiusPixels, 0);
        }

        public RoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
            cornerRadius = cornerRadiusPixels;
            margin = marginPixels;
        }

        @Override
        public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
            if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }

            imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
        }


        public class RoundedDrawable extends Drawable {

            protected final float radius;
            protected final int margin;
            protected final RectF drawRect = new RectF();
            protected final RectF bitmapRect;
            protected final BitmapShader shader;
            protected final Paint paint;

            private final Matrix shaderMatrix = new Matrix();

            private int bitmapWidth;
            private int bitmapHeight;
            private float scale = 1;
            private float offsetX;
            private float offsetY;
            private int borderWidth = 0;

            public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
                this.radius = cornerRadius;
                this.margin = margin;

                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
                paint.setFilterBitmap(true);
                paint.setDither(true);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                drawRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
                // reduce border by border width - half border on each side
                drawRect.inset(borderWidth / 2, borderWidth / 2);

                shaderMatrix.reset();
                offsetX = 0;
                offsetY = 0;

                // scale the bitmap to cover the bounds and center the overflowing side
                if (bitmapWidth * drawRect.height() > drawRect.width() * bitmapHeight) {
                    scale = drawRect.height() / (float) bitmapHeight;
                    offsetX = (drawRect.width() - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = drawRect.width() / (float) bitmapWidth;
                    offsetY = (drawRect.height() - bitmapHeight * scale) * 0.5f;
                }

                shaderMatrix.setScale(scale, scale);

                shaderMatrix.postTranslate((int) (offsetX + 0.5f) + borderWidth / 2,
                        (int) (offsetY + 0.5f) + borderWidth / 2);

                shader.setLocalMatrix(shaderMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                canvas.drawRoundRect(drawRect, radius, radius, paint);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }
        }

    }

    public static void animateVisibility(final View view, Animation animation, final int visibility) {

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }


    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(View view, int visibility) {
        setVisibilityIfChanged(view, visibility);
    }

    public static void setVisibleOrHidden(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static byte[] shortsToBytes(short[] data) {
        byte[] bytes = new byte[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++, j += 2) {
            bytes[j] = (byte) (data[i] & 0xff);
            bytes[j + 1] = (byte) ((data[i] >> 8) & 0xff);
        }
        return bytes;
    }

    public static short[] bytesToShorts(byte[] bytes) {
        short[] data = new short[bytes.length / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (short) ((bytes[2 * i] & 0xff) | (0xff00 & (bytes[2 * i + 1] << 8)));
        }
        return data;
    }

    public static String toHashKey(String text) {
        return "f" + String.valueOf(text.hashCode());
    }

    public static void goToLoginOnAuthInvalid() {
        clearCookies(MainApplication.getInstance());
        Intent intent = new Intent(MainApplication.getInstance(), NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("authenticationInvalid", true);
        MainApplication.getInstance().startActivity(intent);
    }

    /**
     * Clears cookies in {@link CookieManager}
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public static void startAnimationDrawable(ImageView microphone) {
        Drawable drawable = microphone.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.start();
        }
    }

    public static CharSequence colorText(String text, int color) {
        CharSequence result = text;
        if (!org.apache.commons.lang.StringUtils.isEmpty(text)) {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            result = spannable;
        }
        return result;
    }

    public static String formatDate(String dateFormatString, Date date) {
        return new SimpleDateFormat(dateFormatString, Locale.CHINA).format(date);
    }

    public static String formatRelativeTime( Date date) {

        if (builder == null) {
            builder = new StringBuilder();
        }

        long delta = System.currentTimeMillis() - date.getTime();
        String suffix = "前";

        if (delta < 0L) {
            delta *= -1L;
            suffix = "后";
        }


        if (delta < 60000L) {
            builder.append(delta / 1000).append("秒");
        } else if (delta < 3600000L) {
            builder.append(delta / 60000).append("分钟");
        } else if (delta < 86400000L) {
            builder.append(delta / 3600000).append("小时");
        } else if (delta < 2592000000L) {
            builder.append(delta / 86400000).append("天");
        } else if (delta <  31104000000L) {
            builder.append(delta / 2592000000L).append("月");
        } else {
            builder.append(delta /  31104000000L).append("年");
        }

        builder.append(suffix);
        String result = builder.toString();
        builder.delete(0, builder.length());
        return result;
    }

    public static String formatChatTime( Date date) {

        if (builder == null) {
            builder = new StringBuilder();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        if (calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            builder.append("yyyy年M月d日 ");
        } else if ((today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR)) > 1) {
            builder.append("M月d日 ");
        } else if ((today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR)) == 1) {
            builder.append("昨天 ");
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 0 && hour < 6) {
            builder.append("凌晨");
        } else if (6 <= hour && hour < 12) {
            builder.append("早上");
        } else if (12 <= hour && hour < 13) {
            builder.append("中午");
        } else if (13 <= hour && hour < 18) {
            builder.append("下午");
        } else {
            builder.append("晚上");
        }

        builder.append("hh:mm");

        String result = formatDate(builder.toString(), date);
        builder.delete(0, builder.length());
        return result;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    public static <E> List<E> takeFirst(List<E> list, int n) {
        int size = list.size();
        return list.subList(0, n > size ? size : n);
    }

    public static void copyToClipboard(String text) {
        if (org.apache.commons.lang.StringUtils.isNotEmpty(text)) {
            ClipboardManager clipboardManager = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(EmoticonHelper.toEmoticonNames(text));
        }
    }

    public static boolean isScreenOn() {
        return ((PowerManager) MainApplication.getInstance().getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static String getMessagePreview(Context context, ChatMessage chatMessage) {

        String messagePreview;

        if (chatMessage != null && chatMessage.getChatMsgItem() != null) {

            if (chatMessage.isText()) {
                messagePreview = ((ChatMsgText) chatMessage.getChatMsgItem()).getContent();
            } else if (chatMessage.isImage() || chatMessage.isTransientImage()) {
                messagePreview = context.getString(R.string.chat_message_preview_image);
            } else if (chatMessage.isSecretSurvey()) {
                messagePreview = context.getString(R.string.chat_message_preview_secret_survey);
            } else if (chatMessage.isSecret()) {
                messagePreview = context.getString(R.string.chat_message_preview_secret);
            } else if (chatMessage.isSystem()) {
                messagePreview = ((ChatMsgSys) chatMessage.getChatMsgItem()).getContent();
            } else if (chatMessage.isGroupChat()) {
                messagePreview = context.getString(R.string.chat_message_preview_group_chat);
            } else if (chatMessage.isSummons()) {
                messagePreview = ((ChatMsgSummons) chatMessage.getChatMsgItem()).getContent();
            } else if (chatMessage.isVoice()) {
                messagePreview = context.getString(R.string.chat_message_preview_voice);
            } else if (chatMessage.isGroupApplicationResult()) {
                messagePreview = ((ChatMsgGroupApplicationResult) chatMessage.getChatMsgItem()).getContent();
            } else if (chatMessage.isAuthorRetracted()) {
                ChatMsgAuthorRetracted item = (ChatMsgAuthorRetracted) chatMessage.getChatMsgItem();
                messagePreview = item.getInfo();
                if (TextUtils.isEmpty(messagePreview)) {
                    messagePreview = context.getString(R.string.chat_message_sys_retracted_text3);
                }
            } else if (chatMessage.isSysRetracted()) {
                messagePreview = context.getString(R.string.group_chat_msg_ban);
            } else if (chatMessage.isUserInfo()) {
                messagePreview = context.getString(R.string.chat_message_preview_user_info);
            } else if (chatMessage.isGuidance()) {
                messagePreview = context.getString(R.string.chat_message_preview_secret_guidance);
            } else if (chatMessage.isEmoticon()) {
                messagePreview = context.getString(R.string.chat_message_preview_emoticon);
            } else if (chatMessage.isBibi()) {
                messagePreview = context.getString(R.string.chat_message_preview_group_bibi);
            }  else {
                messagePreview = context.getString(R.string.chat_message_preview_new_type);
            }


        } else {
            messagePreview = null;
        }
        return messagePreview;
    }

    public static int millisToCeilSeconds(long millis) {
        return (int) Math.ceil(millis / 1000.0f);
    }

    public static String groupByFour(String text) {
        if (org.apache.commons.lang.StringUtils.isEmpty(text)) {
            return "";
        }
        int groupCount = text.length() / 4;
        int prefixLength = text.length() - groupCount * 4;
        StringBuilder stringBuilder = new StringBuilder(text.substring(0, prefixLength));
        for (int i = 0; i < groupCount; i++) {
            //noinspection StringConcatenationMissingWhitespace
            stringBuilder.append(" " + text.substring(prefixLength + i * 4, prefixLength + (i + 1) * 4));
        }
        return stringBuilder.toString();
    }

    public static String maskMiddleDigits(String number) {
        int length = number.length();
        return number.substring(0, length - 8) + "****" + number.substring(length - 4);
    }

    public static String formatTenThousands(long count) {
        if (count >= 10000L) {
            return new BigDecimal(count).divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros() + "万";
        }
        return "" + count;
    }

    public static Float parseFloatOrZero(String text) {
        return TextUtils.isEmpty(text) ? Float.valueOf(0.0F) : Float.valueOf(Float.parseFloat(text));
    }

    public static Double parseDoubleOrZero(String text) {
        return TextUtils.isEmpty(text) ? Double.valueOf(0.0) : Double.valueOf(Double.parseDouble(text));
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String stackTraceToString(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static AlertDialog createSecretOperationDialog(Activity activity, DisplayMetrics metrics,
            EventBus dialogConfig, ItemListDialogBuilder.ItemSelectListener listener) {
        SimpleArrayMap<Integer, Integer> items = new SimpleArrayMap<>();
        items.put(0, R.string.message_action_copy_secret);
        ItemListDialogBuilder dialogBuilder = new ItemListDialogBuilder(activity, metrics, dialogConfig);
        dialogBuilder.setTitle(R.string.dialog_title_secret_operation);
        dialogBuilder.showItemDialog(items, listener);
        return dialogBuilder.create();
    }

    public static void shareSecret(Activity activity, DisplayMetrics metrics, EventBus dialogConfig, Bitmap bitmap,
            Secret secret, boolean flag) {
        new ShareDialogHelper(activity, metrics, dialogConfig)
                .shareSecret(activity.getString(R.string.share_chat), activity, bitmap, secret, flag);
    }

    // Writes the drawable resource as a JPEG temp file unless it already exists.
    public static File saveResourceToTempFile(Context context, String fileName, int resId) {
        File tempFile = FileHelper.getTempFile(context, fileName);
        if (!tempFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            FileOutputStream stream = null;
            try {
                stream = org.apache.commons.io.FileUtils.openOutputStream(tempFile);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    throw new IOException("Failed to write " + tempFile);
                }
            } catch (IOException e) {
                logger.error(e.toString(), e);
                org.apache.commons.io.IOUtils.closeQuietly(stream);
                org.apache.commons.io.FileUtils.deleteQuietly(tempFile);
            } finally {
                bitmap.recycle();
                org.apache.commons.io.IOUtils.closeQuietly(stream);
            }
        }
        return tempFile;
    }

    public static ChatBase parseChat(MobileChat chat) {
        return new MobileChatParserFactory().getParser(chat).parseItem(chat);
    }

    public static List<GroupChat> parseGroupChats(List<MobileGroupChat> chats) {
        List<GroupChat> groupChats = new ArrayList<>();
        MobileChatParserFactory factory = new MobileChatParserFactory();
        for (MobileGroupChat chat : chats) {
            groupChats.add((GroupChat) factory.getParser(chat).parseItem(chat));
        }
        return groupChats;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String formatFriendCount(Context context, long friendCount) {
        if (friendCount < 3) {
            return context.getString(R.string.friend_less_than, "3");
        }
        return context.getString(R.string.friend_count, "" + friendCount);
    }

    // Suppresses the system warning about hidden API access through reflection.
    public static void disableHiddenApiWarning() {
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            warningShown.setAccessible(true);
            warningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
