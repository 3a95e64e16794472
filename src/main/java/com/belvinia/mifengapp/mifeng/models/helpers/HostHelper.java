/*
 * Chooses the API server that requests go to, moving between a primary server and backup servers
 * based on request outcomes. Callers report each request through onSuccess or onNetworkError, and
 * only URLs starting with the current host are counted. A failure on the primary marks it invalid
 * and moves to a backup for a backoff number of successful requests, after which the primary is
 * tried again. The current server is static and shared, while the counters belong to each
 * instance; any ServerConfig change resets them.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.server.Server;
import com.belvinia.mifengapp.mifeng.network.server.ServerConfig;

import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostHelper {
    private static final Logger logger = LoggerFactory.getLogger(HostHelper.class);
    private static final int SERVER_INDEX_UNINITIALIZED = -1;

    /**
     * Failures in a row on the primary; calculate turns it into the backoff count.
     */
    private int attempts = 0;
    /**
     * Shared by all instances; every constructor and reset overwrites it.
     */
    private static Server currentServer;
    private int backupServerIndex = 0;
    /**
     * Backup index saved when returning to the primary, so the next switch away resumes the
     * rotation there.
     */
    private int lastBackupServerIndex = SERVER_INDEX_UNINITIALIZED;
    /**
     * Successes still needed on a backup before the primary is tried again.
     */
    private int backoffTimes;
    private static final int MAX_BACK_OFF_TIMES = 500; // 最大退避尝试次数

    public HostHelper() {
        // Any server config change puts this helper back on the primary with cleared counters;
        // backoffTimes is not cleared.
        ServerConfig.getInstance().registerObserver(new BaseStorage.DataChangeObserver() {
            @Override
            public void onDataChanged(BaseStorage.StorageNotifyData data) {
                reset();
            }
        });

        reset();
    }

    private void reset() {
        currentServer = ServerConfig.getInstance().getPrimaryServer();
        attempts = 0;
        backupServerIndex = 0;
        lastBackupServerIndex = SERVER_INDEX_UNINITIALIZED;
    }

    public static final String createDefaultUrl(String path) {
        return getDefaultDomainHost() + "/" + path;
    }

    public static final String getDefaultDomainHost() {
        return ServerConfig.getInstance().isDevMode() ? "https://" + ServerConfig.devDomain : "https://" + ServerConfig.domain;
    }

    public String getCurrentHost() {
        return currentServer.getHost();
    }

    public void onSuccess(URL url) {
        // A success on the primary clears the failure count; on a backup, each one counts the
        // backoff down.
        if (url.toString().startsWith(currentServer.getHost())) {
            if (isPrimaryServer()) {
                attempts = 0;
                return;
            }
            // 退避尝试次数减1, 退避到0后, 切换为主服务器
            if (--backoffTimes <= 0) {
                switchServer();
            }
        }
    }

    public void onNetworkError(URL url) {
        // Only a failure on the primary grows the backoff; a failing backup is just marked invalid
        // and replaced.
        if (url.toString().startsWith(currentServer.getHost())) {
            if (isPrimaryServer()) {
                attempts++;
                backoffTimes = calculate();
            }
            currentServer.setValid(false);
            switchServer();
        }
    }

    private boolean isPrimaryServer() {
        return ServerConfig.getInstance().getPrimaryServer().equals(currentServer);
    }

    /**
     * priority:(当前服务器退避次数到0 && 主服务器可用) > ( 副可用)
     */
    private void switchServer() {
        // 副->退避
        if (isPrimaryServer()) {
            if (lastBackupServerIndex != SERVER_INDEX_UNINITIALIZED) {
                backupServerIndex = lastBackupServerIndex;
            }
            switchToBackupServer();

        } else if (backoffTimes <= 0) {
            // 退避->尝试连接主
            Server primaryServer = ServerConfig.getInstance().getPrimaryServer();
            // 主->尝试有效
            if (primaryServer.isValid()) {
                logger.info("switch server from " + currentServer + " to primary server");
                lastBackupServerIndex = backupServerIndex;
                currentServer = primaryServer;
            } else {
                // 尝试有效 -> 尝试无效
                // 翻倍+1
                attempts++;
                backoffTimes = calculate();
                // With the new positive count, the recursive call takes the backup branch.
                switchServer();
            }
        } else {
            // 退避
            switchToBackupServer();
        }
    }

    private void switchToBackupServer() {
        List<Server> backupServers = ServerConfig.getInstance().getValidServers();
        if (backupServers.isEmpty()) {
            logger.warn("backup servers is empty");
            return;
        }

        // The index wraps when the valid list has shrunk; after use it moves round-robin, e.g.
        // with three servers it picks 0, 1, 2, 0.
        if (backupServerIndex >= backupServers.size()) backupServerIndex = 0;

        logger.info("switch server from " + getCurrentHost() + " to backup server " + backupServers.get(backupServerIndex));
        currentServer = backupServers.get(backupServerIndex);
        backupServerIndex = (++backupServerIndex) % backupServers.size();
    }

    private int calculate() {
        // (2^attempts - 1) * 5, capped at 500: attempts 1 gives 5, 2 gives 15, 3 gives 35, and 7
        // gives 635, so 500.
        return Math.min(MAX_BACK_OFF_TIMES, (int) (Math.pow(2, attempts) - 1) * 5);
    }
}
