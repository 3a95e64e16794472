/*
 * Holds the paging state of one feed list (count, page mark, time bounds, feed type and id) plus a
 * type-specific extra kept as a JSON string. That string is parsed on demand into HomeExtra,
 * TagExtra or CircleLockExtra, and the result is cached on the instance and left out of JSON.
 * getExtra writes the applicable cached object back into the string, so edits to a cached extra
 * reach the string only when getExtra is read. Both directions go through the app-wide Jackson
 * mapper, and failures are logged and become null instead of exceptions. HomeExtra also picks the
 * feed positions for three card guidances from a list of feeds.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.SecretUtils;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleLockInfo;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paging state of one feed list; the type-specific extra data is kept as JSON.
 */
public class FeedModule {
	/**
	 * Values for HomeExtra.contactAuthorizationState; that field is an int defaulting to 0, so a
	 * HomeExtra never given a state reads as AUTHORIZED.
	 */
	public static final int CONTACT_AUTHORIZATION_STATE_AUTHORIZED = 0;
	public static final int CONTACT_AUTHORIZATION_STATE_PROCESSING = 1;
	public static final int CONTACT_AUTHORIZATION_STATE_UNAUTHORIZED = 2;

	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger(FeedModule.class);

	private String subjectType;
	private int count;
	private int pageMark;
	private FeedType feedType;
	/**
	 * Starts as an empty string, but setFeedTypeId and the two-argument constructor can still
	 * store null; getFeedTypeId turns that back into an empty string.
	 */
	private String feedTypeId = "";
	private long timestamp;
	private long minTime;
	private long maxTime;
	private String extra;
	@JsonIgnore
	private HomeExtra homeExtra;
	@JsonIgnore
	private TagExtra tagExtra;
	@JsonIgnore
	private CircleLockExtra circleLockExtra;

	public FeedModule() {
	}

