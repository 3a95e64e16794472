/*
 * Describes one reachable server by ip, port, domain and priority, and builds the base URLs
 * requests are sent to. Identity (equals and hashCode) depends only on those four values. The
 * JSON-ignored fields are runtime state: whether the server is currently valid, how many times it
 * has been marked valid since last failing, and when that last happened. needCheckReachability
 * uses that state to space out rechecks, waiting one more minute for each successful mark.
 * parseServers turns the server-side list into these objects.
 */
package com.belvinia.mifengapp.mifeng.network.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belvinia.mifengapp.mifeng.models.IProguardKeeper;
import com.belvinia.mifengapp.servermodels.MobileServer;

import java.util.ArrayList;
import java.util.List;

public class Server implements IProguardKeeper {
    /**
     * Used for live servers; getProtocol in ServerConfig picks PROTOCOL_DEV instead in dev mode.
     */
    public static final String PROTOCOL = "https://";
    public static final String PROTOCOL_DEV = "http://";

    private String ip;
    private String port;
    private String domain;
    private int priority;

    /**
     * Runtime-only state, skipped by Jackson so it is neither saved with the server list nor read
     * back; a reloaded server starts valid with zero attempts.
     */
    @JsonIgnore
    private boolean valid = true;

    @JsonIgnore
    private int attempts = 0;

    @JsonIgnore
    private long lastValidTimestamp = 0;

    public Server() {
    }

    public Server(String ip, String port, String domain, int priority) {
        this(ip, port, domain, priority, true);
    }

    public Server(String ip, String port, String domain, int priority, boolean valid) {
        this.ip = ip;
        this.port = port;
        this.domain = domain;
        this.priority = priority;
        this.valid = valid;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Marking valid raises attempts by one and stamps the time; marking invalid resets attempts to
     * 0 but keeps the old timestamp.
     */
    public void setValid(boolean valid) {
        this.valid = valid;

        if (valid) {
            ++attempts;
            lastValidTimestamp = System.currentTimeMillis();
        } else {
            attempts = 0;
        }
    }

    /**
     * Waits 60 s times attempts since the last valid mark, computed in long arithmetic, e.g.
     * attempts 3 needs over 180000 ms; with attempts 0 the wait is 0, so any elapsed time asks for
     * a check.
     */
    public boolean needCheckReachability() {
        // 如果时间大于规定时间
        return System.currentTimeMillis() - lastValidTimestamp > 60 * 1000L * attempts;
    }

    /**
     * Uses the same four fields as equals, leaving out valid, attempts and the timestamp, so a
     * server keeps its identity in sets and lists as its state changes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((domain == null) ? 0 : domain.hashCode());
        result = prime * result + ((ip == null) ? 0 : ip.hashCode());
        result = prime * result + ((port == null) ? 0 : port.hashCode());
        result = prime * result + priority;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Server)) {
            return false;
        }
        Server other = (Server) obj;
        if (domain == null) {
            if (other.domain != null) {
                return false;
            }
        } else if (!domain.equals(other.domain)) {
            return false;
        }
        if (ip == null) {
            if (other.ip != null) {
                return false;
            }
        } else if (!ip.equals(other.ip)) {
            return false;
        }
        if (port == null) {
            if (other.port != null) {
                return false;
            }
        } else if (!port.equals(other.port)) {
            return false;
        }
        if (priority != other.priority) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Server [ip=" + ip + ", port=" + port + ", domain=" + domain
                + ", priority=" + priority + "]";
    }

    @JsonIgnore
    private String host;

    public String getHost() {
        if (host == null) {
            StringBuilder builder = new StringBuilder(ServerConfig.getInstance().getProtocol());
            builder.append(ip != null ? ip : domain);

            if (port != null) {
                builder.append(":").append(port);
            }

            host = builder.append("/").toString();
        }

        return host;
    }

    @JsonIgnore
    private String domainHost;

    /**
     * Always https and always the domain, ignoring ip and dev mode; cached like getHost.
     */
    public String getDomainHost() {
        if (domainHost == null) {
            StringBuilder builder = new StringBuilder(PROTOCOL);
            builder.append(domain);

            if (port != null) {
                builder.append(":").append(port);
            }

            domainHost = builder.append("/").toString();
        }

        return domainHost;
    }

    /**
     * Returns null for null input; new servers start valid. String.valueOf never returns null, so
     * servers built here always have a port and their hosts always carry one.
     */
    private static Server parseServer(MobileServer mobileServer) {
        if (mobileServer == null) {
            return null;
        }

        final Server result = new Server();
        result.ip = mobileServer.getIp();
        result.port = String.valueOf(mobileServer.getPort());
        result.domain = mobileServer.getDomain();
        result.priority = mobileServer.getPriority();
        result.valid = true;

        return result;
    }

    /**
     * Keeps input order and drops null entries; parseServer runs twice per entry, and the second
     * result is the one added. The input list must not be null, since iterating it would throw.
     */
    public static List<Server> parseServers(List<MobileServer> mobileServers) {
        final List<Server> result = new ArrayList<>();

        for (MobileServer mobileServer : mobileServers) {
            if (parseServer(mobileServer) != null) {
                result.add(parseServer(mobileServer));
            }
        }

        return result;
    }
}
