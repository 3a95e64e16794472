/*
 * Puts a home-screen shortcut for the app on the launcher and checks whether one already exists.
 * Adding sends the launcher's install-shortcut broadcast with a launch intent for WelcomeActivity.
 * Checking first finds the launcher's settings provider by scanning installed packages for one
 * guarded by the launcher READ_SETTINGS permission. It then queries that provider's favorites for
 * a row titled with the app name. Both use the application context held in a static field.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.ui.activities.WelcomeActivity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutUtils {
    private static final Logger logger = LoggerFactory.getLogger(ShortcutUtils.class);

    private static Context context = MainApplication.getInstance();

    public static void addLauncherShortcut() {
        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //快捷方式名称
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
        // Asks the launcher not to add a second shortcut with the same name.
        addShortcut.putExtra("duplicate", false);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.ico);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        // The launch intent carries the MAIN action, the LAUNCHER category and these flags, like
        // the intent a launcher icon sends.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.setClass(context, WelcomeActivity.class);
        //启动桌面的Intent
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        context.sendBroadcast(addShortcut);
    }

    private static String getLauncherAuthority() {
        PackageManager p = context.getPackageManager();
        // GET_PROVIDERS is what fills each package's providers array. The first provider whose
        // read or write permission matches wins.
        List<PackageInfo> packinfos = p.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if(packinfos != null) {
            for (PackageInfo packinfo : packinfos) {
                ProviderInfo[] proInfos = packinfo.providers;
                if(proInfos != null) {
                    for (ProviderInfo proInfo : proInfos) {
                        if(proInfo != null && (org.apache.commons.lang.StringUtils.equals("com.android.launcher.permission.READ_SETTINGS", proInfo.readPermission)
                                || org.apache.commons.lang.StringUtils.equals("com.android.launcher.permission.READ_SETTINGS", proInfo.writePermission))) {
                            return proInfo.authority;
                        }
                    }
                }
            }
        }
        // Used when no installed provider declares that permission.
        return "com.android.launcher2.settings";
    }

    public static boolean hasLauncherShortcut() {
        String launcherAuthority = getLauncherAuthority();
        Uri uri = Uri.parse("content://" + launcherAuthority + "/favorites?notify=true");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "title" }, "title=?",
                    new String[] { context.getString(R.string.app_name)} , null);
            // One or more matching rows counts as present.
            return (cursor != null) && (cursor.getCount() > 0);
        } catch (RuntimeException e) {
            // the launcher's provider may refuse access; treat the shortcut as present
            logger.error("Permission denial when query from ContentResolver ", e);
            return true;
        } finally {
            // Runs on every path, including both returns.
            AppUtils.closeCursor(cursor);
        }
    }
}
