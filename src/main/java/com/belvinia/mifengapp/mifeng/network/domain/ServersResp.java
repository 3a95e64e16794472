/*
 * Wraps a list of MobileServer entries, read-only here and null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileServer;

import java.util.List;

public class ServersResp {

    private List<MobileServer> servers;

    public List<MobileServer> getServers() {
        return servers;
    }
}
