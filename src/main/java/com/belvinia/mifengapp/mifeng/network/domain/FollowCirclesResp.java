/*
 * Holds a list of industry names and a list of circle lists for the follow-recommendation page.
 * Both are exposed read-only through getters.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

/**
 * 推荐关注页面的返回internal model封装
 */
public class FollowCirclesResp {
	private List<String> industryNames;
	private List<List<MobileCircle>> circles;

    public List<String> getIndustryNames() {
        return industryNames;
    }

    public List<List<MobileCircle>> getCircles() {
        return circles;
    }
}
