/*
 * Checks the server for a newer app version and reacts to the answer. call() sends a GET to
 * "android/update/check" with the installed version name. onDataReceived records the check time,
 * parses an AppUpdateInfo, and then either clears the remembered postponed version or shows a
 * non-cancellable dialog whose buttons open the download link in a browser or remember the version
 * as postponed. The silent and notifyUser flags decide whether the loading dialog and toasts
 * appear. A non-silent checker also listens for CancelEvent on the activity's event bus.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppUpdateInfo;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.domain.UpdateCheckResp;
import com.belvinia.mifengapp.mifeng.ui.CancelEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper;
import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新
 */
public class UpdateChecker extends HttpAsyncTask implements EventHandler<CancelEvent> {
    /**
     * Stays null if the package lookup fails, and checkUpdate then sends no "v" parameter.
     */
    private PackageInfo packageInfo;

    private EventBus eventBus;
    private ProgressingDialog loadingDialog;
    private boolean silent; // 是否静默的 true：不显示进度条，不显示最新的版本号的提示
    private DisplayMetrics displayMetrics;
    private PreferencesHelper prefs;

    /** 是否弹出Toast提示 */
    private boolean notifyUser = true;

    /**
     * The activity must be a BaseMimiActivity, since it is cast to get the event bus; this
     * constructor leaves notifyUser at true.
     */
    public UpdateChecker(Activity activity, boolean silent) {
        super(activity, silent);

        this.silent = silent;

        try {
            packageInfo = activity.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        eventBus = ((BaseMimiActivity) activity).getEventBus();
        prefs = AppFacade.instance().getPreferencesHelper();
        displayMetrics = activity.getResources().getDisplayMetrics();

        // The loading dialog exists only for non-silent checkers, and every later use of
        // loadingDialog first checks !silent or null.
        if (!silent) {
            loadingDialog = new ProgressingDialog(activity, R.string.update_checking);
            // Dismissing the dialog by any means, including the dismiss in onFinally, calls
            // cancel() on the task.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel();
                }
            });

            //监听取消事件
            eventBus.register(CancelEvent.class, this);
        }
    }

    /**
     * Same setup as the two-argument constructor, plus notifyUser; with notifyUser false the
     * loading dialog is still created but never shown.
     */
    public UpdateChecker(Activity activity, boolean silent, boolean notifyUser) {
        super(activity, silent);

        this.silent = silent;
        this.notifyUser = notifyUser;

        try {
            packageInfo = activity.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        eventBus = ((BaseMimiActivity) activity).getEventBus();
        prefs = AppFacade.instance().getPreferencesHelper();
        displayMetrics = activity.getResources().getDisplayMetrics();

        if (!silent) {
            loadingDialog = new ProgressingDialog(activity, R.string.update_checking);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel();
                }
            });

            //监听取消事件
            eventBus.register(CancelEvent.class, this);
        }
    }

    @Override
    protected void onPreExecute() {
        if (!silent && notifyUser) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onFinally() {
        if (loadingDialog != null) {
            if (!silent && loadingDialog.isShowing() && notifyUser) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onEvent(CancelEvent event) {
        // The dialog is closed first and cancel() runs afterwards; the debug line is written only
        // when cancel() returns true.
        if (!silent && loadingDialog.isShowing() && notifyUser) {
            loadingDialog.dismiss();
        }

        if (cancel()) {
            logger.debug("Killed background thread " + this);
        }
    }

    public JsonNode checkUpdate() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (packageInfo != null) {
            // String.valueOf turns a null versionName into the text "null" rather than leaving the
            // key out.
            params.put("v", String.valueOf(packageInfo.versionName));
        }

        return httpHelper.get("android/update/check", params);
    }

    @Override
    public Object call() {
        return checkUpdate();
    }

    @Override
    protected void onOwnException(Exception exception) {
        if (!silent && notifyUser) {
            contextToast.showToast(R.string.check_update_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) throws JacksonMapper.JsonParseException {
        //记录检查更新的时间
        app.getGlobalStorage().updateLastCheckUpdateTime();

        // 解析服务器返回的数据
        final AppUpdateInfo info = AppUpdateInfo.parseAppUpdateInfo(AppFacade
                .instance().getJacksonMapper().readValue(data.toString(), UpdateCheckResp.class).getAppUpdateInfo());

        // In the NEWEST case the saved version is removed, so a later silent SUPPORT answer
        // prompts again even for that same version. Otherwise the dialog is skipped only when all
        // three hold: the check is silent, the state is SUPPORT, and the newest version equals the
        // saved "latest_version_name". Example: with "2.3" saved, a silent SUPPORT answer for
        // "2.3" shows nothing, while the same answer on a non-silent check, or a MUST_UPDATE
        // answer, shows the dialog.
        final AppUpdateInfo.VersionState versionState = info.getVersionState();

        if (versionState == AppUpdateInfo.VersionState.NEWEST) { // 已经最新
            // 移除上次记录的最新版本，以便下次支持新版时提示
            prefs.removePublic("latest_version_name");

            // 主动触发的检查更新需要提示用户
            if (!silent && notifyUser) {
                contextToast.showToast(context
                        .getString(R.string.is_latest_version, info.getNewestVersion()), Toast.LENGTH_SHORT);
            }
        } // if newest (end)
        else if (!(silent && versionState == AppUpdateInfo.VersionState.SUPPORT && StringUtils.equals(info
                .getNewestVersion(), prefs.getPublic(String.class,
                "latest_version_name", null)))) {
            // 非静默检查、强制更新或该版本未被记录为稍后更新时弹出提示
            final TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(
                    context, displayMetrics, eventBus);

            // Cancellation is turned off; in the MUST_UPDATE case the only button added is the
            // neutral one.
            dialog.setCancelable(false);

            if (versionState == AppUpdateInfo.VersionState.SUPPORT) {
                dialog.setTitle(context.getString(R.string.update_to_latest_version, info.getNewestVersion()));
                dialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(info);
                    }
                });
                dialog.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The saved version is what the silent-mode condition compares against, so
                        // silent checks stop prompting for this version.
                        prefs.savePublic(info.getNewestVersion(),
                                "latest_version_name");
                    }
                });
            } else if (versionState == AppUpdateInfo.VersionState.MUST_UPDATE) {
                dialog.setTitle(R.string.must_update_to_new_version);
                dialog.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(info);
                    }
                });
            }

            // The release note is the message body for both SUPPORT and MUST_UPDATE.
            dialog.setMessage(info.getReleaseNote());
            dialog.show();
        } // if silent && support (end)
    }

    /**
     * Static, so any Context can use it. The chooser starts only when some activity resolves
     * ACTION_VIEW for the address; otherwise a toast is shown.
     */
    public static void openBrowser(Context context, String downloadAddress) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadAddress));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param info 更新信息
     */
    private void downloadApk(AppUpdateInfo info) {
        try {
            // A null URL shows a toast instead, and any exception while opening the browser is
            // logged and not rethrown.
            if(info.getDownloadUrl() != null) {
                openBrowser(getContext(), info.getDownloadUrl());
            }else{
                new ToastHelper(getContext()).showToast("下载地址无效", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            logger.error("Fail to download apk", e);
        }

        // Runs whether or not the browser opened, so the postponed-version record is dropped on
        // every download attempt.
        prefs.removePublic("latest_version_name");
    }
}
