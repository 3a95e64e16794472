package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

/**
 * The circles a circle was split into.
 */
public class CircleSplitsResp {

    private List<MobileCircle> circles;

    public List<MobileCircle> getCircles() {
        return circles;
    }
}
