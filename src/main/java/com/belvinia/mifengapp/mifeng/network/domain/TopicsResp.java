/*
 * Holds the list of topics returned by the server, read through one getter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileTopic;

import java.util.List;

public class TopicsResp {
    private List<MobileTopic> topics;

    public List<MobileTopic> getTopics() {
        return topics;
    }
}
