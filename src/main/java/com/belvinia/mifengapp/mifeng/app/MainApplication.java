/*
 * Process-wide setup that runs once when the app's main process starts: image loading, file and
 * logcat logging, a debug inspector, a delayed push start, a first-install launcher shortcut,
 * analytics and a receiver for push broadcasts. All of it is gated on the current process name
 * equalling the package name, so other processes of the app skip the setup. A started-activity
 * counter drives analytics: repeating starts when the first activity becomes visible and stops
 * when the last one stops. Static accessors expose the singleton, manifest meta-data flags read
 * lazily and cached, and the active flag that is reported to the chat sync manager.
 */
package com.belvinia.mifengapp.mifeng.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.facebook.stetho.Stetho;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slideback.ActivityHelper;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.VoiceFileManager;
import com.belvinia.mifengapp.mifeng.push.MessageReceiver;
import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ShortcutUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.VersionFormatter;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsTracker;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalysisManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainApplication extends Application {

    private static final Logger logger = LoggerFactory.getLogger(MainApplication.class);

    /**
     * Assigned at the top of onCreate, so it is null before that; buildHeaders, isDevMode,
     * getCodeVersion and getSlideBack all dereference it and need onCreate to have run.
     */
    private static MainApplication instance;
    /**
     * Starts true and is changed only through setActive and setInactive.
     */
    private static boolean active = true;
    /** 标识最后活跃的时间 **/
    private static long lastActiveTime;
    /**
     * Boxed so that null means the manifest has not been read yet; after the first isDevMode call
     * it holds the cached result, including the false used on failure.
     */
    private static Boolean devMode;
    /**
     * Stays null when the lookup fails or the key is absent, so each later getCodeVersion call
     * repeats the lookup.
     */
    private static String codeVersion;

    /**
     * Null until the 300 ms delayed post in onCreate runs, and never set in non-main processes.
     */
    private ActivityHelper slideBack;

    /**
     * Loaded only in the main process at the end of onCreate, so it is null elsewhere and before
     * that point.
     */
    public static Typeface typeface;

    /**
     * Number of activities between onStart and onStop; changed only in lifecycle callbacks, which
     * Android delivers on the main thread.
     */
    private int startedActivities;

    private AnalyticsTracker analytics;

    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only the process named after the package does the setup below; a process with a suffixed
        // name, or one whose name cannot be found (null), skips all of it.
        String processName = AppUtils.getProcessNameByPid(getApplicationContext(), Process.myPid());
        if (processName != null && processName.equals(getPackageName())) {

            // Five loader threads, a 6 * 1024 * 1024 = 6,291,456 byte memory LRU and a 150 MB disk
            // cache; the default options decode as RGB_565 (2 bytes per pixel instead of 4), fade
            // in over 350 ms, and show a gray drawable while loading or for an empty URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(5)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(6 * 1024 * 1024))
                    .diskCacheSize(150 * 1024 * 1024)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
                            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(350, true, true, false))
                            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                            .showImageOnLoading(new ColorDrawable(Color.GRAY))
                            .showImageForEmptyUri(new ColorDrawable(Color.GRAY))
                            .build())
                    .build();
            ImageLoader.getInstance().init(config);
            // Logging is configured before the remaining setup so that later log calls reach the
            // file appender; this is also the first place the dev-mode meta-data is read.
            initLogging(isDevMode());
            initSdk();
            // Schedules the push service only when a user is already authenticated at startup.
            startPushDelayed();
            // Posted to the main thread: the APP_START event is sent only for users who are not
            // signed in, then old voice files are cleaned and pending event reports are flushed.
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!AppFacade.instance().getUserService().isAuthenticated()) {
                        EventReporter.onEvent(EventReporter.TrackingEvent.APP_START);
                    }
                    VoiceFileManager.getInstance().startClean();
                    HandlerRegistry.getInstance().getReportEventRecorder().flushReports();
                }
            });

            // 首次安装时创建桌面入口 shortcut
            AppFacade.instance().getPreferencesHelper();
            // The flag is stored before the launcher is checked, so this branch runs only once per
            // install even when a shortcut already exists.
            if (!AppFacade.instance().getGlobalStorage().isCreatedInstallShortCut()) {
                AppFacade.instance().getGlobalStorage().setCreatedInstallShortCut();
                if (!ShortcutUtils.hasLauncherShortcut()) {
                    ShortcutUtils.addLauncherShortcut();
                }
            }
            // Runs on every main-process start.
            AppFacade.instance().getCommonStorage().setNewUser(false);
            // 数据分析
            analytics = AnalyticsTracker.getInstance();
            // The tracker object is always obtained, but its init call depends on the static
            // enabled flag.
            if (AnalysisManager.enabled) {
                analytics.init(this);
            }
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedActivities++;
                    // Moving from activity A to B starts B (count 2) before A stops (count 1), so
                    // repeating is not stopped and restarted in between; only 0 to 1 starts it.
                    if (startedActivities == 1) {
                        analytics.startRepeating();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivities--;
                    // Reaching 0 means no activity is visible, i.e. the app went to the
                    // background.
                    if (startedActivities == 0) {
                        analytics.stopRepeating();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            mainHandler = new Handler(Looper.getMainLooper());
            // 延迟注册 SlideBack 的生命周期回调
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSlideBack();
                }
            }, 300);
            AppUtils.disableHiddenApiWarning();
            // Registered on the application context, so the receiver lives for the whole process.
            IntentFilter intentFilter = new IntentFilter("com.belvinia.mifengapp.action.PUSH_MSG_RECVD");
            this.registerReceiver(new MessageReceiver(), intentFilter);
            typeface = Typeface.createFromAsset(getAssets(), "fonts/din.ttf");// din字体
        }
    }

    /**
     * Returns null in non-main processes and before onCreate reaches the handler assignment.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
        // secondary dex files loadable during onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory bitmap cache is dropped; the disk cache is kept.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Builds the request header map from the store channel in the given meta-data bundle, the
     * screen width, a fixed platform value and the formatted versionName; for example screenWidth
     * 1080 gives X-Screen-Width "1080". Throws RuntimeException when the channel key is missing or
     * the package lookup fails.
     */
    public static Map<String, String> buildHeaders(Bundle meta, int screenWidth) {
        if (!meta.containsKey("UMENG_CHANNEL")) {
            throw new RuntimeException("Meta data is error! " + meta);
        }
        Map<String, String> configMap = new HashMap<>();
        configMap.put("X-App-Store", meta.get("UMENG_CHANNEL").toString());
        configMap.put("X-Screen-Width", String.valueOf(screenWidth));
        configMap.put("X-Mobile-Platform", "ANDROID");
        try {
            Context ctx = MainApplication.getInstance();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String version = VersionFormatter.getInstance().formatVersion(packageInfo.versionName);
            configMap.put("X-Mobile-App-Version", version);
        } catch (android.content.pm.PackageManager.NameNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        return configMap;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * When true, records the current time as the last active time and logs it; in both cases the
     * new state is reported through the chat sync manager.
     */
    public static void setActive(boolean _active) {// 当前激活
        active = _active;
        if (active) {
            lastActiveTime = System.currentTimeMillis();
            Log.e("lastActiveTime", "" + lastActiveTime);
        }
        HandlerRegistry.getInstance().getChatSyncManager().reportAppStatus();
    }

    /**
     * Stores the given flag; when it is true the last active time is set to 0 instead of the
     * current time. The status is reported in both cases.
     */
    public static void setInactive(boolean _active) {
        active = _active;
        if (active) {
            lastActiveTime = 0;
        }
        HandlerRegistry.getInstance().getChatSyncManager().reportAppStatus();
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Reads the boolean meta-data once; getBoolean yields false when the key is absent, and any
     * exception (including a null metaData bundle) is logged and cached as false, so the lookup is
     * never retried.
     */
    public static boolean isDevMode() {
        if (devMode == null) {
            try {
                ApplicationInfo ai = MainApplication.getInstance().getPackageManager()
                        .getApplicationInfo(
                                MainApplication.getInstance().getPackageName(),
                                PackageManager.GET_META_DATA);
                devMode = ai.metaData.getBoolean("QUALETO_DEV");
            } catch (Exception ex) {
                logger.warn("Failed to load meta-data key : QUALETO_DEV", ex);
                devMode = false;
            }
        }
        return devMode;
    }

    /**
     * Lazy and cached like isDevMode, but a failure leaves the value null rather than a default,
     * and the error is logged on each retry.
     */
    public static String getCodeVersion() {
        if (codeVersion == null) {
            try {
                ApplicationInfo ai = MainApplication.getInstance().getPackageManager()
                        .getApplicationInfo(
                                MainApplication.getInstance().getPackageName(),
                                PackageManager.GET_META_DATA);
                codeVersion = ai.metaData.getString("QUALETO_CODE_VERSION");
            } catch (Exception ex) {
                logger.warn("Failed to load meta-data key : QUALETO_CODE_VERSION", ex);
            }
        }
        return codeVersion;
    }

    /**
     * Enables the dumpapp and WebKit inspector plugins in every main-process start, regardless of
     * dev mode.
     */
    private void initSdk() {
        Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build());
    }

    /**
     * new Handler() binds to the calling thread's looper; onCreate runs on the main thread, so the
     * push service is launched there 2000 ms later.
     */
    private void startPushDelayed() {
        if (AppFacade.instance().getUserService().isAuthenticated()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushService.launch(null);
                }
            }, 2000);
        }
    }

    /**
     * Replaces any existing logback configuration with a daily rolling file appender and, in dev
     * mode, a logcat appender; the root level is DEBUG in dev mode and INFO otherwise.
     */
    private void initLogging(boolean isDevMode) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops any appenders and levels loaded before this point, so only what is built
        // below stays active.
        lc.reset();
        RollingFileAppender<ILoggingEvent> rfAppender = new RollingFileAppender<>();
        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
        rollingPolicy.setContext(lc);
        rollingPolicy.setMaxHistory(7);
        String mimiLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mimi";
        // The date pattern gives one file per day named by its date in the mimi folder of external
        // storage; max history 7 keeps about a week of files.
        rollingPolicy.setFileNamePattern(mimiLogPath + "/%d{yyyy-MM-dd}.log");
        // The policy must know its appender and be started before the appender starts, because the
        // appender takes its active file name from the policy.
        rollingPolicy.setParent(rfAppender);
        rollingPolicy.start();
        PatternLayoutEncoder logsEncoder = new PatternLayoutEncoder();
        logsEncoder.setContext(lc);
        logsEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        logsEncoder.start();
        rfAppender.setContext(lc);
        rfAppender.setRollingPolicy(rollingPolicy);
        rfAppender.setEncoder(logsEncoder);
        // Prudent mode locks the file on each write so that several processes can append to the
        // same log.
        rfAppender.setPrudent(true);
        rfAppender.start();
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        root.setLevel(isDevMode ? Level.DEBUG : Level.INFO);
        root.addAppender(rfAppender);
        if (isDevMode) {
            PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
            logcatEncoder.setContext(lc);
            logcatEncoder.setPattern("[%thread] %msg%n");
            logcatEncoder.start();
            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(lc);
            logcatAppender.setEncoder(logcatEncoder);
            logcatAppender.start();
            root.addAppender(logcatAppender);
        }
    }

    /**
     * Registers ActivityHelper as a lifecycle callback; called only from the delayed post in
     * onCreate.
     */
    private void initSlideBack() {
        slideBack = new ActivityHelper();
        registerActivityLifecycleCallbacks(slideBack);
    }

    /**
     * Throws if called before onCreate has set the instance, and returns null before the delayed
     * registration has run.
     */
    public static ActivityHelper getSlideBack() {
        return instance.slideBack;
    }

}
