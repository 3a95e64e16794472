/*
 * Runs voice-file cleanup at most once per CLEAN_INTERVAL_IN_MS, recording its start time in the
 * public preferences through PreferencesHelper. startClean checks and stamps that time on the
 * calling thread, then starts a lowest-priority thread. That thread deletes the old chat_voice
 * directory on external storage and every entry in the voice directory unmodified for over seven
 * days, except the nomedia marker.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.os.Environment;
import android.os.Process;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.qualeto.android.soundtouch.VoicePaths;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于清理语音文件
 */
public class VoiceFileManager {
    private static final Logger logger = LoggerFactory.getLogger(VoiceFileManager.class);

    private static VoiceFileManager instance;

    // 清理文件的时间间隔
    private static final long CLEAN_INTERVAL_IN_MS = 86400000;
    /**
     * 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in int arithmetic before
     * widening.
     */
    private static final long ALLOWED_FILE_LAST_MODIFIED_TIME_IN_MS = 1000 * 60 * 60 * 24 * 7;
    private static final String OLD_CHAT_VOICE_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chat_voice/";

    private PreferencesHelper prefHelper;

    public static VoiceFileManager getInstance() {
        if (instance == null) {
            instance = new VoiceFileManager();
        }

        return instance;
    }

    private VoiceFileManager() {
        prefHelper = AppFacade.instance().getPreferencesHelper();
    }

    public void startClean() {
        if (shouldClean()) {
            // Saved before the thread starts, so a second call made right after does not start
            // another cleanup, and a cleanup that fails still waits a full interval.
            prefHelper.savePublic(System.currentTimeMillis(), "last_clean_voice_files_time");
            // 清理掉外部存储中旧的 chat_voice 目录
            new Thread() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                    try {
                        // An IOException here is only logged, and the voice directory is still
                        // processed.
                        FileUtils.deleteDirectory(new File(OLD_CHAT_VOICE_DIR_PATH));
                    } catch (IOException e) {
                        logger.error(e.getMessage());
                    }
                    // 清理超过 7 天没修改的文件
                    File[] files = new File(VoicePaths.getVoiceDirectory()).listFiles();
                    // listFiles returns null when the directory is missing or cannot be listed.
                    if (files != null) {
                        for (File file : files) {
                            if (org.apache.commons.lang.StringUtils.equals(file.getName(), VoicePaths.NOMEDIA_FILE)) {
                                continue;
                            }

                            long fileLastModifiedTime = file.lastModified();
                            // For example, a file last modified eight days ago is 691,200,000 ms
                            // old, which exceeds 604,800,000, so it is deleted; deleteQuietly also
                            // removes subdirectories and ignores failures.
                            if (System.currentTimeMillis() - fileLastModifiedTime > ALLOWED_FILE_LAST_MODIFIED_TIME_IN_MS) {
                                FileUtils.deleteQuietly(file);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    private boolean shouldClean() {
        // Stored as JSON through savePublic, and 0 when the key is absent. For example, a clean 20
        // hours ago gives 72,000,000 ms, which is under 86,400,000, so no cleanup runs.
        long lastCleanTime = prefHelper.getPublic(long.class, "last_clean_voice_files_time", 0L);

        return lastCleanTime == 0 || System.currentTimeMillis() - lastCleanTime > CLEAN_INTERVAL_IN_MS;
    }
}
