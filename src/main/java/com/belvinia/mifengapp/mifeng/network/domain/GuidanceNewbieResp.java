/*
 * Tells whether newbie guidance should be displayed and lists the guidances to show.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileGuidance;

import java.util.List;

/**
 * 新手引导封装类
 */
public class GuidanceNewbieResp {
    private boolean isDisplay;//是否显示
    private List<MobileGuidance> guidances;//引导列表

    /**
     * The field and the getter share the name isDisplay. The flag defaults to false.
     */
    public boolean isDisplay() {
        return isDisplay;
    }

    public List<MobileGuidance> getGuidances() {
        return guidances;
    }
}
