/*
 * Result of one feed request. On top of the base code and message it carries the feed type, the
 * resulting FeedEvent, the count of new feeds, the request event code and an all-data flag; other
 * values go into a string-keyed map.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.HashMap;
import java.util.Map;

public class FeedResult extends BaseResponse{

	private FeedType feedType;
	private FeedEvent feedEvent;
	private int numNewFeeds;
	private int requestEvent;
	private boolean allData;
	private Circle circle;
	private Map<String, Object> extras;

	/**
	 * Note the argument order: requestEvent comes first and the FeedEvent is passed as result.
	 * extras always starts as an empty HashMap, so putExtras and getExtra never meet a null map.
	 */
	public FeedResult(int requestEvent, int code, String msg, FeedType feedType, FeedEvent result, int numNewFeeds) {
		super(code, msg);
		this.feedType = feedType;
		this.feedEvent = result;
		this.numNewFeeds = numNewFeeds;
		this.requestEvent = requestEvent;
		this.extras = new HashMap<String,Object>();
	}

	public FeedType getFeedType() {
		return feedType;
	}

	public FeedEvent getFeedEvent() {
		return feedEvent;
	}

	public int getNumNewFeeds() {
		return numNewFeeds;
	}

	public int getRequestEvent() {
		return requestEvent;
	}

	public void putExtras(String key, Object value){
		this.extras.put(key, value);
	}

	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public Object getExtra(String key){
		return this.extras.get(key);
	}

	public boolean isAllData() {
		return allData;
	}

	public void setAllData(boolean allData) {
		this.allData = allData;
	}

	@Override
	public String toString() {
		return "FeedResult [feedType=" + feedType + ", feedEvent=" + feedEvent + ", numNewFeeds=" + numNewFeeds
				+ ", requestEvent=" + requestEvent + ", allData=" + allData + ", extras=" + extras + "]";
	}

}
