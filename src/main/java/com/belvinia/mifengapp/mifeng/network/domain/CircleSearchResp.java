package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

/**
 * The circles found by a search.
 */
public class CircleSearchResp {

    private List<MobileCircle> circles;

    public List<MobileCircle> getCircles() {
        return circles;
    }
}
