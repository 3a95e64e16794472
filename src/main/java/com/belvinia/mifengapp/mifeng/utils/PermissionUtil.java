/*
 * Requests groups of Android runtime permissions and reports the outcome to a PermissionCallback
 * kept per request code. requestPermissions registers the callback, finds which permissions are
 * still denied, and then either shows a rationale dialog, asks the system, or reports the result
 * at once. Results go back through the host's onRequestPermissionsResult. The callback's granted
 * or denied only runs from onPermissionsResult, which looks it up in pendingCallbacks and then
 * removes it. RECORD_AUDIO is also checked by really opening the microphone, since a granted state
 * alone is not trusted.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtil {
    /**
     * Public request codes for callers; the results are keyed by whatever code is passed in.
     */
    public static int codeOne = 1;
    public static int codeTwo = 2;
    public static int codeThree = 3;
    public static int codeFour = 4;

    // 日历
    public static String[] calendarPermissions = new String[]{
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
    };

    // 相机
    public static String[] cameraPermissions = new String[]{
            "android.permission.CAMERA",
    };

    // 通讯.
    public static String[] contactsPermissions = new String[]{
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS"
    };

    // 位置
    public static String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    // 录音
    public static String[] audioPermissions = new String[]{
            "android.permission.RECORD_AUDIO",
    };

    // 手机
    public static String[] phonePermissions = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
    };

    // 传感器
    public static String[] sensorPermissions = new String[]{
            "android.permission.BODY_SENSORS",
    };

    // 短信
    public static String[] smsPermissions = new String[]{
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
    };

    // 存储
    public static String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    /**
     * Callbacks waiting for a result, keyed by the request code as a string; a new request with
     * the same code replaces the earlier one.
     */
    private static HashMap<String, Object> pendingCallbacks = new HashMap<>();

    public static boolean isRuntimePermissionSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode, String explainMsg,
                                          PermissionCallback callback) {
        // The callback is registered before any branch, so it stays in the map until
        // onPermissionsResult sees its code.
        PermissionCallback pc = prepareCallback(callback, permissions, requestCode, explainMsg);

        // An empty permission list is reported at once with an empty grantResults array.
        if (permissions.length == 0) {
            notifyPermissionResult(context, pc);

        } else if ((context instanceof Activity) || ((Object) context instanceof Fragment)) {

            if (isRuntimePermissionSupported()) {
                pc.deniedPermissions = filterDeniedPermissions(context, permissions);

                if (pc.deniedPermissions.length > 0) {
                    pc.rationalePermissions = filterRationalePermissions(context,
                            pc.deniedPermissions);
                    if (pc.rationalePermissions.length > 0) {
                        // Permissions the user has refused before get an explanation dialog before
                        // the system prompt.
                        showRationaleDialog(context, pc);

                    } else {
                        requestDeniedPermissions(context, pc);
                    }

                } else {
                    // Every requested permission is already held, so all results are GRANTED
                    // without asking the system.
                    pc.grantResults = new int[permissions.length];
                    for (int i = 0; i < pc.grantResults.length; i++) {
                        pc.grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    }
                    notifyPermissionResult(context, pc);
                }
            } else {
                // Before API 23, permissions are only checked and reported, never requested.
                pc.grantResults = getGrantResults(context, permissions);
                notifyPermissionResult(context, pc);
            }
        }
    }

    private static String[] filterDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String p : permissions) {
            // Anything not GRANTED, including a RECORD_AUDIO that fails the microphone probe,
            // counts as denied.
            if (checkPermissionState(context, p) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(p);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    private static String[] filterRationalePermissions(Context context, String[] permissions) {
        List<String> rationalePermissions = new ArrayList<>();
        for (String p : permissions) {
            if (context instanceof Activity) {
                if (((Activity) context).shouldShowRequestPermissionRationale(p)) {
                    rationalePermissions.add(p);
                }

            } else if ((Object) context instanceof Fragment) {
                if (((Fragment) (Object) context).shouldShowRequestPermissionRationale(p)) {
                    rationalePermissions.add(p);
                }

            } else {
                // Reached only for a context that is neither an Activity nor a Fragment.
                throw new IllegalArgumentException("context 只能是Activity或Fragment");
            }
        }
        return rationalePermissions.toArray(new String[rationalePermissions.size()]);
    }

    private static int[] getGrantResults(Context context, String[] permissions) {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < grantResults.length; i++) {
            grantResults[i] = checkPermissionState(context, permissions[i]);
        }
        return grantResults;
    }

    private static void showRationaleDialog(final Context context,
                                                  final PermissionCallback callback) {
        // Dialogs need an Activity, so a Fragment host supplies its own Activity.
        new AlertDialog.Builder((context instanceof Activity) ? context : ((Fragment) (Object) context).getActivity())
                .setTitle("提示")
                .setMessage(callback.explainMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // OK asks the system for the denied permissions only.
                        requestDeniedPermissions(context, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancel skips the system prompt and reports the current state of all
                        // requested permissions, so any still-denied one leads to denied().
                        callback.grantResults = getGrantResults(context, callback.permissions);
                        notifyPermissionResult(context, callback);
                    }
                }).show();
    }

    private static void requestDeniedPermissions(Context context, PermissionCallback callback) {
        if (context instanceof Activity) {
            ((Activity) context)
                    .requestPermissions(callback.deniedPermissions, callback.requestCode);

        } else if ((Object) context instanceof Fragment) {
            ((Fragment) (Object) context)
                    .requestPermissions(callback.deniedPermissions, callback.requestCode);

        }
    }

    private static void notifyPermissionResult(Context context, PermissionCallback callback) {
        if (context instanceof Activity) {
            // On API 23 and up the Activity's own result handler is called directly with the
            // prepared results.
            if (isRuntimePermissionSupported()) {
                ((Activity) context).onRequestPermissionsResult(callback.requestCode, callback.permissions,
                        callback.grantResults);

            } else {
                if (context instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback)context).onRequestPermissionsResult(callback.requestCode, callback.permissions,
                            callback.grantResults);

                } else {
                    // A host without the support result interface gets its callback resolved here
                    // directly.
                    onPermissionsResult(callback.requestCode, callback.permissions,
                            callback.grantResults);
                }
            }

        } else if ((Object) context instanceof Fragment) {
            ((Fragment) (Object) context).onRequestPermissionsResult(callback.requestCode, callback.permissions,
                    callback.grantResults);

        }
    }

    public static int checkPermissionState(Context context, String permission) {
        // Checks the permission against this app's own pid and uid.
        int state = context.checkPermission(permission, Process.myPid(), Process.myUid());

        // Only a granted RECORD_AUDIO is checked again; a denied one is returned as is.
        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)
                && state == PackageManager.PERMISSION_GRANTED) {
            if (canRecordAudio()) {
                state = PackageManager.PERMISSION_GRANTED;

            } else {
                state = PackageManager.PERMISSION_DENIED;
            }
        }

        return state;
    }

    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Locks on the same string constant as prepareCallback, so lookup and removal do not
        // interleave with registration.
        synchronized (PermisstionUtil) {
            PermissionCallback callback = (PermissionCallback) pendingCallbacks
                    .get(String.valueOf(requestCode));

            if (callback != null) {
                List<String> deniedPermissions = new ArrayList<>();
                // Assumes permissions has at least as many entries as grantResults, since their
                // indices are paired.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                // One non-granted result is enough for denied(); an empty result array counts as
                // granted.
                if (deniedPermissions.size() > 0) {
                    callback.denied(requestCode);
                } else {
                    callback.granted(requestCode);
                }
                // Each callback fires at most once per registration; a later result with the same
                // code finds nothing.
                pendingCallbacks.remove(String.valueOf(requestCode));
            }
        }
    }

    private static final String PermisstionUtil = "PermisstionUtil";
    private static PermissionCallback prepareCallback(PermissionCallback callback,
                                                          String[] permissions, int requestCode, String explainMsg) {
        synchronized (PermisstionUtil) {
            // A null callback is replaced by one that does nothing, so the rest of the flow never
            // needs null checks.
            if (callback == null) {
                callback = new PermissionCallback() {

                    @Override
                    public void granted(int requestCode) {
                    }

                    @Override
                    public void denied(int requestCode) {
                    }
                };
            }

            callback.permissions = permissions;
            callback.requestCode = requestCode;
            callback.explainMsg = explainMsg;
            // Empty until a branch of requestPermissions fills in real results.
            callback.grantResults = new int[] {};
            pendingCallbacks.put(String.valueOf(requestCode), callback);
        }

        return callback;
    }

    /**
     * 通过AudioRecord实际录音来判断是否能够录音
     */
    public static boolean canRecordAudio() {
        boolean canRecord = false;

        int SAMPLE_RATE = 8000;
        int bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // 640 bytes of 16-bit mono PCM is 320 samples, about 40 ms of audio at 8000 Hz.
        byte buffers[] = new byte[640];

        AudioRecord record = null;
        try {
            record = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            record.startRecording();

        } catch (Exception e) {
            if (record != null) {
                record.release();
            }
            return false;
        }

        // The recorder can be created yet not enter recording state, which also counts as
        // unusable.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (record != null){
                record.stop();
                record.release();
                record = null;
            }
            return false;
        }

        int size = record.read(buffers, 0, buffers.length);
        // Only a read that returns data proves recording works; zero or a negative error code
        // gives false.
        if (size > 0) {
            canRecord = true;
        }

        if (record != null){
            record.stop();
            record.release();
            record = null;
        }
        return canRecord;
    }

    /**
     * An empty array returns true.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the state of one request as well as the result handlers; requestPermissions and the
     * dialog fill its package-private fields in place.
     */
    public static abstract class PermissionCallback {

        String[] permissions;

        int requestCode;

        int[] grantResults;

        String explainMsg;

        String[] deniedPermissions;

        String[] rationalePermissions;

        public abstract void granted(int requestCode);

        public abstract void denied(int requestCode);
    }
}