	public FeedModule(FeedType feedType, String feedTypeId) {
		this.feedType = feedType;
		this.feedTypeId = feedTypeId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public int getPageMark() {
		return pageMark;
	}

	public void setPageMark(int pageMark) {
		this.pageMark = pageMark;
	}

	/**
	 * Built from the feed type and the normalized id, so a module whose id is null yields the same
	 * page id as one whose id is empty.
	 */
	public String getPageId() {
		return SecretUtils.getPageId(getFeedType(), getFeedTypeId());
	}

	public FeedType getFeedType() {
		return feedType;
	}

	public void setFeedType(FeedType feedType) {
		this.feedType = feedType;
	}

	public String getFeedTypeId() {
		// Normalizes lazily and writes the empty string back into the field, so later reads also
		// see a non-null id.
		if (feedTypeId == null) {
			feedTypeId = "";
		}
		return feedTypeId;
	}

	public void setFeedTypeId(String feedTypeId) {
		this.feedTypeId = feedTypeId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getMinTime() {
		return minTime;
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	public long getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * Refreshes extra from a cached parsed object before returning it. Priority is TagExtra only
	 * when the feed type is TAG, then HomeExtra for any type, then CircleLockExtra; with none
	 * cached the stored string is returned unchanged. If serialization fails, toJson returns null
	 * and that null replaces the stored string.
	 */
	public String getExtra() {
		if (feedType == FeedType.TAG && tagExtra != null) {
			extra = toJson(tagExtra);
		} else if (homeExtra != null) {
			extra = toJson(homeExtra);
		}else if (circleLockExtra != null) {
			extra = toJson(circleLockExtra);
		}
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public HomeExtra getHomeExtra() {
		// Parses the raw extra string as stored, not another cached extra's JSON.
		if (homeExtra == null && extra != null) {
			homeExtra = fromJson(extra, HomeExtra.class);
		}
		// A null extra or a failed parse leaves a fresh default HomeExtra, which is cached so
		// callers can change it and have getExtra serialize the changes.
		if (homeExtra == null) {
			homeExtra = new HomeExtra();
		}
		return homeExtra;
	}

	/**
	 * The guard tests the raw field, but the parse reads getExtra(), which first rewrites extra
	 * from any cached HomeExtra or CircleLockExtra (tagExtra is still null here).
	 */
	public TagExtra getTagExtra() {
		if (tagExtra == null && extra != null) {
			tagExtra = fromJson(getExtra(), TagExtra.class);
		}
		// A null extra or a failed parse leaves a fresh empty TagExtra; it is cached, so edits
		// appear in the next getExtra for TAG feeds.
		if (tagExtra == null) {
			tagExtra = new TagExtra();
		}
		return tagExtra;
	}

	/**
	 * Same lazy scheme as getTagExtra; getExtra writes this object back only when no HomeExtra,
	 * and for TAG feeds no TagExtra, is cached.
	 */
	public CircleLockExtra getCircleLockExtra() {
		if (circleLockExtra == null && extra != null) {
			circleLockExtra = fromJson(getExtra(), CircleLockExtra.class);
		}
		if (circleLockExtra == null) {
			circleLockExtra = new CircleLockExtra();
		}
		return circleLockExtra;
	}

	/**
	 * Not a stored field: each call asks the app's feed storage for the feeds belonging to this
	 * module.
	 */
	public List<Feed> getFeeds() {
		return AppFacade.instance().getFeedStorage().getFeeds(this);
	}

	/**
	 * Returns null instead of throwing when the mapper raises JsonParseException, after logging
	 * the target class name; the extra getters rely on that null to fall back to defaults.
	 */
	public <V> V fromJson(String json, Class<V> clazz) {
		V entities = null;
		try {
			entities = AppFacade.instance().getJacksonMapper().fromJson(json, clazz);
		} catch (JsonParseException e) {
			logger.error("parse error: " + clazz.getSimpleName(), e);
		}
		return entities;
	}

	/**
	 * Returns null on JsonParseException after logging the object's class name; getExtra stores
	 * that null as the new extra.
	 */
	public String toJson(Object o) {
		String json = null;
		try {
			json = AppFacade.instance().getJacksonMapper().toJson(o);
		} catch (JsonParseException e) {
			logger.error("to json error: " + o.getClass().getSimpleName(), e);
		}
		return json;
	}

	/**
	 * Extra parsed by getHomeExtra. Besides display flags it tracks card guidances:
	 * maskGuidanceTypeShown records which types were already shown, and maskGuidanceIndexer holds
	 * the feed position chosen for each type or MASK_GUIDANCE_NONE.
	 */
	public static class HomeExtra implements Serializable {
		private static final long serialVersionUID = -8950251945111094235L;
		private boolean buildingFeed; // 是否还在生成FEED
		private boolean showShareSmallCard; // 是否显示分享小纸条引导
		private boolean smallCircle; // 小圈子
		private Integer numHides; // 该圈子下多少个被隐藏的secret
		private int contactAuthorizationState;
		private Guidance guidance;
		private Recommend recommend;
		private LockMovingStatus lockMovingStatus;

		private List<ItemGuidance> guidances;
		private List<Promotion> promotions;

		//记录分页值
		private String pageMark;
		//标注活动卡片的显示卡片的index
		private int[] maskGuidanceIndexer;
		// False表示此类型的卡片引导还没有点过
		private boolean[] maskGuidanceTypeShown;

		/**
		 * Size of both mask arrays. Slot 0 is a secret shown for the CIRCLE display reason, slot 1
		 * the fifth secret whose liked and disliked counts differ, slot 2 an unanswered survey; -1
		 * means no position.
		 */
		public static final int MASK_GUIDANCE_TYPE_COUNT = 3;
		public static final int MASK_GUIDANCE_NONE = -1;

		public Guidance getGuidance() {
			return guidance;
		}

		public void setGuidance(Guidance guidance) {
			this.guidance = guidance;
		}

		public LockMovingStatus getLockMovingStatus() {
			return lockMovingStatus;
		}

		public void setCanUnLockMoving(LockMovingStatus lockMovingStatus) {
			this.lockMovingStatus = lockMovingStatus;
		}

		public Recommend getRecommend() {
			return recommend;
		}

		public void setRecommend(Recommend recommend) {
			this.recommend = recommend;
		}

		public boolean getBuildingFeed() {
			return buildingFeed;
		}

		/**
		 * BooleanUtils.toBoolean maps null to false, so here and in setSmallCircle a missing value
		 * leaves the flag off.
		 */
		public void setBuildingFeed(Boolean buildingFeed) {
			this.buildingFeed = org.apache.commons.lang.BooleanUtils.toBoolean(buildingFeed);
		}

		public boolean isShowShareSmallCard() {
			return showShareSmallCard;
		}

		public void setShowShareSmallCard(boolean showShareSmallCard) {
			this.showShareSmallCard = showShareSmallCard;
		}

		public boolean getSmallCircle() {
			return smallCircle;
		}

		public void setSmallCircle(Boolean smallCircle) {
			this.smallCircle = org.apache.commons.lang.BooleanUtils.toBoolean(smallCircle);
		}

		public Integer getNumHides() {
			return numHides;
		}

		public void setNumHides(Integer numHides) {
			this.numHides = numHides;
		}

		/**
		 * Creates and stores the list when absent, so items added to the returned list are kept.
		 */
		public List<ItemGuidance> getGuidances() {
			if (guidances == null) {
				guidances = new ArrayList<ItemGuidance>();
			}
			return guidances;
		}

		public void setGuidances(List<ItemGuidance> guidances) {
			this.guidances = guidances;
		}

		/**
		 * When promotions is null a new empty list is returned but not stored, so adding to it
		 * does not change this object; use setPromotions to keep a list.
		 */
		public List<Promotion> getPromotions() {
			return promotions == null ? new ArrayList<Promotion>() : promotions;
		}

		public void setPromotions(List<Promotion> promotions) {
			this.promotions = promotions;
		}

		/**
		 * Reads the field directly: guidances must already be set (or created by getGuidances),
		 * and position must be within its size.
		 */
		public ItemGuidance getGuidance(int position){
			return guidances.get(position);
		}

		public String getPageMark() {
			return pageMark;
		}

		public void setPageMark(String pageMark) {
			this.pageMark = pageMark;
		}

		public HomeExtra(){}

		public int getContactAuthorizationState() {
			return contactAuthorizationState;
		}

		public void setContactAuthorizationState(int contactAuthorizationState) {
			this.contactAuthorizationState = contactAuthorizationState;
		}

		public boolean[] getMaskGuidanceTypeShown() {
			return maskGuidanceTypeShown;
		}

		public void setMaskGuidanceTypeShown(boolean[] maskGuidanceTypeShown) {
			this.maskGuidanceTypeShown = maskGuidanceTypeShown;
		}

		/**
		 * Needs both mask arrays built and type below their length, so call it after
		 * updateMaskGuidanceIndexer. Clearing the index stops getMaskGuidanceType from reporting
		 * this type at its old position.
		 */
		public void markGuidanceShown(int type){
			maskGuidanceTypeShown[type] = true;
			maskGuidanceIndexer[type] = FeedModule.HomeExtra.MASK_GUIDANCE_NONE;
		}

		/**
		 * Also repairs state: null becomes a new all-false array, so the answer is false, and a
		 * two-element array is widened to three with the new type unseen. Any other stored array
		 * must have at least three elements for the loop.
		 */
		public boolean isAllCardGuidancesShown(){
			if (maskGuidanceTypeShown == null){
				maskGuidanceTypeShown = new boolean[FeedModule.HomeExtra.MASK_GUIDANCE_TYPE_COUNT];
			}
			if (maskGuidanceTypeShown.length == 2){
				boolean[] tmp = new boolean[FeedModule.HomeExtra.MASK_GUIDANCE_TYPE_COUNT];
				tmp[0] = maskGuidanceTypeShown[0];
				tmp[1] = maskGuidanceTypeShown[1];
				maskGuidanceTypeShown = tmp;
				maskGuidanceTypeShown[2] = false;
			}
			for (int i = 0; i < FeedModule.HomeExtra.MASK_GUIDANCE_TYPE_COUNT; ++i){
				if (!maskGuidanceTypeShown[i]){
					return false;
				}
			}
			return true;
		}

		/**
		 * Recomputes positions from scratch; the stored positions are indices into the given list.
		 * Once all three types were shown it returns and leaves the old indexer untouched;
		 * otherwise every slot is reset to NONE and one pass assigns at most one position to each
		 * unseen type.
		 */
		public void updateMaskGuidanceIndexer(List<Feed> feeds){
			// This call also creates or widens maskGuidanceTypeShown, which the loop below reads
			// up to slot 2.
			if (isAllCardGuidancesShown()){
				return;
			}
			if (maskGuidanceIndexer == null){
				maskGuidanceIndexer = new int[FeedModule.HomeExtra.MASK_GUIDANCE_TYPE_COUNT];
			}
			for (int i = 0; i < maskGuidanceIndexer.length; i++){
				maskGuidanceIndexer[i] = FeedModule.HomeExtra.MASK_GUIDANCE_NONE;
			}

			if (maskGuidanceTypeShown.length == 2) {
				boolean[] tmpShown = new boolean[FeedModule.HomeExtra.MASK_GUIDANCE_TYPE_COUNT];
				tmpShown[0] = maskGuidanceTypeShown[0];
				tmpShown[1] = maskGuidanceTypeShown[1];
				maskGuidanceTypeShown = tmpShown;
				maskGuidanceTypeShown[2] = false;
			}

			// Runs after the reset, so the two copied slots are already NONE and the widened array
			// holds NONE everywhere.
			if (maskGuidanceIndexer.length == 2){
				int[] tmp = new int[FeedModule.HomeExtra.MASK_GUIDANCE_TYPE_COUNT];
				tmp[0] = maskGuidanceIndexer[0];
				tmp[1] = maskGuidanceIndexer[1];
				maskGuidanceIndexer = tmp;
				maskGuidanceIndexer[2] = FeedModule.HomeExtra.MASK_GUIDANCE_NONE;
			}
			int count = feeds.size();
			int numOfLike = 0;
			for(int i = 0; i < count; ++i){
				Feed feed = feeds.get(i);

				if (feed.getFeedItemType() == Feed.FeedItemType.SECRET){
					Secret secret = feed.getSecret();
					// A secret item without a Secret ends the whole scan, so later positions get
					// no guidance.
					if (secret == null){
						break;
					}
					// The user's own secrets never get a guidance and do not count toward the like
					// threshold.
					if (secret.isAuthor()){
						continue;
					}
					// Stops once slots 0 and 1 both have positions; slot 2 is not part of the
					// test, so a later survey is then left unassigned.
					if (maskGuidanceIndexer[0] != MASK_GUIDANCE_NONE && maskGuidanceIndexer[1] != MASK_GUIDANCE_NONE){
						break;
					}
					// Slot 0 takes the first CIRCLE-reason secret, and only while that type is
					// unseen.
					if (secret.getFeedDisplayReason() == FeedDisplayReason.CIRCLE){
						if (!maskGuidanceTypeShown[0] && maskGuidanceIndexer[0] == MASK_GUIDANCE_NONE){
							maskGuidanceIndexer[0] = i;
						}
					}else if (secret.getLikedCount() - secret.getDislikedCount() != 0){
						// Counts non-CIRCLE secrets with nonzero net likes while type 1 is unseen;
						// the fifth gets slot 1. E.g. such secrets at positions 1, 3, 4, 6 and 8
						// give maskGuidanceIndexer[1] = 8.
						if (!maskGuidanceTypeShown[1]){
							++numOfLike;
							if (numOfLike >= 5 && maskGuidanceIndexer[1] == MASK_GUIDANCE_NONE){
								maskGuidanceIndexer[1] = i;
							}
						}
					}

				}else if (feed.getFeedItemType() == Feed.FeedItemType.SECRET_SURVEY){
					// Only the first survey the user has not answered gets slot 2; a survey item
					// without a Secret ends the scan, as for plain secrets.
					if (!maskGuidanceTypeShown[2] && maskGuidanceIndexer[2] == MASK_GUIDANCE_NONE){
						Secret secret = feed.getSecret();
						if (secret == null){
							break;
						}
						if (maskGuidanceIndexer[2] == MASK_GUIDANCE_NONE){
							if (secret.getSurvey() != null && !secret.getSurvey().isSurveyed()){
								maskGuidanceIndexer[2] = i;
							}
						}else{
							break;
						}
					}
				}
			}
		}

		/**
		 * Maps a feed position back to the type whose slot holds it, or NONE if none does or the
		 * indexer was never built. E.g. indexer {3, 12, -1} with position 12 gives 1; passing -1
		 * itself matches the first unset slot.
		 */
		public int getMaskGuidanceType(int showPosition){
			int showType = FeedModule.HomeExtra.MASK_GUIDANCE_NONE;
			if (maskGuidanceIndexer != null){
				int count = maskGuidanceIndexer.length;
				for (int i = 0; i < count; ++i){
					if (maskGuidanceIndexer[i] == showPosition){
						showType = i;
						break;
					}
				}
				return showType;
			}
			return showType;
		}
	}

	/**
	 * Paging cursors and identifiers for a tag feed, filled by getTagExtra; getExtra serializes it
	 * only when the feed type is TAG.
	 */
	public static class TagExtra {
		private String circleId;
		private String tag;
		private String minId; // 作为分页步骤参数，每个tag最后的分页id
		private String maxId;

		public String getCircleId() {
			return circleId;
		}

		public void setCircleId(String circleId) {
			this.circleId = circleId;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getMinId() {
			return minId;
		}

		public void setMinId(String minId) {
			this.minId = minId;
		}

		public String getMaxId() {
			return maxId;
		}

		public void setMaxId(String maxId) {
			this.maxId = maxId;
		}

	}

	/**
	 * Extra that wraps one CircleLockInfo; it is read through getCircleLockExtra and is lowest in
	 * getExtra's priority.
	 */
	public static class CircleLockExtra {
		private CircleLockInfo circleLockInfo;

		public CircleLockInfo getCircleLockInfo() {
			return circleLockInfo;
		}

		public void setCircleLockInfo(CircleLockInfo circleLockInfo) {
			this.circleLockInfo = circleLockInfo;
		}

	}
}
