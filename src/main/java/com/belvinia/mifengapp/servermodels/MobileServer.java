package com.belvinia.mifengapp.servermodels;

/**
 * A server the app may use, by ip and port or by domain; lower priority values come first.
 */
public class MobileServer {

    private String ip;

    private int port;

    private String domain;

    private int priority;

    MobileServer() {
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public int getPriority() {
        return priority;
    }
}
