/*
 * Wraps one feed entry whose payload, feedItem, is an untyped object whose real class depends on
 * feedItemType. The payload and its string form, extra, convert in both directions. getExtra
 * derives extra from the payload as JSON, an item id, or a decimal integer. getFeedItem rebuilds
 * the payload from extra by JSON parsing, a lookup in the matching AppFacade storage, or
 * Integer.valueOf. The typed getters cast the payload, and some also copy the feed's source,
 * colour or display reason onto it.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.SecretUtils;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibis;
import com.belvinia.mifengapp.mifeng.models.entities.CircleTags;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleLockInfo;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.qualeto.common.json.JacksonMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Feed {

    private final static Logger logger = LoggerFactory.getLogger(Feed.class);

    /**
     * Stays -1 until setId runs. equals and hashCode use only this field, so two feeds both still
     * at -1 compare equal.
     */
    private long id = -1;

    /**
     * Defaults to the creation time in milliseconds since the epoch.
     */
    private long orderTime = System.currentTimeMillis();

    private ScopedUser scopedUser;

    private FeedType feedType;

    private String feedTypeId = "";

    private FeedItemType feedItemType;

    /**
     * Excluded from Jackson binding; getFeedItem can rebuild it from the string held in extra.
     */
    @JsonIgnore
    private Object feedItem;

    /**
     * Cached string form of the payload. Once it is non-null, getExtra returns it as is, so
     * replacing the payload with setFeedItem does not change it until setExtra(null) clears it.
     */
    private String extra;

    @JsonIgnore
    private int bgColor = -1;

    private String source;

    private FeedDisplayReason feedDisplayReason;

    public Feed() {
        // DO NOTHING
    }

    public Feed(FeedType feedType, String feedTypeId, FeedItemType feedItemType, Object feedItem, String source) {
        this.feedType = feedType;
        this.feedTypeId = feedTypeId;
        this.feedItemType = feedItemType;
        this.feedItem = feedItem;
        this.source = source;
    }

    public ScopedUser getScopedUser() {
        return scopedUser;
    }

    public void setScopedUser(ScopedUser scopedUser) {
        this.scopedUser = scopedUser;
    }

    /**
     * Built by SecretUtils from the feed type and the null-safe feedTypeId.
     */
    public String getPageId() {
        return SecretUtils.getPageId(this.getFeedType(), this.getFeedTypeId());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    /**
     * Stores the empty string in place of null, so this never returns null.
     */
    public String getFeedTypeId() {
        if (this.feedTypeId == null) {
            this.feedTypeId = "";
        }
        return feedTypeId;
    }

    public void setFeedTypeId(String feedTypeId) {
        this.feedTypeId = feedTypeId;
    }

    public FeedItemType getFeedItemType() {
        return feedItemType;
    }

    public void setFeedItemType(FeedItemType feedItemType) {
        this.feedItemType = feedItemType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public FeedDisplayReason getFeedDisplayReason() {
        return feedDisplayReason;
    }

    public void setFeedDisplayReason(FeedDisplayReason feedDisplayReason) {
        this.feedDisplayReason = feedDisplayReason;
    }

    /**
     * feedItemType must be set, because a Java switch on a null enum throws NullPointerException.
     * For example, SMALL_CIRCLE with a payload of 3 gives "3", which getFeedItem later turns back
     * into 3.
     */
    public String getExtra() {
        if (extra == null) {
            switch (this.feedItemType) {
                case CIRCLE_LOCKED:
                    extra = toJson(getCircleLockInfo());
                    break;
                case CIRCLE_TAG:
                    extra = toJson(getCircleTags());
                    break;
                case BIBI:
                    extra = toJson(getBibis());
                    break;
                case GUIDANCE:
                    extra = toJson(getItemGuidance());
                    break;
                case PROMOTION:
                    extra = toJson(getPromotion());
                    break;
                case SURVEY:
                    // SURVEY, SECRET_SURVEY and SECRET store only the item id; getFeedItem later
                    // loads the item from its storage by that id.
                    extra = getSurvey().getId();
                    break;
                case SECRET_SURVEY:
                    extra = getSecretSurvey().getId();
                    break;
                // POLL sets nothing, so extra stays null and the next call runs this switch again.
                case POLL:
                    break;
                case SECRET:
                    extra = getSecret().getId();
                    break;
                case CONTACT_UNAUTHORIZED:
                    extra = String.valueOf(getContactAuthorizationState());
                    break;
                case SMALL_CIRCLE:
                    extra = String.valueOf(getNumHides());
                    break;
                case MOVING_RECOMMEND:
                    extra = toJson(getRecommend());
                    break;
                // Types with no case here, such as BUILDING_FEED and SHARED_SMALL_CIRCLE, throw.
                default:
                    throw new UnsupportedOperationException("Unsupported item type : " + feedItemType);
            }
        }

        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFeedItem(Object feedItem) {
        this.feedItem = feedItem;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Each call writes the feed's source, colour and display reason onto the secret, replacing
     * whatever values the secret held.
     */
    public Secret getSecret() {
        Secret secret = (Secret) getFeedItem();
        if (secret == null) {
            return null;
        }
        secret.setSource(getSource());
        secret.setBgColor(getBgColor());
        secret.setFeedDisplayReason(getFeedDisplayReason());
        return secret;
    }

    public Survey getSurvey() {
        Survey survey = (Survey) getFeedItem();
        if (survey == null) {
            return null;
        }
        survey.setBgColor(getBgColor());
        return survey;
    }

    public SecretSurvey getSecretSurvey() {
        return (SecretSurvey) getFeedItem();
    }

    public CircleLockInfo getCircleLockInfo() {
        return (CircleLockInfo) getFeedItem();
    }

    /**
     * Copies the feed colour onto the tags on every call.
     */
    public CircleTags getCircleTags() {
        CircleTags circleTags = (CircleTags) getFeedItem();
        circleTags.setBgColor(getBgColor());
        return circleTags;
    }

    /**
     * This getter and the next two unbox the same payload, so it must be a non-null Integer for
     * any of them to return.
     */
    public int getContactAuthorizationState() {
        return (Integer) getFeedItem();
    }

    public int getFriendsCount() {
        return (Integer) getFeedItem();
    }

    public int getNumHides() {
        return (Integer) getFeedItem();
    }

    public Promotion getPromotion() {
        return (Promotion) getFeedItem();
    }

    public Bibis getBibis() {
        return (Bibis) getFeedItem();
    }

    public ItemGuidance getItemGuidance() {
        return (ItemGuidance) getFeedItem();
    }

    public Recommend getRecommend() {
        return (Recommend) getFeedItem();
    }

    /**
     * Returns the cached payload, or else rebuilds it from extra according to the type and caches
     * it. A rebuild that gives null, as failed JSON parsing does, leaves feedItem null, so the
     * next call tries again.
     */
    public Object getFeedItem() {
        if (this.feedItem != null) {
            return this.feedItem;
        }

        // Rebuilt from the stored extra field
        switch (this.feedItemType) {
            case SECRET: {
                this.feedItem = AppFacade.instance().getSecretStorage().getSecret(extra);
                break;
            }
            case BIBI: {
                this.feedItem = fromJson(extra, Bibis.class);
                break;
            }
            case SURVEY: {
                this.feedItem = AppFacade.instance().getSurveyStorage().getSurvey(extra);
                break;
            }
            case SECRET_SURVEY: {
                this.feedItem = AppFacade.instance().getSecretSurveyStorage().getSecretSurvey(extra);
                break;
            }
            case POLL: {
                break;
            }
            case PROMOTION: {
                this.feedItem = fromJson(extra, Promotion.class);
                break;
            }
            case GUIDANCE: {
                this.feedItem = fromJson(extra, ItemGuidance.class);
                break;
            }
            case CONTACT_UNAUTHORIZED: {
                // Integer.valueOf throws NumberFormatException when extra is null or not a decimal
                // integer.
                this.feedItem = Integer.valueOf(extra);
                break;
            }
            case SMALL_CIRCLE: {
                this.feedItem = Integer.valueOf(extra);
                break;
            }
            case CIRCLE_LOCKED: {
                this.feedItem = fromJson(extra, CircleLockInfo.class);
                break;
            }
            case CIRCLE_TAG: {
                this.feedItem = fromJson(extra, CircleTags.class);
                break;
            }
            case MOVING_RECOMMEND: {
                this.feedItem = fromJson(extra, Recommend.class);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported item type : " + this.feedItemType);
        }

        return this.feedItem;
    }

    /**
     * Parses with the shared mapper from AppFacade. On JsonParseException it logs the error and
     * returns null instead of throwing.
     */
    public <V> V fromJson(String extra, Class<V> clazz) {
        V value;
        try {
            value = (V) AppFacade.instance().getJacksonMapper().fromJson(extra, clazz);
        } catch (JacksonMapper.JsonParseException e) {
            logger.error("parse error: " + clazz.getSimpleName(), e);
            value = null;
        }
        return value;
    }

    /**
     * Serialises with the shared mapper; a JsonParseException is logged and gives null.
     */
    public String toJson(Object obj) {
        String value;
        try {
            value = AppFacade.instance().getJacksonMapper().toJson(obj);
        } catch (JacksonMapper.JsonParseException e) {
            logger.error("to json error: " + obj.getClass().getSimpleName(), e);
            value = null;
        }
        return value;
    }

    /**
     * Kind of payload; it picks the cast used by the typed getters and the branch taken in
     * getExtra and getFeedItem.
     */
    public enum FeedItemType {
        SECRET,
        MOVING_RECOMMEND,
        CONTACT_UNAUTHORIZED, // im 可能认识的人
        SMALL_CIRCLE, // im 合并展示的小圈子
        BUILDING_FEED,// IM 楼群
        SHARED_SMALL_CIRCLE,//分享的小圈子
        GUIDANCE,//小红点推荐
        PROMOTION,//皮肤与蒙层广告
        @Deprecated
        POLL,//人圈子广告
        SECRET_SURVEY,//签到确认（圈子级别）
        SURVEY,
        CIRCLE_LOCKED,
        CIRCLE_TAG,
        BIBI
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Feed feed = (Feed) o;
        return id == feed.id;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, so it agrees with equals.
        return Objects.hash(id);
    }
}
