/*
 * Carries one page of the followed-feed home screen. It holds the feed items, a page mark for
 * requesting the next page, recommendation and guidance data, promotions, lock status, the
 * organization lock info and counters. Every field is read through a getter only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.secret.LockMovingStatus;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Recommend;
import com.belvinia.mifengapp.servermodels.MobileCircleLockInfo;
import com.belvinia.mifengapp.servermodels.MobileFeed;
import com.belvinia.mifengapp.servermodels.MobileGuidance;
import com.belvinia.mifengapp.servermodels.MobilePromotion;

import java.util.List;
import java.util.Map;

/**
 * 关注首页的信息resp
 */
public class FeedResp {
	private LockMovingStatus lockMovingStatus;// 圈子锁仪表盘的状态（进度）

    private Recommend recommend;

    private List<MobileFeed> feeds;

    /**
     * This getter sits above its field declaration. Field order in the class does not affect
     * behavior.
     */
    public String getPageMark() {
        return pageMark;
    }

    private String pageMark;
	/**
	 * These Boolean wrappers can be null, and unboxing them directly in a condition throws
	 * NullPointerException.
	 */
	private Boolean buildingFeed;
	private Boolean smallCircle;
	/**
	 * Integer, so it may be null, unlike numNewFeeds, which is a primitive int defaulting to 0.
	 */
	private Integer numHide;// 隐藏动态总数
	private int numNewFeeds;
	private Map<Integer,List<MobileGuidance>> posToGuidances;// 返回要插在对应位置的向导
	private List<MobilePromotion> promotions;
	/**
	 * Primitive flag, false when absent.
	 */
	private boolean allData;
    private MobileCircleLockInfo organizationLockInfo; //组织圈锁信息

    public LockMovingStatus getLockMovingStatus() {
		return lockMovingStatus;
	}

	public Recommend getRecommend() {
		return recommend;
	}

	public List<MobileFeed> getFeeds() {
		return feeds;
	}

    public Boolean getBuildingFeed() {
        return buildingFeed;
    }

    public Boolean getSmallCircle() {
        return smallCircle;
    }

    public Integer getNumHide() {
        return numHide;
    }

    public int getNumNewFeeds() {
        return numNewFeeds;
    }

    public Map<Integer, List<MobileGuidance>> getPosToGuidances() {
        return posToGuidances;
    }

    public List<MobilePromotion> getPromotions() {
        return promotions;
    }

    public boolean isAllData() {
        return allData;
    }

    public MobileCircleLockInfo getOrganizationLockInfo() {
        return organizationLockInfo;
    }
}
