/*
 * Migrates the app's on-disk cache from the version stored by FileHelper up to version 2, and
 * reports whether that is needed. upgrade() walks the versions one step at a time. Only the step
 * from 1 to 2 does any work: it reads back and rewrites each key in CACHE_KEYS, then moves or
 * copies the versioned cache directory through moveCacheFile. The shared FileHelper holds the
 * stored version, which is updated as each step starts and set to 2 at the end.
 */
package com.belvinia.mifengapp.mifeng.utils;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheUpgrader {
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheUpgrader.class);
    /**
     * Resolved once when the class is initialized, so AppFacade.instance() must already be usable
     * before any method here is first called.
     */
    private static FileHelper fileHelper = AppFacade.instance().getFileHelper();

    /**
     * Cache entries rewritten during the step from version 1; a key with no content, or one that
     * fails, does not stop the others.
     */
    private static String[] CACHE_KEYS = new String[] {
            "mqtt",
            "notifications_count",
            "config",
            "syncedContacts",
            "quota",
            "max_as_read_msg_ids",
            "localComments",
            "hasReadVoices",
            "circlePollContacts",
            "recent_contacts"
    };

    /**
     * whether the cache need upgrade
     *
     * @return true if cache need upgrade. otherwise false.
     */
    public static boolean needsUpgrade() {
        // Target version, kept equal to the 'to' value in upgrade(); a stored version of 2 or
        // higher means no upgrade.
        int currentVersion = 2;
        return currentVersion > fileHelper.getVersion();
    }

    /**
     * upgrade the cache and clear the un-necessary files
     */
    public static void upgrade() {
        int from = fileHelper.getVersion();
        int to = 2;

        // A stored version already at or above the target leaves the cache untouched.
        if (to <= from) {
            return;
        }

        // Steps from the stored version toward the target, e.g. from=0 runs i=0 (nothing to do)
        // then i=1 (rewrite and move); from=1 runs only i=1.
        for (int i = from; i < to; i++) {
            // Records the step now in progress, so the stored version reflects how far the
            // migration got.
            fileHelper.setVersion(i);
            if (i == 1) {
                // version 1 cache upgrade: rewrite each cache entry, then move the version cache dir
                for (String suffix : CACHE_KEYS) {
                    try {
                        String content = fileHelper.readAsString(suffix, true);
                        // Blank content is not written back and the existing entry stays as it is.
                        if (org.apache.commons.lang.StringUtils.isNotBlank(content)) {
                            fileHelper.write(suffix, content, true, true);
                        }
                    } catch (Exception e) {
                        // A key that cannot be read or rewritten is logged and its private file
                        // removed; a failed delete is ignored so the loop goes on.
                        LOGGER.warn("Upgrade file failed " + suffix, e);
                        try {
                            fileHelper.deletePrivate(suffix);
                        } catch (Exception ee) {
                            // ignore
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();

                        fileHelper.getCacheFile(suffix, true);
                        LOGGER.warn("Upgrade file failed " + suffix, e);
                        try {
                            fileHelper.deletePrivate(suffix);
                        } catch (Exception ee) {
                            // ignore
                        }
                    }
                }

                // Runs only after every key has been rewritten, moving cache dir "1" to "2".
                moveCacheFile(i, i + 1);
            }
        }

        // Final version is written even if individual keys failed above.
        fileHelper.setVersion(to);
    }

    private static void moveCacheFile(int from, int to) {
        File cacheDir = fileHelper.getCacheDir(true);
        File fromDir = new File(cacheDir, String.valueOf(from));
        File toDir = new File(cacheDir, String.valueOf(to));
        // If the old numbered directory exists it is renamed to the new number; the boolean result
        // of renameTo is not checked.
        if (fromDir.exists()) {
            fromDir.renameTo(toDir);
        } else {
            // copy files
            File[] files = cacheDir.listFiles();
            // listFiles returns null when the cache dir is not a readable directory, in which case
            // nothing is copied.
            if (files == null) {
                LOGGER.error("Upgrade version error! Cache Dir has broken!");
            } else {
                // Otherwise each entry of the cache dir is copied into the new numbered dir. A
                // copy error is logged per entry and the rest are still copied.
                for (File f : files) {
                    try {
                        if (f.isDirectory()) {
                            org.apache.commons.io.FileUtils.copyDirectoryToDirectory(f, toDir);
                        } else {
                            org.apache.commons.io.FileUtils.copyFileToDirectory(f, toDir, true);
                        }
                    } catch (IOException e) {
                        LOGGER.error("Upgrade error when copy " + f.getPath() + " to " + toDir.getPath(), e);
                    }
                }
            }
        }
    }
}
