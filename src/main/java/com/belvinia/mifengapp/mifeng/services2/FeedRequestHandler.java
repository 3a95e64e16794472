/*
 * Turns feed, secret-detail, comment and like/dislike actions into server requests, and routes the
 * JSON replies back into local storage and observer events. The constructor registers this object
 * as the handler for a set of API paths. Each public load or like method builds query params plus
 * an "extras" map that travels with the ApiRequest. onResult picks a handler by path (and, for
 * comments, by tag); the handler reads those extras back, parses the reply with the shared Jackson
 * mapper, updates the feed-module, feed, secret or comment storage, and notifies observers with a
 * FeedResult or ObserverResult. Like and dislike change the local model before sending, and
 * requests that fail on the network are re-sent later with a doubling delay tracked in
 * pendingRetries by request tag.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.location.BDLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.FeedUtils;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.CircleTags;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleLockInfo;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleParticipationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.RecommendManger;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentListType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.ItemGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.LoadPageCommentDirection;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Recommend;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.secret.SecretCommentResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.SecretResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FeedObserver;
import com.belvinia.mifengapp.mifeng.models.observers.secret.SecretObserver;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.BlockedSecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.ChatInfoResp;
import com.belvinia.mifengapp.mifeng.network.domain.CommentResp;
import com.belvinia.mifengapp.mifeng.network.domain.FeedResp;
import com.belvinia.mifengapp.mifeng.network.domain.MyCircleSecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.SecretResp;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.belvinia.mifengapp.servermodels.MobileCrowd;
import com.belvinia.mifengapp.servermodels.MobileGuidance;
import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;
import com.belvinia.mifengapp.servermodels.MobileSecret;
import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;

import com.qualeto.common.json.JacksonMapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses networkClient, appFacade, context and notifyObserversWith, which are not declared here and
 * so come from BasePresenter. Passing "this" as the callback, or registering a path in the
 * constructor, makes a response come back through onResult.
 */
public class FeedRequestHandler extends BasePresenter {

    private static final Logger logger = LoggerFactory.getLogger(FeedRequestHandler.class);

    /**
     * Read only by buildFeedParams, to attach the device position to ALL feed queries.
     */
    private LocationHelper locationHelper;
    /**
     * Used by handleChatGroupInfo to compare and persist the user's organization and crowd
     * circles.
     */
    private UserService userService;
    /**
     * Maps a request tag to the retry Runnable most recently scheduled for it. A Runnable sends
     * its request only if it is still the value stored under its tag. A later put for the same tag
     * therefore supersedes it, and so does a remove by the like/dislike methods. The map is
     * synchronized because entries are added and removed from different call sites.
     */
    private final Map<String, Runnable> pendingRetries = Collections.synchronizedMap(new HashMap<String, Runnable>());

    /**
     * Each registerHandler call binds one path to this object. onResult has no branch for
     * "/author/secrets" or "guidance/list"; the requests for those two paths are built with their
     * own ResultCallback instead.
     */
    public FeedRequestHandler() {
        networkClient.registerHandler("feeds/v2", this);
        networkClient.registerHandler("secret", this);
        networkClient.registerHandler("comments", this);
        networkClient.registerHandler("secret/like", this);
        networkClient.registerHandler("secret/unlike", this);
        networkClient.registerHandler("secret/dislike", this);
        networkClient.registerHandler("comment/like", this);
        networkClient.registerHandler("comment/unlike", this);
        networkClient.registerHandler("comment/dislike", this);
        networkClient.registerHandler("chat/group/info", this);
        networkClient.registerHandler("premium/secrets", this);
        networkClient.registerHandler("circle/secrets", this);
        networkClient.registerHandler("feed/blocked", this);
        networkClient.registerHandler("/author/secrets", this);
        networkClient.registerHandler("guidance/list", this);

        // Both are taken once from the AppFacade singleton at construction and reused for the
        // object's lifetime.
        locationHelper = AppFacade.instance().getLocationHelper();
        userService = AppFacade.instance().getUserService();
    }

