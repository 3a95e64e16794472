/*
 * Lazy singleton that decides which servers the app talks to and over which protocol. In dev mode
 * every lookup returns the single devServer over http. Otherwise the shared static list is used,
 * seeded with defaultServer and saved to preferences under "servers" when it is empty. The first
 * entry is the primary server; the rest are backups, filtered by their valid flag for failover.
 * The constructor reads a "dev" flag from the "debug" shared preferences, and mode changes are
 * announced through notifyDataChanged.
 */
package com.belvinia.mifengapp.mifeng.network.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ServerConfig extends BaseStorage {
    /**
     * Created on first getInstance call, which needs the application instance and AppFacade
     * preferences to be ready.
     */
    private static ServerConfig instance;
    public static String domain = "www.service.example";
    public static String devDomain = "dwww.service.example";

    public static boolean isNewDomain() {
        return devDomain.equals("new.service.example");
    }

    /**
     * Built from domain during class initialization, so assigning the public domain field later
     * does not change this server; with no ip or port its host is protocol + domain + "/".
     */
    public static final Server defaultServer
            = new Server(null, null, domain, 200);
    public static final Server devServer
            = new Server(null, "80", devDomain, 200);

    /**
     * Static and shared by all callers; getServers hands out this list itself, not a copy.
     */
    private static List<Server> servers = new ArrayList<>();

    private boolean devMode = false;
    private final PriorityComparator priorityComparator = new PriorityComparator();
    private PreferencesHelper preferences = AppFacade.instance().getPreferencesHelper();

    /**
     * setDevMode only notifies listeners when the stored flag differs from the default false.
     */
    private ServerConfig() {
        final SharedPreferences preferences = MainApplication.getInstance()
                .getSharedPreferences("debug", Context.MODE_PRIVATE);
        setDevMode(preferences.getBoolean("dev", false));
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }

        return instance;
    }

    /**
     * 网址列表，为空时使用默认网址
     */
    public List<Server> getServers() {
        if (devMode) {
            return Arrays.asList(devServer);
        }

        if (servers.isEmpty()) {
            if (servers.isEmpty()) {

                servers.add(defaultServer);
                preferences.savePublic(servers, "servers");
            }
        }

        return servers;
    }

    /**
     * Works on the copy from getBackupServers, so removing entries does not touch the shared list;
     * the primary server is never included, even when valid.
     */
    public List<Server> getValidServers() {
        List<Server> validServers = getBackupServers();
        Iterator<Server> it = validServers.iterator();

        while (it.hasNext()) {
            Server server = it.next();

            if (!server.isValid()) {
                it.remove();
            }
        }

        return validServers;
    }

    public Server getPrimaryServer() {
        return devMode ? devServer : getServers().get(0);
    }

    /**
     * getServers never returns an empty list, so remove(0) always has an entry to drop, e.g. [A,
     * B, C] gives [B, C].
     */
    public List<Server> getBackupServers() {
        if (devMode) {
            return Collections.EMPTY_LIST;
        }

        // 除去首选网址之外的其余网址
        List<Server> backupServers = new ArrayList<>(getServers());
        backupServers.remove(0);
        return backupServers;
    }

    public String getProtocol() {
        return devMode ? Server.PROTOCOL_DEV : Server.PROTOCOL;
    }

    /**
     * Listeners are notified only on a real change, so setting the same mode twice fires once.
     */
    public void setDevMode(boolean devMode) {
        if (this.devMode != devMode) {
            this.devMode = devMode;
            notifyDataChanged(ChangeType.UPDATE, null);
        }
    }

    public boolean isDevMode() {
        return devMode;
    }

    private static class PriorityComparator implements Comparator<Server> {
        @Override
        public int compare(Server lhs, Server rhs) {
            return comparePriority(lhs, rhs);
        }

        /**
         * Negative when lhs has the lower priority number, e.g. 100 against 200 gives -100, so
         * sorting puts lower numbers first.
         */
        public int comparePriority(Server lhs, Server rhs) {
            return lhs.getPriority() - rhs.getPriority();
        }
    }
}
