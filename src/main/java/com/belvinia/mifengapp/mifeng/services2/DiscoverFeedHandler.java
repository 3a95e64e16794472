/*
 * Loads discover-screen feeds and keeps a short list of recently viewed circles. Each public load
 * method turns a FeedModule's type and paging state into a GET request on a command path chosen by
 * feed type. The request body is tagged with the feed event, type and type id so the reply can be
 * matched back to its module. Replies come into onResult, which routes each command to a handler.
 * The handler parses the JSON with the app's Jackson mapper, moves the module's time window,
 * stores the parsed feeds through the private applyFeeds and notifies observers with a
 * DiscoverResultData. Reloads first notify observers with a placeholder result whose status is -1.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.DumpCircle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.discover.DiscoverResultData;
import com.belvinia.mifengapp.mifeng.models.entities.discover.Topic;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CircleSecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.HotSecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.NearbySecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.SubjectSecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.TopicSecretsResp;
import com.belvinia.mifengapp.mifeng.network.domain.TopicsResp;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.belvinia.mifengapp.servermodels.MobileFeed;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverFeedHandler extends BasePresenter {
    private static final Logger LOG = LoggerFactory.getLogger(DiscoverFeedHandler.class);

    /**
     * Registers this handler for thirteen command paths. Only the paths checked in onResult are
     * processed here. The rest are sent with a caller-supplied callback instead of this handler.
     */
    DiscoverFeedHandler() {
        //订阅api请求的回调
        ApiClient.register("secret/topics", this);
        ApiClient.register("topic/secrets", this);
        ApiClient.register("hot/secrets", this);
        ApiClient.register("nearby/secrets", this);
        ApiClient.register("circle/secrets", this);
        ApiClient.register("subject/secrets", this);
        ApiClient.register("premium/secrets", this);
        ApiClient.register("premium/tab", this);
        ApiClient.register("premium/secret", this);
        ApiClient.register("cs/location/all", this);
        ApiClient.register("cs/location/current", this);
        ApiClient.register("cs/location/secrets", this);
        ApiClient.register("guidance", this);

    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        String cmd = request.getCmd();
        if ("secret/topics".equals(cmd)) { /*下发的话题列表*/
            handleTopics(request, response);
        } else if ("topic/secrets".equals(cmd)) { /*根据话题查询下发*/
            handleTopicSecrets(request, response);
        } else if ("hot/secrets".equals(cmd)) { /*热门信息流*/
            handleHotSecrets(request, response);
        } else if ("nearby/secrets".equals(cmd)) { /*附近消息流*/
            handleNearbySecrets(request, response);
        } else if ("circle/secrets".equals(cmd) || "premium/secrets".equals(cmd)) { /*圈子信息流*/
            handleCircleSecrets(request, response);
        } else if("subject/secrets".equals(cmd)) {
            handleSubjectSecrets(request,response);
        }else if("cs/location/secrets".equals(cmd)){ /*我圈的信息流*/
            handleNearbySecrets(request, response);
        }
    }


    /**
     * Keeps the context in the inherited field, which the handlers later use to build error text.
     * The request is sent straight through ApiClient with the caller's callback, so its reply is
     * not routed through the handlers below.
     */
    public void loadGuidance(Context context,String id,HttpProcessor.ResultCallback callback) {
        this.context = context;
        Map<String, Object> params = new HashMap<>();
        params.put("id",id);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "guidance", "guidance", params, null, callback);
        ApiClient.send(request);
    }


    /**
     * Unlike most senders here, this goes through the inherited sendRequest overload that takes an
     * activity and the callback. The query carries no parameters.
     */
    public void loadAllLocations(BaseMimiActivity context,final HttpProcessor.ResultCallback callback) {
        this.context = context;
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "cs/location/all", "cs/location/all", params, null, callback);
        sendRequest(context, request, callback);
    }


    /**
     * Shares its name with the private applyFeeds further down but only sends a request and stores
     * nothing. The premium id travels as the "type" query parameter. The body holds the feed event
     * and no feed type or type id.
     */
    public void applyFeeds(final FeedEvent feedEvent, final String premiumId, HttpProcessor.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", premiumId);
        Map<String, Object> body = new HashMap<>();
        body.put("feedEvent", feedEvent);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "premium/secret", "premium/secret",
                params, body, callback);
        ApiClient.send(request);
    }

    public void loadPremiumTab(HttpProcessor.ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> body = new HashMap<>();
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "premium/tab", "premium/tab", params, body, callback);
        ApiClient.send(request);
    }

    /**
     * Observers get the -1 placeholder before the request leaves, so the screen can show a loading
     * state. buildFeedParams is called without load-more paging, and the location adds lon/lat
     * plus pull=1. The location must be non-null because buildLocationParams reads it directly.
     */
    public void reloadWithLocation(FeedModule module, BDLocation location) {
        notifyObserversWith(new DiscoverResultData(-1, "", module, FeedEvent.RELOAD));

        Map<String, Object> params = buildFeedParams(module, false);
        params.putAll(buildLocationParams(location, FeedEvent.RELOAD));

        sendRequest(getFeedPath(module), params, buildEventParams(module, FeedEvent.RELOAD));
    }

    /**
     * Builds its parameters from scratch, so none of the module's time or page cursors are sent,
     * only the city id. The device position is added only if the location permission prompt has
     * been shown and a location is available. Otherwise the server gets the city id alone.
     */
    public void loadCityFeeds(FeedModule feedModule, City city, FeedEvent feedEvent) {
        notifyObserversWith(new DiscoverResultData(-1, "", feedModule, feedEvent));
        Map<String, Object> params = new HashMap<>();
        params.put("locationId", city.getId());

        BDLocation location = null;
        if (PrePermissionHelper.isLocationPromptShown()) {
            location = AppFacade.instance().getLocationHelper().getLocation();
        }
        if (location != null) {
            params.put("lon", location.getLongitude());
            params.put("lat", location.getLatitude());
            params.put("coordtype", AppFacade.instance().getLocationHelper().getCoordType());
        }

        sendRequest(getFeedPath(feedModule), params, buildEventParams(feedModule, feedEvent));
    }

    /**
     * With a null location the request still goes out, just without lon, lat or coordtype.
     */
    public void loadCurrentLocation(BDLocation location, HttpProcessor.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        if (location != null) {
            params.put("lon", location.getLongitude());
            params.put("lat", location.getLatitude());
            params.put("coordtype", AppFacade.instance().getLocationHelper().getCoordType());
        }
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "cs/location/current", "cs/location/current", params, body, callback);
        ApiClient.send(request);
    }

    /**
     * No placeholder notification is sent for paging. buildFeedParams is again called with false,
     * so the older-page cursor is not sent. Paging here is signalled only by pull=0 from
     * buildLocationParams.
     */
    public void loadMoreWithLocation(FeedModule module, BDLocation location) {
        Map<String, Object> params = buildFeedParams(module, false);
        params.putAll(buildLocationParams(location, FeedEvent.LOAD_MORE));

        sendRequest(getFeedPath(module), params, buildEventParams(module, FeedEvent.LOAD_MORE));
    }

    /**
     * The placeholder is sent before the path lookup. An unsupported feed type therefore throws
     * only after observers have already been told a reload started.
     */
    public void reloadFeed(FeedModule module) {
        notifyObserversWith(new DiscoverResultData(-1, "", module, FeedEvent.RELOAD));

        String path = getFeedPath(module);

        requestFeedReload(module, path);

    }

    /**
     * Refresh sends the same parameters as reload but tags the body REFRESH. In applyFeeds that
     * moves only maxTime and the timestamp.
     */
    public void refreshFeed(FeedModule module) {
        String path = getFeedPath(module);

        requestFeedRefresh(module, path);
    }

    /**
     * The only generic path that asks buildFeedParams for the older-page cursor.
     */
    public void loadMoreFeed(FeedModule module) {
        String path = getFeedPath(module);

        requestFeedLoadMore(module, path);
    }

    /**
     * The result's event is fixed rather than taken from the request: failures are labelled
     * RELOAD, and success or parse errors are labelled REFRESH. Topics go to the topic storage
     * instead of applyFeeds, and couldLoadMore is never set on this result.
     */
    private void handleTopics(ApiRequest request, JsonResponse response) {
        DiscoverResultData resultData;
        FeedModule module = getFeedModule(request);
        if (response.getStatusCode() != 0) {
            resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, FeedEvent.RELOAD);
        } else {
            try {
                TopicsResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData()
                        .toString(), TopicsResp.class);
                appFacade.getDiscoverTopicStorage().saveTopics(Topic.parseTopics(resp.getTopics()));
                resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, FeedEvent.REFRESH);
            } catch (JsonParseException ex) {
                LOG.warn("handle topics error", ex);
                resultData = new DiscoverResultData(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_operation_failed), module, FeedEvent.REFRESH);
            }
        }
        notifyObserversWith(resultData);
    }

    private void handleTopicSecrets(ApiRequest request, JsonResponse response) {
        DiscoverResultData resultData;

        FeedEvent e = getFeedEvent(request);
        FeedModule module = getFeedModule(request);
        if (response.getStatusCode() != 0) {
            resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, e);
        } else {
            try {
                TopicSecretsResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(),
                        TopicSecretsResp.class);
                resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, e);
                // Load-more stays enabled unless a LOAD_MORE reply came back empty. For example, a
                // LOAD_MORE with zero secrets gives false, while a RELOAD or REFRESH with zero
                // secrets still gives true.
                resultData.setCouldLoadMore(!AppUtils.isNullOrEmpty(resp.getSecrets()) || resultData.getFeedEvent
                        () != FeedEvent.LOAD_MORE);

                //将服务器返回的数据存入本地的storage
                applyFeeds(e, module, FeedParser.parseFeeds(module, resp.getSecrets()), resp.getMinTime(), resp
                        .getMaxTime());
            } catch (JsonParseException ex) {
                LOG.warn("handle topic secrets error", ex);
                resultData = new DiscoverResultData(JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed),
                        module, e);
            }
        }

        notifyObserversWith(resultData);
    }

    private void handleCircleSecrets(ApiRequest request, JsonResponse response) {
        DiscoverResultData resultData;
        FeedEvent event = getFeedEvent(request);
        FeedModule module = getFeedModule(request);
        if (response.getStatusCode() != 0) {
            resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
        } else {
            JsonNode jsonData = response.getJsonData();
            try {
                CircleSecretsResp resp = AppFacade.instance().getJacksonMapper().fromJson(jsonData.toString(), CircleSecretsResp.class);
                resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);

                // Same load-more rule as the other time-window handlers: only an empty LOAD_MORE
                // page turns it off.
                resultData.setCouldLoadMore(!AppUtils.isNullOrEmpty(resp.getSecrets()) || resultData.getFeedEvent() !=
                        FeedEvent.LOAD_MORE);
                //将服务器返回的数据存入本地的storage
                applyFeeds(event, module, FeedParser.parseFeeds(module, resp.getSecrets()), resp.getMinTime(), resp
                        .getMaxTime());
            } catch (JsonParseException e) {
                LOG.warn("handle circle secrets error", e);
                resultData = new DiscoverResultData(JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed),
                        module, event);
            }
        }
        notifyObserversWith(resultData);
    }

    private void handleHotSecrets(ApiRequest request, JsonResponse response) {
        DiscoverResultData resultData;
        FeedEvent event = getFeedEvent(request);
        FeedModule module = getFeedModule(request);
        if (response.getStatusCode() != 0) {
            resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
        } else {
            try {
                HotSecretsResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(),
                        HotSecretsResp.class);
                // Built before applyFeeds runs, so the module reference inside the result is the
                // same object applyFeeds then updates and saves.
                resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
                resultData.setCouldLoadMore(!AppUtils.isNullOrEmpty(resp.getSecrets()) || resultData
                        .getFeedEvent() != FeedEvent.LOAD_MORE);
                //将服务器返回的数据存入本地的storage
                applyFeeds(event, module, FeedParser.parseFeeds(module, resp.getSecrets()), resp
                        .getMinTime(), resp.getMaxTime());
            } catch (JsonParseException ex) {
                LOG.warn("handle hot secrets error", ex);
                resultData = new DiscoverResultData(JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed),
                        module, event);
            }
        }
        notifyObserversWith(resultData);
    }

    private void handleNearbySecrets(ApiRequest request, JsonResponse response) {
        final FeedEvent event = getFeedEvent(request);
        FeedModule module = getFeedModule(request);
        DiscoverResultData resultData;
        if (response.getStatusCode() != 0) {
            resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
        } else {
            try {
                NearbySecretsResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData()
                        .toString(), NearbySecretsResp.class);
                // Nearby paging follows the server's hasMore flag. The same-city feed, which
                // shares this handler, always reports that more can load.
                resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
                //附近遇见与我圈不同
                if (module.getFeedType() == FeedType.NEARBY) {
                    resultData.setCouldLoadMore(resp.isHasMore());
                } else {
                    resultData.setCouldLoadMore(true);
                }
                final List<MobileFeed> mobileFeeds = resp.getSecrets();
                //与我圈需要缓存本地并且使用列表缓存
                if (event == FeedEvent.RELOAD && module.getFeedType() == FeedType.SAME_CITY) {
                    List<Feed> cachedFeeds = module.getFeeds();
                    cachedFeeds.addAll(0, FeedParser.parseFeeds(module, mobileFeeds));
                    if (cachedFeeds.size() > 100) {
                        applyFeeds(event, module, new ArrayList<>(cachedFeeds.subList(0, 100)), null, null);
                    } else {
                        // Both branches pass null times, so this handler never moves the module's
                        // min or max time. Only the timestamp changes, and only on RELOAD or
                        // REFRESH.
                        applyFeeds(event, module, cachedFeeds, null, null);
                    }
                } else {//只缓存不可以使用列表缓存
                    applyFeeds(event, module, FeedParser.parseFeeds(module, mobileFeeds), null, null);
                }


                // Reported as NEARBY_LIST whether the reply belongs to the nearby feed or the
                // same-city feed. It goes out only on a successful parse.
                EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createMobileFeedEventWithType(EventReporter.TrackingEvent
                                .NEARBY_LIST,
                        resultData.getFeedEvent(), null, mobileFeeds, null));

            } catch (JsonParseException e) {
                LOG.warn("handle nearby secrets error", e);
                resultData = new DiscoverResultData(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_operation_failed),
                        module, event);
            }
        }

        notifyObserversWith(resultData);
    }

    /**
     * 首页推荐消息处理
     */
    private void handleSubjectSecrets(ApiRequest request, JsonResponse response) {
        DiscoverResultData resultData;
        FeedEvent event = getFeedEvent(request);
        FeedModule module = getFeedModule(request);
        if (response.getStatusCode() != 0) {
            resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
        } else {
            JsonNode jsonData = response.getJsonData();
            try {
                SubjectSecretsResp resp = AppFacade.instance().getJacksonMapper().fromJson(jsonData.toString(), SubjectSecretsResp.class);

                /**先将module count set*/
                module.setCount(resp.getCount());
                module.getHomeExtra().setGuidance(resp.getGuidance());

                resultData = new DiscoverResultData(response.getStatusCode(), response.getErrMsg(), module, event);
                resultData.setCouldLoadMore(!AppUtils.isNullOrEmpty(resp.getSecrets()) || resultData.getFeedEvent
                        () != FeedEvent.LOAD_MORE);
                //将服务器返回的数据存入本地的storage
                applyFeeds(event, module, FeedParser.parseFeeds(module, resp.getSecrets()), resp.getMinTime(), resp
                        .getMaxTime());

                // The analytics event uses the raw server feeds, not the parsed list, and adds the
                // module's type id as the subject.
                EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createMobileFeedEventWithType(EventReporter.TrackingEvent
                                .GUIDANCE_LIST,
                        resultData.getFeedEvent(), null, resp.getSecrets(),resultData.getFeedModule().getFeedTypeId()));

            } catch (JsonParseException e) {
                LOG.warn("handle subject secrets error", e);
                resultData = new DiscoverResultData(JsonResponse.STATUS_PARSE_ERROR,
                        context.getString(R.string.toast_operation_failed),
                        module, event);
            }
        }
        notifyObserversWith(resultData);
    }


    /**
     * LOAD_MORE and RELOAD move minTime, the older bound. REFRESH and RELOAD move maxTime and
     * stamp the current time, and a null time keeps the old value. For example, a RELOAD with min
     * 100 and max 200 sets both, while a LOAD_MORE with min 50 changes only minTime.
     */
    private void applyFeeds(FeedEvent feedEvent, FeedModule feedModule, List<Feed> feeds, Long minTime, Long
            maxTime) {
        if (feedEvent == FeedEvent.LOAD_MORE || feedEvent == FeedEvent.RELOAD) {
            feedModule.setMinTime(minTime != null ? minTime : feedModule.getMinTime());
        }
        if (feedEvent == FeedEvent.REFRESH || feedEvent == FeedEvent.RELOAD) {
            feedModule.setMaxTime(maxTime != null ? maxTime : feedModule.getMaxTime());
            feedModule.setTimestamp(System.currentTimeMillis());
        }

        // Feed storage is touched only when there are feeds. The module itself is saved on every
        // call, so time and count changes persist even for empty pages.
        if (!AppUtils.isNullOrEmpty(feeds)) {
            appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, feedEvent);
        }

        appFacade.getFeedModuleStorage().updateFeedModule(feedModule);
    }


    /**
     * Reload sends no cursor, so the server returns its newest page.
     */
    private void requestFeedReload(FeedModule module, String path) {
        Map<String, Object> params = buildFeedParams(module, false);

        sendRequest(path, params, buildEventParams(module, FeedEvent.RELOAD));
    }


    private void requestFeedRefresh(FeedModule module, String path) {
        Map<String, Object> params = buildFeedParams(module, false);

        sendRequest(path, params, buildEventParams(module, FeedEvent.REFRESH));
    }

    /**
     * Passing true lets buildFeedParams send the module's minTime as the older-page cursor.
     */
    private void requestFeedLoadMore(FeedModule module, String path) {
        Map<String, Object> params = buildFeedParams(module, true);

        sendRequest(path, params, buildEventParams(module, FeedEvent.LOAD_MORE));
    }

    /**
     * These paths must match the strings checked in onResult, or replies would be dropped there.
     * Any feed type not listed throws UnsupportedOperationException, including from the public
     * load methods.
     */
    private String getFeedPath(FeedModule module) {
        String cmd;
        FeedType feedType = module.getFeedType();
        switch (feedType) {
            case TOPIC:
                cmd = "topic/secrets";
                break;
            case TOPIC_LIST:
                cmd = "secret/topics";
                break;
            case NEARBY:
                cmd = "nearby/secrets";
                break;
            case CIRCLE:
            case CIRCLE_SQUARE_ALL:
            case CIRCLE_SQUARE_CO:
            case CIRCLE_SQUARE_OT:
            case CIRCLE_SQUARE_SL:
                cmd = "circle/secrets";
                break;
            case CIRCLE_HOTEST:
                cmd = "premium/secrets";
                break;
            case SAME_CITY:
                cmd = "cs/location/secrets";
                break;
            case HOT:
                cmd = "hot/secrets";
                break;
            case SUBJECT:  //首页推荐
            case SUBJECT_EARLIEST:
            case SUBJECT_RECOMMEND:
            case SUBJECT_NEWEST:
                cmd = "subject/secrets";
                break;
            default:
                throw new UnsupportedOperationException("Unsupported feed type : " + feedType);
        }
        return cmd;
    }

    /**
     * These three keys are read back by getFeedEvent and getFeedModule when the reply arrives.
     * Renaming one on either side breaks the match.
     */
    private Map<String, Object> buildEventParams(FeedModule module, FeedEvent feedEvent) {
        Map<String, Object> body = new HashMap<>();
        body.put("feedEvent", feedEvent);
        body.put("feedType", module.getFeedType());
        body.put("feedTypeId", module.getFeedTypeId());
        return body;
    }

    /**
     * Assumes the request body is the map built by buildEventParams, and casts it without
     * checking.
     */
    private FeedEvent getFeedEvent(ApiRequest request) {
        return (FeedEvent) ((Map<String, Object>) request.getBody()).get("feedEvent");
    }

    /**
     * Looks the module up again in storage by type and id, rather than keeping the instance that
     * sent the request. Handlers then update and save that stored copy.
     */
    private FeedModule getFeedModule(ApiRequest request) {
        Map<String, Object> body = (Map<String, Object>) request.getBody();
        FeedType feedType = (FeedType) body.get("feedType");
        String feedTypeId = (String) body.get("feedTypeId");
        return appFacade.getFeedModuleStorage().getFeedModule(feedType, feedTypeId);
    }

    /**
     * Outside the subject types, load-more sends the module's minTime as "maxTime", asking for
     * entries older than the oldest one held. It is skipped while minTime is 0, meaning nothing
     * has loaded yet. The subject types ignore reallyLoadMore and page by their own rules below.
     */
    private Map<String, Object> buildFeedParams(FeedModule module, boolean reallyLoadMore) {
        Map<String, Object> params = new HashMap<>();

        if (module.getFeedType() != FeedType.SUBJECT && module.getFeedType() != FeedType.SUBJECT_EARLIEST &&
                module.getFeedType() != FeedType.SUBJECT_RECOMMEND && module.getFeedType() != FeedType.SUBJECT_NEWEST) {
            if (reallyLoadMore && module.getMinTime() != 0L) {
                params.put("maxTime", module.getMinTime());
            }
        }

        // CIRCLE_SQUARE_ALL and the other unlisted types add no filter, so only the paging cursor,
        // if any, is sent.
        switch (module.getFeedType()) {
            case TOPIC:
                params.put("topicId", module.getFeedTypeId());
                break;
            case CIRCLE_HOTEST:
            case CIRCLE:
                params.put("circleId", module.getFeedTypeId());
                break;
            case CIRCLE_SQUARE_OT:
                params.put("circleType", "CROWD");
                break;
            case CIRCLE_SQUARE_CO:
                params.put("organizationType", OrganizationType.COMPANY.name());
                params.put("circleType", "ORGANIZATION");
                break;
            case CIRCLE_SQUARE_SL:
                params.put("organizationType", OrganizationType.SCHOOL.name());
                params.put("circleType", "ORGANIZATION");
                break;
            case SUBJECT:
            case SUBJECT_EARLIEST:
            case SUBJECT_RECOMMEND:
            case SUBJECT_NEWEST:
                // Subject feeds always ask for 10 items, and the page size is sent as a string.
                // The configured subject type chooses the cursor. RECOMMEND sends pageMark. NEWEST
                // sends minTime as maxTime only past page 1 and once minTime is set. EARLIEST adds
                // a minTime bound only past page 1.
                params.put("subject",module.getFeedTypeId());
                params.put("pageSize","10");
                String type = module.getSubjectType();
                if (!TextUtils.isEmpty(type)) {
                    params.put("type",type);
                }

                //对应配置的类型做相应的处理
                if ("RECOMMEND".equals(type)) {
                    params.put("pageMark",module.getPageMark());
                } else if ("NEWEST".equals(type)) {
                    if (module.getMinTime() != 0L && module.getPageMark() > 1) {
                        params.put("maxTime", module.getMinTime());
                    }
                } else if ("EARLIEST".equals(type)) {
                    if (module.getMaxTime() != 0L && module.getPageMark() > 1) {
                        params.put("minTime", module.getMinTime());
                    }
                }
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * Passes this handler as the callback, so the reply comes back through onResult and its
     * command string.
     */
    private void sendRequest(String cmd, Map<String, Object> params, Map<String, Object> body) {
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, cmd, cmd, params, body, this);
        ApiClient.send(request);
    }


    /***
     * 根据地图位置构造请求参数
     */
    private Map<String, Object> buildLocationParams(BDLocation location, FeedEvent resultEvent) {
        Map<String, Object> params = new HashMap<>();
        params.put("lon", location.getLongitude());
        params.put("lat", location.getLatitude());
        if (resultEvent == FeedEvent.LOAD_MORE) {
            params.put("pull", "0");
        } else {
            params.put("pull", "1");
        }
        return params;
    }


    /**
     * Most-recent-first list of circles with no repeated id and at most 10 entries. For example,
     * adding B to [A, B, C] gives [B, A, C]. The loop breaks right after its remove, so the
     * iteration never continues over the changed list.
     */
    class CircleHistory {
        List<Circle> circles;

        CircleHistory(List<Circle> circles) {
            this.circles = circles;
        }

        public void addCircle(Circle c) {
            if (c != null) {
                for (Circle item : circles) {
                    if (org.apache.commons.lang.StringUtils.equals(item.getId(), c.getId())) {
                        circles.remove(item);
                        break;
                    }
                }
                circles.add(0, c);
                // Keeps the 10 newest. Reassigning the field to subList makes the history a view
                // of the longer list.
                if (circles.size() > 10) {
                    circles = circles.subList(0, 10);
                }
            }
        }

        public List<Circle> getCircles() {
            return circles;
        }
    }

    /**
     * Created lazily by loadCircles on the first getCircles or addRecentCircle call.
     */
    private CircleHistory circleHistory;

    public List<Circle> getCircles() {
        if (circleHistory == null) {
            loadCircles();
        }
        return circleHistory.getCircles();
    }

    /**
     * Prefers the list stored under "recent_search_circles". When that is null or empty, it
     * converts the DumpCircle entries stored under "recentViewCircles".
     */
    private void loadCircles() {
        List<Circle> dumpCircles = getPrivate(new TypeReference<List<Circle>>(){}, "recent_search_circles",
                new ArrayList<Circle>());
        if(dumpCircles == null || dumpCircles.isEmpty()) {
             dumpCircles = DumpCircle.parseToCircles(getPrivate(new TypeReference<List<DumpCircle>>() {
            }, "recentViewCircles", new ArrayList<DumpCircle>()));
        }
        circleHistory = new CircleHistory(dumpCircles);
    }

    public void addRecentCircle(Circle c) {
        if (c != null) {
            if (circleHistory == null) {
                loadCircles();
            }
            circleHistory.addCircle(c);
            // Saved after every add, under the key that loadCircles reads first.
            savePrivate(circleHistory.getCircles(), "recent_search_circles");
        }
    }

    /**
     * Clears the in-memory list only. The stored copy is written only when addRecentCircle saves.
     */
    public void clearRecentCircles() {
        getCircles().clear();
    }

}