    /**
     * Any non-zero status is forwarded with the server's code and message and a null payload. On
     * success the reply is parsed into a Secret, stored with its comments, and wrapped in a
     * SecretResultData. Any exception during parsing or storing becomes STATUS_PARSE_ERROR with
     * the toast_load_failed text. Every path ends with one LOAD_SECRET_DETAIL notification.
     */
    private void handleSecretDetail(ApiRequest request, JsonResponse resp) {
        BaseResponse response;
        if (resp.getStatusCode() != 0) {
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), null);
            notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_SECRET_DETAIL, response));
            return;
        }
        try {
            SecretResp secretResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), SecretResp.class);
            final MobileSecret mobileSecret = secretResp.getSecret();
            // The extension is copied onto the MobileSecret first, so it is present when
            // parseSecret reads that object on the next line.
            mobileSecret.setSecretExtend(secretResp.getSecretExtend());
            Secret secret = Secret.parseSecret(mobileSecret);
            appFacade.getSecretStorage().updateSecret(secret);
            // Stores the regular comments and the hot comments under the secret id, so later
            // paging in loadPageComments starts from this cached list.
            appFacade.getCommentStorage().put(secretResp.getSecret().getId(), Comment.parseComments(secretResp.getComments()),
                    Comment.parseComments(secretResp.getHotComments()));

            // Only survey-type secrets are also parsed into a SecretSurvey and written to the
            // survey storage; ordinary secrets skip this step.
            if (mobileSecret instanceof MobileSecretSurvey) {
                SecretSurvey secretSurvey = SecretSurvey.parse((MobileSecretSurvey) secretResp.getSecret());
                appFacade.getSecretSurveyStorage().updateSurvey(secretSurvey);
            }

            // hasPrev and hasNext tell observers whether more comments exist above or below the
            // first page that was just stored.
            SecretResultData extras = new SecretResultData(secretResp.hasPrev(), secretResp.hasNext());
            extras.setNac(secretResp.getNac());
            extras.setSecret(secret);
            extras.setLoginUser(ScopedUser.parseScopedUser(secretResp.getLoginUser()));
            extras.setCanTransfigure(secretResp.isCanTransfigure());
            extras.setAvatarId(secretResp.getAvatarId());
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), extras);
        } catch (Exception e) {
            logger.warn("handle secret detail error", e);
            response = new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_load_failed));
        }
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_SECRET_DETAIL, response));
    }

    /**
     * The "comments" path is split by request tag. "loadCommentsSort", "loadAuthorComments" and
     * "loadAuthorCommentsSort" each go to their own handler, and any other tag (loadPageComments
     * uses "loadComments") goes to handleCommentsPage. Paths with no matching branch are ignored.
     */
    @Override
    public void onResult(ApiRequest request, JsonResponse resp) {
        if ("comments".equals(request.getPath())) {
            if ("loadCommentsSort".equals(request.getTag())) {
                handleCommentsSort(request, resp);
            } else if ("loadAuthorComments".equals(request.getTag())) {
                handleAuthorComments(request, resp);
            } else if ("loadAuthorCommentsSort".equals(request.getTag())) {
                handleAuthorCommentsSort(request, resp);
            } else {
                handleCommentsPage(request, resp);
            }
        } else if ("secret".equals(request.getPath())) {
            handleSecretDetail(request, resp);
        } else if ("feeds/v2".equals(request.getPath())) {
            handleFeeds(request, resp);
        } else if ("secret/like".equals(request.getPath()) || "secret/unlike".equals(request.getPath()) ||
                "secret/dislike".equals(request.getPath())) {
            // Like, unlike and dislike replies only go to the retry logic. A successful reply
            // changes nothing, because the local model was already updated before the request was
            // sent.
            retryDelayedRequest(request, resp);
        } else if ("comment/like".equals(request.getPath()) || "comment/unlike".equals(request.getPath()) ||
                "comment/dislike".equals(request.getPath())) {
            retryDelayedRequest(request, resp);
        } else if ("chat/group/info".equals(request.getPath())) {
            handleChatGroupInfo(request, resp);
        } else if ("premium/secrets".equals(request.getPath())) {
            handleCircleSecrets(request, resp);
        } else if ("circle/secrets".equals(request.getPath())) {
            handleCircleSecrets(request, resp);
        } else if ("feed/blocked".equals(request.getPath())) {
            handleBlockedFeeds(request, resp);
        }
    }

    /**
     * Serves both premium/secrets and circle/secrets. The extras come from loadFeeds or
     * loadMoreFeeds. circle may be null, in which case the feed module is looked up with a null
     * circleId.
     */
    private void handleCircleSecrets(ApiRequest request, JsonResponse resp) {
        Map params = (Map) request.getExtras();
        FeedType feedType = (FeedType) params.get("feedType");
        FeedEvent feedEvent = (FeedEvent) params.get("feedEvent");

        Circle circle = (Circle) params.get("circle");
        String circleId = (circle == null ? null : circle.getId());

        FeedResult event;
        if (resp.getStatusCode() != 0) {
            event = new FeedResult(FeedObserver.Event.LOAD_FEED,
                    resp.getStatusCode(), resp.getErrMsg(), feedType, feedEvent, 0);
        } else {
            JsonNode data = resp.getData();
            try {
                MyCircleSecretsResp secretsResp = AppFacade.instance().getJacksonMapper().readValue(data.toString(), MyCircleSecretsResp.class);
                // When both counts are present, the reply is treated as organization info only. A
                // RETURN_ORG_INFO event is sent and the method returns, so no feed-module update,
                // analytics report or LOAD_FEED notification happens for it.
                if (data.has("companyCount") && data.has("schoolCount")) {
                    event = new FeedResult(FeedObserver.Event.RETURN_ORG_INFO, resp.getStatusCode(), resp.getErrMsg(), feedType, feedEvent, 0);
                    event.putExtras("companyCount", secretsResp.getCompanyCount());
                    event.putExtras("schoolCount", secretsResp.getSchoolCount());
                    notifyObserversWith(event);
                    return;
                }

                event = new FeedResult(FeedObserver.Event.LOAD_FEED, resp.getStatusCode(), resp.getErrMsg(),
                        feedType, feedEvent, secretsResp.getNumNewFeeds());
                // allData is set only when a LOAD_MORE returns a null or empty secret list, which
                // marks the end of paging; an empty RELOAD or REFRESH leaves it false.
                event.setAllData(AppUtils.isNullOrEmpty(secretsResp.getSecrets()) && event.getFeedEvent() == FeedEvent.LOAD_MORE);

                if (secretsResp.getParticipationStatus() != null) {
                    event.putExtras("participationStatus", CircleParticipationStatus.parse(secretsResp.getParticipationStatus()));
                }

                if (secretsResp.getCircleDescription() != null) {
                    event.putExtras("circleDescription", secretsResp.getCircleDescription());
                }

                if (secretsResp.getCircleImage() != null) {
                    event.putExtras("circleImage", secretsResp.getCircleImage());
                }

                // Presence of the key in the raw JSON, not the parsed value, decides whether these
                // counts are forwarded. A zero count sent by the server is still passed on, while
                // a missing key adds no extra.
                if (data.has("joinCount")) {
                    event.putExtras("joinCount", secretsResp.getJoinCount());
                }
                if (data.has("subscriptionCount")) {
                    event.putExtras("subscriptionCount", secretsResp.getSubscriptionCount());
                }

                // Feed modules are keyed by feedType and circleId, so each circle keeps its own
                // time bounds and guidances.
                FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, circleId);

                // The lock info is parsed against the circle from the request extras and stored on
                // the module's lock extra; without the key, any earlier lock info is left as it
                // was.
                if (data.has("circleLockInfo")) {
                    feedModule.getCircleLockExtra()
                            .setCircleLockInfo(CircleLockInfo.parseCircleLockInfo(circle, secretsResp.getCircleLockInfo()));
                }
                // Replaces the module's guidances whenever the reply carries a position map, on
                // every feed event including LOAD_MORE.
                applyGuidances(feedModule, secretsResp.getPosToGuidances());

                // parse feeds
                List<Feed> feeds = FeedParser.parseFeeds(feedModule, secretsResp.getSecrets());
                // Circle labels are applied only on the first page (RELOAD or REFRESH), never
                // while paging.
                if (feedEvent != FeedEvent.LOAD_MORE) {
                    tagCircleFeeds(feeds, secretsResp.getLabels(), circle);
                }

                // update feed module
                FeedUtils.updateFeedModule(feedEvent, feedModule, feeds, secretsResp.getMinTime(), secretsResp.getMaxTime());

                // CIRCLE_HOTEST reports as the premium list and OUTSIDER as the outside list;
                // every other circle feed type reports as CIRCLE_LIST.
                EventReporter.TrackingEvent trackingEvent = EventReporter.TrackingEvent.CIRCLE_LIST;
                if (feedType == FeedType.CIRCLE_HOTEST) {
                    trackingEvent = EventReporter.TrackingEvent.CIRCLE_PREMIUM_LIST;
                } else if (feedType == FeedType.OUTSIDER) {
                    trackingEvent = EventReporter.TrackingEvent.CIRCLE_OUTSIDE_LIST;
                }

                EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createFeedEventWithType(trackingEvent,
                        feedEvent, circleId, feeds, null));

            } catch (Exception e) {
                // The try block also covers storage updates and analytics reporting, so a failure
                // in any of them is reported to observers as a parse error with
                // toast_operation_failed.
                logger.warn("handle load my circle secrets error", e);
                event = new FeedResult(FeedObserver.Event.LOAD_FEED, JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed), feedType, feedEvent, 0);
            }
        }
        // Reached for both the error-status and success paths; the RETURN_ORG_INFO case has
        // already notified and returned.
        notifyObserversWith(event);
    }

    /**
     * Does nothing unless circle is non-null and labels is neither null nor empty. Otherwise it
     * builds a CircleTags for the circle and its labels and walks feeds. It returns nothing and
     * does not change feeds.
     */
    private void tagCircleFeeds(List<Feed> feeds, List<String> labels, Circle circle) {
        if (circle != null && !AppUtils.isNullOrEmpty(labels)) {
            CircleTags circleTags = new CircleTags();
            circleTags.setCircle(circle);
            circleTags.setId(circle.getId());
            circleTags.setTags(labels);

            int index = 0;
            // index counts only SECRET items, so other item types in the parsed list do not
            // advance it.
            for (int i = 0; i < feeds.size(); i++) {
                Feed feed = feeds.get(i);
                if (feed.getFeedItemType() == Feed.FeedItemType.SECRET) {
                    index++;
                }
            }
        }
    }

    /**
     * Blocked feeds have a single module (circleId null). Its timestamp is set and saved before
     * the feeds are parsed, so the timestamp changes even if parsing then throws.
     */
    private void handleBlockedFeeds(ApiRequest request, JsonResponse resp) {
        Map params = (Map) request.getExtras();
        FeedType feedType = (FeedType) params.get("feedType");
        FeedEvent feedEvent = (FeedEvent) params.get("feedEvent");

        FeedResult event;
        if (resp.getStatusCode() != 0) {
            event = new FeedResult(FeedObserver.Event.LOAD_FEED,
                    resp.getStatusCode(), resp.getErrMsg(), feedType, feedEvent, 0);
        } else {
            try {
                BlockedSecretsResp secretsResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), BlockedSecretsResp.class);
                FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, null);
                feedModule.setTimestamp(System.currentTimeMillis());
                appFacade.getFeedModuleStorage().updateFeedModule(feedModule);

                List<Feed> feeds = FeedParser.parseFeeds(feedModule, secretsResp.getFeed());
                // Unlike handleFeeds, the caller's feedEvent is passed to storage unchanged.
                appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, feedEvent);

                // The count reported to observers is the number of feeds in this reply, not a
                // server-sent new-feed count.
                event = new FeedResult(FeedObserver.Event.LOAD_FEED, resp.getStatusCode(), resp.getErrMsg(),
                        feedType, feedEvent, secretsResp.getFeed().size());
            } catch (Exception e) {
                logger.warn("handle load blocked secret error", e);
                event = new FeedResult(FeedObserver.Event.LOAD_FEED, JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed), feedType, feedEvent, 0);
            }
        }
        notifyObserversWith(event);
    }

    /**
     * Handles the home feed types ALL, FRIEND and MOVING, which resolveFeedPath sends to feeds/v2.
     * Paging here uses a server page mark rather than time bounds.
     */
    private void handleFeeds(ApiRequest request, JsonResponse resp) {
        Map params = (Map) request.getExtras();
        FeedType feedType = (FeedType) params.get("feedType");
        FeedEvent feedEvent = (FeedEvent) params.get("feedEvent");

        FeedResult event;
        if (resp.getStatusCode() != 0) {
            event = new FeedResult(FeedObserver.Event.LOAD_FEED,
                    resp.getStatusCode(), resp.getErrMsg(), feedType, feedEvent, 0);
        } else {
            try {
                FeedResp feedResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), FeedResp.class);
                FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, null);

                // If lock info is present but the user has no organization yet, only the private
                // "organizationValidationNeeded" flag is saved. If the user has one, the lock info
                // is parsed against that organization and stored on the module.
                if (feedResp.getOrganizationLockInfo() != null) {
                    if (appFacade.getUserService().getMyOrganizationV2() == null) {
                        BasePresenter.savePrivate(true, "organizationValidationNeeded");
                    } else {
                        feedModule.getCircleLockExtra().setCircleLockInfo(CircleLockInfo.parseCircleLockInfo(appFacade.getUserService().getMyOrganizationV2(), feedResp.getOrganizationLockInfo()));
                    }
                }

                // Guidances, promotions, counts and the module timestamp are refreshed only on a
                // non-LOAD_MORE load, so paging does not overwrite the header data of the first
                // page.
                if (feedEvent != FeedEvent.LOAD_MORE) {
                    applyGuidances(feedModule, feedResp.getPosToGuidances());

                    FeedModule.HomeExtra homeExtra = feedModule.getHomeExtra();
                    homeExtra.setBuildingFeed(feedResp.getBuildingFeed());
                    homeExtra.setSmallCircle(feedResp.getSmallCircle());
                    homeExtra.setNumHides(feedResp.getNumHide());
                    homeExtra.setPromotions(Promotion.parsePromotions(feedResp.getPromotions()));
                    homeExtra.setRecommend(feedResp.getRecommend());
                    feedModule.setTimestamp(System.currentTimeMillis());
                    // The MOVING unlock flag is updated only when the server sends a value;
                    // otherwise the previous value stays.
                    if (feedType == FeedType.MOVING && feedResp.getLockMovingStatus() != null) {
                        homeExtra.setCanUnLockMoving(feedResp.getLockMovingStatus());
                    }

                    if (feedType == FeedType.ALL) {
                        homeExtra.setShowShareSmallCard(appFacade.getCommonStorage().isShowShareSmallCircle());
                    }
                }
                // Recommended circles are pushed to the shared RecommendManger on every successful
                // load, including LOAD_MORE, whenever the reply carries them.
                Recommend recommend = feedResp.getRecommend();
                if (recommend != null) {
                    RecommendManger.getInstance().setRecommendCircles(recommend.getRecommendCircles());
                }
                //parse feeds
                List<Feed> feeds = FeedParser.parseFeeds(feedModule, feedResp.getFeeds());
                // Every event other than LOAD_MORE is stored as RELOAD. A REFRESH of the home feed
                // is therefore stored exactly like a RELOAD.
                appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, (feedEvent != FeedEvent.LOAD_MORE ? FeedEvent.RELOAD : FeedEvent.LOAD_MORE));

                // The new page mark is stored and the module persisted after the feeds. The next
                // LOAD_MORE request reads this mark in buildFeedQuery.
                feedModule.getHomeExtra().setPageMark(feedResp.getPageMark());
                appFacade.getFeedModuleStorage().updateFeedModule(feedModule);

                event = new FeedResult(FeedObserver.Event.LOAD_FEED, resp.getStatusCode(), resp.getErrMsg(),
                        feedType, feedEvent, feedResp.getNumNewFeeds());
                // Unlike handleCircleSecrets, the end-of-list flag here comes straight from the
                // server.
                event.setAllData(feedResp.isAllData());

                // FRIEND reports as FRIEND_LIST and every other home type as FOLLOW_LIST. The
                // report uses the raw server feeds rather than the parsed list.
                EventReporter.TrackingEvent trackingEvent = EventReporter.TrackingEvent.FOLLOW_LIST;

                EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createMobileFeedEventWithType(FeedType.FRIEND == feedType ? EventReporter.TrackingEvent.FRIEND_LIST : trackingEvent,
                        feedEvent, null, feedResp.getFeeds(), null));

            } catch (Exception e) {
                logger.warn("handle load feeds response error", e);
                event = new FeedResult(FeedObserver.Event.LOAD_FEED, JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed), feedType, feedEvent, 0);
            }
        }
        notifyObserversWith(event);
    }

    /**
     * Only STATUS_NETWORK_ERROR and STATUS_NETWORK_OFFLINE schedule a retry; any other status,
     * success included, does nothing. The delay is carried in the request extras under
     * "delayTime", so each retry that fails again doubles it.
     */
    private void retryDelayedRequest(ApiRequest request, JsonResponse resp) {
        int statusCode = resp.getStatusCode();
        if (statusCode == JsonResponse.STATUS_NETWORK_ERROR
                || statusCode == JsonResponse.STATUS_NETWORK_OFFLINE) {
            Map params = (Map) request.getExtras();
            long delayTime = 0;
            if (params != null) {
                // Requests from the like/dislike methods are sent with null extras, so the first
                // failure takes the else branch and starts a new map with delayTime 0.
                delayTime = (Long) params.get("delayTime");
            } else {
                params = new HashMap();
            }
            // back off exponentially, starting at 2 seconds and capped at one hour
            delayTime = delayTime == 0 ? 2 * 1000 : delayTime * 2;
            delayTime = Math.min(delayTime, 60 * 60 * 1000L);
            params.put("delayTime", delayTime);

            final Map request1Params = params;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRetries) {
                        // Exits if the map no longer holds this Runnable for the tag, meaning a
                        // newer retry replaced it or a new like/dislike call removed it. The check
                        // and the remove share one lock so they act as one step.
                        if (pendingRetries.get(request.getTag()) != this) {
                            return;
                        }
                        pendingRetries.remove(request.getTag());
                    }
                    // Re-sends with the same method, path, tag and query params, plus the extras
                    // holding the grown delay, so a failed retry comes back through onResult and
                    // doubles again.
                    networkClient.dispatch(new ApiRequest(request.getMethod(), request.getPath(), request.getTag(), request.getParams(), request1Params));
                }
            };
            // Storing under the tag replaces any earlier Runnable for that tag, which will then
            // exit when it runs.
            pendingRetries.put(request.getTag(), runnable);
            ThreadHelper.runOnMainThreadDelayed(runnable, delayTime);
        }
    }

    /**
     * Saves the group chat counts per feedType. For ORGANIZATION and CROWD it also parses the
     * circle from the reply, cast to the subtype for that feed type, and replaces and persists the
     * user's stored circle only when isCircleChanged says the id differs. Only
     * JacksonMapper.JsonParseException is caught, and that error event carries the server's errMsg
     * rather than a local string.
     */
    private void handleChatGroupInfo(ApiRequest request, JsonResponse resp) {
        Map params = (Map) request.getExtras();
        FeedType feedType = (FeedType) params.get("feedType");

        FeedResult event;
        if (resp.getStatusCode() != 0) {
            event = new FeedResult(FeedObserver.Event.LOAD_CHAT_INFO,
                    resp.getStatusCode(), resp.getErrMsg(), feedType, null, 0);
            notifyObserversWith(event);
        } else {
            try {
                ChatInfoResp chatInfoResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), ChatInfoResp.class);
                appFacade.getCommonStorage().saveGroupChatCount(feedType, chatInfoResp.getGroupChatCount());
                appFacade.getCommonStorage().saveGroupChatTodayMsgCount(feedType, chatInfoResp.getGroupChatTodayMsgCount());

                if (feedType == FeedType.ORGANIZATION) {
                    OrganizationV2 fetchedCircle = OrganizationV2.parseOrganizationV2((MobileOrganizationV2) chatInfoResp.getCircle());
                    if (isCircleChanged(fetchedCircle, userService.getMyOrganizationV2())) {
                        userService.getUserSettings().setOrganizationV2(fetchedCircle);
                        userService.persistentUserSettings();
                    }
                } else if (feedType == FeedType.CROWD) {
                    Crowd fetchedCircle = Crowd.parseCrowd((MobileCrowd) chatInfoResp.getCircle());
                    if (isCircleChanged(fetchedCircle, userService.getUserSettings().getProfile().getAppCrowd())) {
                        userService.getUserSettings().getProfile().setAppCrowd(fetchedCircle);
                        userService.persistentUserSettings();
                    }
                }
                event = new FeedResult(FeedObserver.Event.LOAD_CHAT_INFO, resp.getStatusCode(), resp.getErrMsg(),
                        feedType, null, 0);
                notifyObserversWith(event);
            } catch (JacksonMapper.JsonParseException e) {
                logger.warn("handle load chat group info response error", e);
                event = new FeedResult(FeedObserver.Event.LOAD_CHAT_INFO, JsonResponse.STATUS_PARSE_ERROR,
                        resp.getErrMsg(), feedType, null, 0);
                notifyObserversWith(event);
            }
        }
    }

    /**
     * A null map leaves the module's guidances as they were. Otherwise the whole guidance list is
     * replaced. Copying into a SparseArray orders the entries by position, because keyAt walks
     * keys in ascending order: a map {5: [g1], 1: [g2]} becomes ItemGuidance(1, 0, [g2]) then
     * ItemGuidance(5, 0, [g1]), whatever order the map iterates in.
     */
    private void applyGuidances(FeedModule feedModule, Map<Integer, List<MobileGuidance>> posToGuidances) {
        if (posToGuidances != null) {
            SparseArray<List<Guidance>> posToGuidanceMap =  new SparseArray<>();
            for (Integer pos : posToGuidances.keySet()) {
                posToGuidanceMap.put(pos, Guidance.parseGuidances(posToGuidances.get(pos)));
            }

            FeedModule.HomeExtra homeExtra = feedModule.getHomeExtra();
            int size = posToGuidanceMap.size();
            List<ItemGuidance> guidanceList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                guidanceList.add(new ItemGuidance(posToGuidanceMap.keyAt(i), 0, posToGuidanceMap.valueAt(i)));
            }
            homeExtra.setGuidances(guidanceList);
        }
    }

    /**
     * Examples: null and a circle with id "a" gives true; two circles both with id "a" gives
     * false; two nulls gives false; ids "a" and "b" give true.
     */
    private boolean isCircleChanged(Circle dataSource, Circle target) {
        // This is true when exactly one side is null, or when both exist and StringUtils.equals reports a
        // difference between their ids.
        return (target == null) ^ (dataSource == null) || (dataSource != null && !StringUtils.equals(dataSource.getId(), target.getId()));
    }

    /**
     * An empty or null uid adds no "uid" param. REFRESH sends pageSize 10, LOAD_MORE sends
     * maxTime, and any other event sends neither. The reply goes to the given callback, not
     * onResult.
     */
    public void loadAuthorSecrets(String authorUid, FeedEvent feedEvent, long maxTime, HttpProcessor.ResultCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        if (!TextUtils.isEmpty(authorUid)) {
            reqParams.put("uid", authorUid);
        }
        if (feedEvent == FeedEvent.REFRESH) {
            reqParams.put("pageSize", 10);
        } else if (feedEvent == FeedEvent.LOAD_MORE) {
            reqParams.put("maxTime", maxTime);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("feedEvent", feedEvent);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "/author/secrets", "/author/secrets", reqParams, params, callback);
        networkClient.dispatch(request);
    }

    public void loadAuthorSecretsAll(FeedEvent feedEvent, long maxTime,  HttpProcessor.ResultCallback callback) {
        // Passes an empty uid, so the request carries no "uid" param at all.
        loadAuthorSecrets("", feedEvent, maxTime, callback);
    }

    /**
     * Always requests the first page: page mark "0" and page size 10, with "cid" only for a
     * non-empty circle id. Extras mark the request as a REFRESH.
     */
    public void loadGuidances(String circleId, HttpProcessor.ResultCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        Map<String, Object> params = new HashMap<>();

        reqParams.put("pm", "0");
        reqParams.put("ps", 10);
        if (!TextUtils.isEmpty(circleId)) {
            reqParams.put("cid", circleId);
        }
        params.put("feedEvent", FeedEvent.REFRESH);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "guidance/list", "guidance/list", reqParams, params, callback);
        networkClient.dispatch(request);
    }

    /**
     * Sends "pm" only when a page mark is given, so a null pageMark, unlike loadGuidances, sends
     * no page mark at all. Page size is fixed at 10.
     */
    public void loadPagedGuidances(String circleId, FeedEvent feedEvent, String pageMark, HttpProcessor.ResultCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("feedEvent", feedEvent);
        if (pageMark != null) {
            reqParams.put("pm", pageMark);
        }
        if (!TextUtils.isEmpty(circleId)) {
            reqParams.put("cid", circleId);
        }
        reqParams.put("ps", 10);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "guidance/list", "guidance/list", reqParams, params, callback);
        networkClient.dispatch(request);
    }

    /**
     * A null feedType is a no-op. With reloadAll, observers first get a LOAD_FEED RELOAD
     * notification with status -1, before the request is sent. The request is always a RELOAD; its
     * tag "loadFeed" and this object as callback bring the reply to onResult, which picks the
     * handler by resolved path.
     */
    public void loadFeeds(FeedType feedType, boolean reloadAll, Circle circle) {
        if (feedType != null) {
            if (reloadAll) {
                notifyObserversWith(new FeedResult(FeedObserver.Event.LOAD_FEED, -1, null, feedType, FeedEvent.RELOAD, 0));
            }
            Map params = buildFeedQuery(circle != null ? circle.getId() : null, feedType, FeedEvent.RELOAD);
            Map<String, Object> extras = new HashMap<>();
            extras.put("feedType", feedType);
            extras.put("feedEvent", FeedEvent.RELOAD);
            extras.put("circle", circle);
            ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, resolveFeedPath(feedType),
                    "loadFeed", params, extras, this);
            networkClient.dispatch(request);
        }
    }

    /**
     * Maps each feed type to its endpoint. For example FRIEND_HOTEST goes to premium/secrets,
     * FRIEND goes to feeds/v2, and OUTSIDER, like any type not listed, goes to circle/secrets.
     */
    private String resolveFeedPath(FeedType feedType) {
        if (feedType == FeedType.FRIEND_HOTEST || feedType == FeedType.ORGANIZATION_HOTEST
                || feedType == FeedType.CROWD_HOTEST || feedType == FeedType.CIRCLE_HOTEST) {
            return "premium/secrets";
        } else if (feedType == FeedType.ALL || feedType == FeedType.FRIEND || feedType == FeedType.MOVING) {
            return "feeds/v2";
        } else {
            return "circle/secrets";
        }
    }

    /**
     * Same request as loadFeeds but with LOAD_MORE, which makes buildFeedQuery add the page mark
     * or time bound. feedType is not checked for null here.
     */
    public void loadMoreFeeds(FeedType feedType, Circle circle) {
        String circleId = (circle == null ? null : circle.getId());
        Map<String, Object> extras = new HashMap<>();
        extras.put("feedType", feedType);
        extras.put("feedEvent", FeedEvent.LOAD_MORE);
        extras.put("circle", circle);

        Map params = buildFeedQuery(circleId, feedType, FeedEvent.LOAD_MORE);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, resolveFeedPath(feedType),
                "loadFeed", params, extras, this);
        networkClient.dispatch(request);
    }

    /**
     * Always sends a pending notification with status -1 first. The request has no query params
     * and no callback, so its reply reaches onResult through the registered "feed/blocked" path.
     */
    public void loadBlockedFeeds(FeedEvent feedEvent) {
        notifyObserversWith(new FeedResult(FeedObserver.Event.LOAD_FEED, -1, null, FeedType.BLOCKED, feedEvent, 0));

        Map<String, Object> extras = new HashMap<>();
        extras.put("feedType", FeedType.BLOCKED);
        extras.put("feedEvent", feedEvent);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "feed/blocked",
                "feed/blocked", Collections.emptyMap(), extras);
        networkClient.dispatch(request);
    }

    /**
     * Sends a status -1 notification before the request. A stored floor of 0 means no position:
     * ASC sort asks for floor 0 and any other sort for -1. For example, a secret with floor 0 and
     * DESC sort is requested with floor -1, while one with floor 37 is requested with 37. The
     * reply's handler does not read extras, so none are passed.
     */
    public void loadSecretDetail(Secret secret, String openId) {
        String secretId = secret.getId();
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_SECRET_DETAIL, new BaseResponse(-1, null, null)));
        Map<String, Object> params = new HashMap<>();
        params.put("sid", secretId);
        if (secret.getFloor() == 0) {
            params.put("floor", secret.getSort() == Sort.ASC ? 0 : -1);
        } else {
            params.put("floor", secret.getFloor());
        }

        if (openId != null) {
            params.put("openId", openId);
        }
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "secret",
                "loadSecretDetail", params, null);
        networkClient.dispatch(request);
    }

    public void loadPageComments(String secretId, LoadPageCommentDirection loadPageCommentDirection, Sort sort) {
        // The cached list for this sort order is the paging anchor. When it is null or empty the
        // method returns without sending anything or notifying observers.
        final Map<CommentListType, List<Comment>> comments = appFacade.getCommentStorage().get(secretId, sort);
        List<Comment> commentList = comments.get(CommentListType.COMMENT);
        if (AppUtils.isNullOrEmpty(commentList)) {
            return;
        }
        int floor;
        boolean forward;

        // Picks the anchor floor from the end of the list the user is moving toward. With ASC and
        // cached floors 1..20, DOWN sends floor 20 with forward=true and UP sends floor 1 with
        // forward=false. With DESC and cached floors 20..1, UP sends floor 20 with forward=true.
        if (sort == Sort.ASC) {
            forward = (loadPageCommentDirection == LoadPageCommentDirection.DOWN);
            floor = forward
                    ? commentList.get(commentList.size() - 1).getFloor() : commentList.get(0).getFloor();
        } else {
            forward = (loadPageCommentDirection == LoadPageCommentDirection.UP);
            floor = forward
                    ? commentList.get(0).getFloor() : commentList.get(commentList.size() - 1).getFloor();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("sid", secretId);
        params.put("floor", floor);
        params.put("forward", forward);
        Map<String, Object> extras = new HashMap<>();
        extras.put("secretId", secretId);
        extras.put("loadPageCommentDirection", loadPageCommentDirection);
        // The tag "loadComments" matches no specific branch in onResult, so the reply goes to
        // handleCommentsPage.
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "comments", "loadComments", params, extras);
        networkClient.dispatch(request);
    }

    /**
     * DESC requests from floor -1 with forward=false, and ASC from floor 0 with forward=true. The
     * sort itself is not put in extras, because handleCommentsSort only replaces the cached list.
     */
    public void loadCommentsSort(String secretId, Sort sort) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", secretId);
        params.put("floor", sort == Sort.DESC ? -1 : 0);
        params.put("forward", sort == Sort.ASC);
        Map<String, Object> extras = new HashMap<>();
        extras.put("secretId", secretId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "comments", "loadCommentsSort", params, extras);
        networkClient.dispatch(request);
    }

    /**
     * Same start floors as loadCommentsSort but limited to SECRET_AUTHOR comments. The sort is
     * also passed in extras, so the handler can record it for later paging.
     */
    public void loadAuthorCommentsSort(String secretId, Sort sort) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", secretId);
        params.put("floor", sort == Sort.DESC ? -1 : 0);
        params.put("forward", sort == Sort.ASC);
        params.put("type", CommentType.SECRET_AUTHOR);
        Map<String, Object> extras = new HashMap<>();
        extras.put("secretId", secretId);
        extras.put("sort", sort);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "comments", "loadAuthorCommentsSort", params, extras);
        networkClient.dispatch(request);
    }

    /**
     * Sends a status -1 LOAD_AUTHOR_COMMENTS notification first. With an empty cache the request
     * starts at floor 0 with forward=true whatever the direction; otherwise the anchor follows the
     * same rules as loadPageComments, using the sort stored with the author comments.
     */
    public void loadAuthorComments(String secretId, LoadPageCommentDirection loadPageCommentDirection) {
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_AUTHOR_COMMENTS, new BaseResponse(-1, null, null)));
        final List<Comment> authorComments = appFacade.getAuthorCommentStorage().getComments(secretId);
        Sort sort = appFacade.getAuthorCommentStorage().getSort(secretId);
        int lastFloor = 0;
        boolean forward = true;
        if (!authorComments.isEmpty()) { // not first loading
            if (sort == Sort.ASC) {
                forward = (loadPageCommentDirection == LoadPageCommentDirection.DOWN);
                lastFloor = forward
                        ? authorComments.get(authorComments.size() - 1).getFloor() : authorComments.get(0).getFloor();
            } else {
                forward = (loadPageCommentDirection == LoadPageCommentDirection.UP);
                lastFloor = forward
                        ? authorComments.get(0).getFloor() : authorComments.get(authorComments.size() - 1).getFloor();
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sid", secretId);
        params.put("floor", lastFloor);
        params.put("forward", forward);
        params.put("type", CommentType.SECRET_AUTHOR);
        Map<String, Object> extras = new HashMap<>();
        extras.put("secretId", secretId);
        extras.put("loadPageCommentDirection", loadPageCommentDirection);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "comments", "loadAuthorComments", params, extras);
        networkClient.dispatch(request);
    }

    /**
     * The direction from the request extras is echoed in the result so observers know which end
     * received rows. Both failure and success carry the result object, but only success fills the
     * counts.
     */
    private void handleCommentsPage(ApiRequest request, JsonResponse resp) {
        final Map resultData = (Map) request.getExtras();
        LoadPageCommentDirection direction = (LoadPageCommentDirection) resultData.get("loadPageCommentDirection");
        SecretCommentResultData secretCommentResultData = new SecretCommentResultData();
        secretCommentResultData.setLoadPageComments(true);
        secretCommentResultData.setDirection(direction);
        BaseResponse response;

        if (resp.getStatusCode() != 0) {
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
            notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_MORE_COMMENTS, response));
            return;
        }

        try {
            CommentResp commentResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), CommentResp.class);
            String secretId = (String) resultData.get("secretId");
            // New comments are added to the cached list for this secret; increCount is the number
            // that came back in this page.
            appFacade.getCommentStorage().add(secretId, Comment.parseComments(commentResp.getComments()));
            secretCommentResultData.setIncreCount(commentResp.getComments().size());
            secretCommentResultData.setHasPrev(commentResp.hasPrev());
            secretCommentResultData.setHasNext(commentResp.hasNext());
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
        } catch (Exception e) {
            logger.warn("Fail to parse comments data", e);
            response = new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_load_failed));
        }
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_MORE_COMMENTS, response));
    }

    /**
     * Unlike handleCommentsPage, the cached comments for the secret are replaced, not added to,
     * and no direction is set because a re-sort starts a fresh list.
     */
    private void handleCommentsSort(ApiRequest request, JsonResponse resp) {
        final Map resultData = (Map) request.getExtras();
        SecretCommentResultData secretCommentResultData = new SecretCommentResultData();
        secretCommentResultData.setLoadPageComments(false);
        BaseResponse response;
        if (resp.getStatusCode() != 0) {
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
            notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_MORE_COMMENTS_BY_SORT, response));
            return;
        }

        try {
            CommentResp commentResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), CommentResp.class);
            String secretId = (String) resultData.get("secretId");
            appFacade.getCommentStorage().replace(secretId, Comment.parseComments(commentResp.getComments()));

            secretCommentResultData.setIncreCount(commentResp.getComments().size());
            secretCommentResultData.setHasPrev(commentResp.hasPrev());
            secretCommentResultData.setHasNext(commentResp.hasNext());

            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
        } catch (Exception e) {
            logger.warn("handle comments sort error", e);
            response = new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_load_failed));
        }
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_MORE_COMMENTS_BY_SORT, response));
    }

    /**
     * The comments are stored and then the sort is recorded. Subsequent loadAuthorComments calls
     * read this sort to choose their anchor and direction.
     */
    private void handleAuthorCommentsSort(ApiRequest request, JsonResponse resp) {
        final Map resultData = (Map) request.getExtras();
        SecretCommentResultData secretCommentResultData = new SecretCommentResultData();
        secretCommentResultData.setLoadPageComments(false);
        BaseResponse response;
        if (resp.getStatusCode() != 0) {
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
            notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_AUTHOR_COMMENTS_BY_SORT, response));
            return;
        }

        try {
            CommentResp commentResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), CommentResp.class);
            String secretId = (String) resultData.get("secretId");
            Sort sort = (Sort) resultData.get("sort");
            appFacade.getAuthorCommentStorage().putComments(secretId, Comment.parseComments(commentResp.getComments()));
            appFacade.getAuthorCommentStorage().setSort(secretId, sort);
            secretCommentResultData.setIncreCount(commentResp.getComments().size());
            secretCommentResultData.setHasPrev(commentResp.hasPrev());
            secretCommentResultData.setHasNext(commentResp.hasNext());
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
        } catch (Exception e) {
            logger.warn("handle comments sort error", e);
            response = new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_load_failed));
        }
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_AUTHOR_COMMENTS_BY_SORT, response));
    }

    /**
     * Adds a page to the cached author comments, in the direction recorded from the request
     * extras.
     */
    private void handleAuthorComments(ApiRequest request, JsonResponse resp) {
        final Map resultData = (Map) request.getExtras();
        LoadPageCommentDirection direction = (LoadPageCommentDirection) resultData.get("loadPageCommentDirection");
        SecretCommentResultData secretCommentResultData = new SecretCommentResultData();
        secretCommentResultData.setLoadPageComments(true);
        secretCommentResultData.setDirection(direction);
        BaseResponse response;
        if (resp.getStatusCode() != 0) {
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
            notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_AUTHOR_COMMENTS, response));
            return;
        }
        try {
            CommentResp commentResp = AppFacade.instance().getJacksonMapper().readValue(resp.getData().toString(), CommentResp.class);
            String secretId = (String) resultData.get("secretId");
            appFacade.getAuthorCommentStorage().addComments(secretId, Comment.parseComments(commentResp.getComments()));
            secretCommentResultData.setIncreCount(commentResp.getComments().size());
            secretCommentResultData.setHasPrev(commentResp.hasPrev());
            secretCommentResultData.setHasNext(commentResp.hasNext());
            response = new BaseResponse(resp.getStatusCode(), resp.getErrMsg(), secretCommentResultData);
        } catch (Exception e) {
            logger.warn("handle author comments error", e);
            response = new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_load_failed));
        }
        notifyObserversWith(new ObserverResult(SecretObserver.Event.LOAD_AUTHOR_COMMENTS, response));
    }

    /**
     * Always sends "type", and sends "pm" only for a non-null page mark. Location is added only
     * for ALL, only after the location prompt has been shown, and only when the helper actually
     * returns a location.
     */
    private Map<String, Object> buildFeedParams(FeedType feedType, String pageMark) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", feedType);
        if (pageMark != null) {
            params.put("pm", pageMark);
        }

        if (feedType == FeedType.ALL) {
            // add device location if available
            BDLocation bdLocation = null;
            if (PrePermissionHelper.isLocationPromptShown()) {
                bdLocation = locationHelper.getLocation();
            }
            if (bdLocation != null) {
                params.put("lon", bdLocation.getLongitude());
                params.put("lat", bdLocation.getLatitude());
                params.put("coordtype", locationHelper.getCoordType());
            }
        }
        return params;
    }

    /**
     * Home types (ALL, FRIEND, MOVING) page by the stored page mark, which is sent only on
     * LOAD_MORE, so reloads start from the top. Circle types send circleId when present, the
     * outsider flag, and a time bound taken from the module. With minTime 100 and maxTime 200,
     * LOAD_MORE sends maxTime=100, REFRESH sends minTime=200, and RELOAD sends no bound. A module
     * with both times 0 sends no bound for any event.
     */
    private Map<String, Object> buildFeedQuery(String circleId, FeedType feedType, FeedEvent feedEvent) {
        FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, circleId);

        Map<String, Object> params;
        if (feedType == FeedType.ALL || feedType == FeedType.FRIEND || feedType == FeedType.MOVING) {
            params = buildFeedParams(feedType, feedEvent == FeedEvent.LOAD_MORE ? feedModule.getHomeExtra().getPageMark() : null);
        } else {
            params = new HashMap<>();
            if (circleId != null) {
                params.put("circleId", circleId);
            }

            params.put("outsider", feedType == FeedType.OUTSIDER);

            if (feedModule.getMaxTime() != 0 || feedModule.getMinTime() != 0) {
                if (feedEvent != FeedEvent.RELOAD) {
                    if (feedEvent == FeedEvent.LOAD_MORE && feedModule.getMinTime() != 0) {
                        params.put("maxTime", feedModule.getMinTime());
                    } else if (feedEvent != FeedEvent.LOAD_MORE && feedModule.getMaxTime() != 0) {
                        params.put("minTime", feedModule.getMaxTime());
                    }
                }
            }
        }

        return params;
    }



    /**
     * Toggles the like first; if the secret was disliked, clears the dislike so the two never stay
     * set together. For example, liking a disliked secret raises likedCount by 1 and lowers
     * dislikedCount by 1. The storage is updated before the request, so the UI shows the new state
     * at once.
     */
    public boolean likeSecret(Secret secret) {
        boolean liked = toggleSecretLike(secret);

        // like and dislike are mutually exclusive
        if (secret.isDislikedByCurUser()) {
            toggleSecretDislike(secret);
        }

        appFacade.getSecretStorage().updateSecret(secret);

        Map<String,Object> params = new HashMap<>();
        params.put("sid", secret.getId());

        {
            // The tag is fixed per secret. Dropping any pending retry and calling cancelTask with
            // that tag before dispatch means that, of several quick taps, only the latest state is
            // sent and retried.
            String uniqueId = "secret_like_" + secret.getId();
            pendingRetries.remove(uniqueId);
            networkClient.cancelTask(uniqueId);
            networkClient.dispatch(new ApiRequest(ApiRequest.HttpMethod.POST,
                    liked ? "secret/like" : "secret/unlike", uniqueId, params, null));
        }

        return liked;
    }

    /**
     * Mirrors likeSecret, but a single "secret/dislike" path is used both ways, with "cancel" true
     * when the toggle turned the dislike off.
     */
    public boolean dislikeSecret(Secret secret) {
        boolean disliked = toggleSecretDislike(secret);

        // like and dislike are mutually exclusive
        if (secret.isLikedByCurUser()) {
            toggleSecretLike(secret);
        }

        appFacade.getSecretStorage().updateSecret(secret);

        Map<String,Object> params = new HashMap<>();
        params.put("sid", secret.getId());
        params.put("cancel", !disliked);
        {
            String uniqueId = "secret_dislike_" + secret.getId();
            pendingRetries.remove(uniqueId);
            networkClient.cancelTask(uniqueId);
            networkClient.dispatch(new ApiRequest(ApiRequest.HttpMethod.POST,
                    "secret/dislike", uniqueId, params, null));
        }
        return disliked;
    }


    /**
     * Flips the flag and moves the count by one in the same direction, then returns the new flag:
     * a count of 5 not liked becomes 6 liked, and a count of 6 liked becomes 5.
     */
    private boolean toggleSecretLike(Secret secret) {
        boolean liked = !secret.isLikedByCurUser();
        secret.setLikedCount(secret.getLikedCount() + (liked ? 1 : -1));
        secret.setLikedByCurUser(liked);
        return liked;
    }

    /**
     * Same as toggleSecretLike for the dislike flag and dislikedCount.
     */
    private boolean toggleSecretDislike(Secret secret) {
        boolean disliked = !secret.isDislikedByCurUser();
        secret.setDislikedCount(secret.getDislikedCount() + (disliked ? 1 : -1));
        secret.setDislikedByCurUser(disliked);
        return disliked;
    }

    /**
     * Same flow as likeSecret for a comment. The new state is written to both the comment storage
     * and the author comment storage, so both cached lists show it.
     */
    public boolean likeComment(String secretId, Comment comment) {
        boolean liked = toggleCommentLike(comment);

        // like and dislike are mutually exclusive
        if (comment.isDislikedByCurUser()) {
            toggleCommentDislike(secretId, comment);
        }

        appFacade.getCommentStorage().updateCommentLikeState(secretId, comment);
        appFacade.getAuthorCommentStorage().updateCommentLikeState(secretId, comment);

        Map<String,Object> params = new HashMap<>();
        params.put("cid", comment.getId());

        {
            // Tagged by comment id, so the cancel-and-replace rule applies to each comment on its
            // own.
            String uniqueId = "comment_like_" + comment.getId();
            pendingRetries.remove(uniqueId);
            networkClient.cancelTask(uniqueId);
            networkClient.dispatch(new ApiRequest(ApiRequest.HttpMethod.POST,
                    liked ? "comment/like" : "comment/unlike", uniqueId, params, null));
        }
        return liked;
    }

    /**
     * Mirrors dislikeSecret for comments: a single "comment/dislike" path, with "cancel" true when
     * the dislike was turned off.
     */
    public boolean dislikeComment(String secretId, Comment comment) {
        boolean disliked = toggleCommentDislike(secretId, comment);

        // like and dislike are mutually exclusive
        if (comment.isLikedByCurUser()) {
            toggleCommentLike(comment);
        }

        appFacade.getCommentStorage().updateCommentLikeState(secretId, comment);
        appFacade.getAuthorCommentStorage().updateCommentLikeState(secretId, comment);

        Map<String,Object> params = new HashMap<>();
        params.put("cid", comment.getId());
        params.put("cancel", !disliked);
        {
            String uniqueId = "comment_dislike_" + comment.getId();
            pendingRetries.remove(uniqueId);
            networkClient.cancelTask(uniqueId);
            networkClient.dispatch(new ApiRequest(ApiRequest.HttpMethod.POST,
                    "comment/dislike", uniqueId, params, null));
        }
        return disliked;
    }


    /**
     * Flips the comment's like flag and adjusts likedCount by one to match, returning the new
     * flag.
     */
    private boolean toggleCommentLike(Comment comment) {
        boolean liked = !comment.isLikedByCurUser();
        comment.setLikedCount(comment.getLikedCount() + (liked ? 1 : -1));
        comment.setLikedByCurUser(liked);
        return liked;
    }

    /**
     * Flips the dislike flag and adjusts dislikedCount by one to match; only the comment is
     * changed.
     */
    private boolean toggleCommentDislike(String secretId, Comment comment) {
        boolean disliked = !comment.isDislikedByCurUser();
        comment.setDislikedCount(comment.getDislikedCount() + (disliked ? 1 : -1));
        comment.setDislikedByCurUser(disliked);
        return disliked;
    }

}
