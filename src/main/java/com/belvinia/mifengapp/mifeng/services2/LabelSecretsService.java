/*
 * Loads the secrets listed under one tag in a circle, and the circle's hot labels, and reports
 * both to observers. The public methods send GET requests through ApiClient, and onResult routes
 * each reply by its command name. Each secrets request carries a body map naming the circle, tag
 * and feed event. The reply handler reads that map back to find the tag's feed module, move its
 * paging cursors, store the parsed feeds and notify observers under LOAD_TAG_SECRETS.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.domain.TagSecretsResultData;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.observers.TagObserver;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.HotTagsResp;
import com.belvinia.mifengapp.mifeng.network.domain.TagSecretsResp;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelSecretsService extends BasePresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(LabelSecretsService.class);

    public LabelSecretsService() {
        // Registers this object with ApiClient under the same two command names that onResult
        // matches on.
        ApiClient.registerCallback("label/secrets", this);
        ApiClient.registerCallback("hot/labels", this);
    }

    /**
     * Builds the storage key for a tag's feed module. For example, circle "12" and tag "food" give
     * "12_food"; handleTagSecrets uses this key to find the module.
     */
    public static String makeTagKey(String circleId, String tag) {
        return circleId + "_" + tag;
    }

    /**
     * Sends no cursor, so the reply resets both cursors and the timestamp of the tag's module.
     */
    public void reloadSecrets(String circleId, String tag) {
        // prepare
        postErrorResult(circleId, tag, FeedEvent.RELOAD);

        // build request
        ApiClient.execute(new ApiRequest(ApiRequest.HttpMethod.GET,
                "label/secrets", "label/secrets",
                buildSecretsParams(circleId, tag, null, null),
                buildTagParams(circleId, tag, FeedEvent.RELOAD)));
    }

    /**
     * Sends only minId as a cursor, yet the reply updates only the module's maxId.
     */
    public void refreshSecrets(String circleId, String tag, String minId) {
        // prepare
        postErrorResult(circleId, tag, FeedEvent.REFRESH);

        // build request
        ApiClient.execute(new ApiRequest(ApiRequest.HttpMethod.GET,
                "label/secrets", "label/secrets",
                buildSecretsParams(circleId, tag, minId, null),
                buildTagParams(circleId, tag, FeedEvent.REFRESH)));
    }

    /**
     * Sends only maxId, and unlike reload and refresh it posts no -1 result first. The reply
     * updates only the module's minId.
     */
    public void loadMoreSecrets(String circleId, String tag, String maxId) {
        // build request
        ApiClient.execute(new ApiRequest(ApiRequest.HttpMethod.GET,
                "label/secrets", "label/secrets",
                buildSecretsParams(circleId, tag, null, maxId),
                buildTagParams(circleId, tag, FeedEvent.LOAD_MORE)));
    }

    /**
     * This request has no body map, and handleHotTags never reads one.
     */
    public void loadHotLabels(String circleId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("circleId", circleId);
        ApiClient.execute(new ApiRequest(ApiRequest.HttpMethod.GET,
                "hot/labels", "hot/labels",
                params, null));
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        // Dispatches on the command name the request was built with; replies for any other command
        // are ignored.
        if ("label/secrets".equals(request.getCmd())) {
            handleTagSecrets(request, response);
        }
        else if ("hot/labels".equals(request.getCmd())) {
            handleHotTags(request, response);
        }
    }

    private void handleTagSecrets(ApiRequest request, JsonResponse response) {
        // The body is the map from buildTagParams, so circleId, tag and feedEvent are read back
        // under the keys used there.
        @SuppressWarnings("unchecked")
        Map<?, ?> map = (Map<?, ?>) request.getBody();
        String circleId = (String) map.get("circleId");
        String tag = (String) map.get("tag");
        FeedEvent feedEvent = (FeedEvent) map.get("feedEvent");
        TagSecretsResultData data = new TagSecretsResultData();
        data.setCircleId(circleId);
        data.setTag(tag);
        data.setFeedEvent(feedEvent);

        // A non-zero server status goes to observers with its message, and nothing in storage
        // changes.
        if (response.getStatusCode() != 0) {
            notifyObserversWith(new ObserverResult(TagObserver.LOAD_TAG_SECRETS,
                    new BaseResponse(response.getStatusCode(), response.getErrMsg(), data)));
        }
        else {
            BaseResponse baseResponse = null;
            try {
                TagSecretsResp resp = jacksonMapper.readValue(response.getJsonData().toString(), TagSecretsResp.class);
                // The module is looked up by the circleId_tag key, so each tag in each circle
                // keeps its own cursors.
                FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.TAG, makeTagKey(circleId, tag));
                FeedModule.TagExtra tagExtra = feedModule.getTagExtra();
                // RELOAD replaces both cursors and stamps the module with the current time.
                // REFRESH moves only maxId and LOAD_MORE moves only minId, so the other end of the
                // loaded range stays where it was.
                switch (feedEvent) {
                    case RELOAD:
                        tagExtra.setCircleId(circleId);
                        tagExtra.setTag(tag);
                        tagExtra.setMinId(resp.getMinId());
                        tagExtra.setMaxId(resp.getMaxId());
                        feedModule.setTimestamp(System.currentTimeMillis());
                        break;

                    case REFRESH:
                        tagExtra.setMaxId(resp.getMaxId());
                        break;

                    case LOAD_MORE:
                        tagExtra.setMinId(resp.getMinId());
                        break;
                }
                // The feeds are written with the event passed to feed storage, and the updated
                // module with its new cursors is saved after them.
                List<Feed> feeds = FeedParser.parseFeeds(feedModule, resp.getSecrets());
                appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, feedEvent);
                appFacade.getFeedModuleStorage().updateFeedModule(feedModule);

                // REFRESH leaves enableLoadMore unset. After RELOAD or LOAD_MORE it is true only
                // when the page held at least one feed, so an empty page stops further paging.
                if (feedEvent != FeedEvent.REFRESH) {
                    data.setEnableLoadMore(!AppUtils.isNullOrEmpty(feeds));
                }
                baseResponse = new BaseResponse(0, null, data);
            }
            catch (Exception e) {
                LOGGER.warn("handle load tag secrets error", e);
                baseResponse = new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_load_failed), data);
            }
            notifyObserversWith(new ObserverResult(TagObserver.LOAD_TAG_SECRETS, baseResponse));
        }
    }

    /**
     * Posts status -1 with no message for this circle, tag and event; reloadSecrets and
     * refreshSecrets call it before sending their request.
     */
    private void postErrorResult(String circleId, String tag, FeedEvent feedEvent) {
        TagSecretsResultData data = new TagSecretsResultData();
        data.setCircleId(circleId);
        data.setTag(tag);
        data.setFeedEvent(feedEvent);

        notifyObserversWith(new ObserverResult(TagObserver.LOAD_TAG_SECRETS,
                new BaseResponse(-1, null, data)));
    }

    /**
     * The map is passed as the request parameters; note that the tag travels under the key "label"
     * here.
     */
    private Map<String, Object> buildSecretsParams(String circleId, String label, String minId, String maxId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("circleId", circleId);
        params.put("label", label);
        // The cursors are added only when StringUtils.isNotBlank accepts them. circleId and label
        // are always put, even when null.
        if (org.apache.commons.lang.StringUtils.isNotBlank(minId)) {
            params.put("minId", minId);
        }
        if (org.apache.commons.lang.StringUtils.isNotBlank(maxId)) {
            params.put("maxId", maxId);
        }
        return params;
    }

    /**
     * Becomes the request body that handleTagSecrets reads back, so these keys must match the ones
     * read there.
     */
    private Map<String, Object> buildTagParams(String circleId, String tag, FeedEvent feedEvent) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("circleId", circleId);
        params.put("tag", tag);
        params.put("feedEvent", feedEvent);
        return params;
    }

    private void handleHotTags(ApiRequest request, JsonResponse response) {
        // Only status 0 replies are handled. An error status notifies no observer, and a parse
        // failure is only logged.
        if (response.getStatusCode() == 0) {
            try {
                HotTagsResp resp = jacksonMapper.readValue(response.getJsonData().toString(), HotTagsResp.class);
                notifyObserversWith(new ObserverResult(TagObserver.LOAD_HOT_TAGS,
                        new BaseResponse(0, null, resp.getLabels())));
            } catch (JsonParseException e) {
                LOGGER.warn("handle load hot tags error", e);
            }
        }
    }
}
