/*
 * Sends the app's circle, organization, crowd and user-profile requests and turns each JSON reply
 * into an observer result or a posted response event. Two paths exist. Commands registered in the
 * constructor are dispatched through the inherited networkClient and come back through onResult,
 * which routes by command string to a handler that parses the reply and calls notifyObserversWith.
 * Most other methods build a parameter map, wrap it in an ApiRequest with a tag string, and run it
 * with executeRequest or sendRequest using an anonymous callback that fills a response event on
 * success and posts it. Some callbacks also write into CircleStorage, the user settings or
 * preferences before posting, and the reload methods cancel pending requests by those tag strings.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CrowdEntry;
import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecentCircles;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.profile.DataRegion;
import com.belvinia.mifengapp.mifeng.models.entities.profile.Personlael;
import com.belvinia.mifengapp.mifeng.models.entities.profile.Professions;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventAddLables;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleRecent;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleSettingOrg;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleSuggestions;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCreateOrg;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventGetCircleCategory;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventHistoryOrganization;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCategoryCircles;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCircleCategories;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadFollowCircles;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadGlobalLocation;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadRecommendCircles;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventMainGuide;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventPersonLabel;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSearchCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSearchOrg;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSetProfession;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventTopCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.observers.CircleObserver;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.models.storages.CircleStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.ApiRequest.HttpMethod;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CategoriesResp;
import com.belvinia.mifengapp.mifeng.network.domain.CategoryCirclesResp;
import com.belvinia.mifengapp.mifeng.network.domain.CircleGetSettingResp;
import com.belvinia.mifengapp.mifeng.network.domain.CircleLeftTypeResp;
import com.belvinia.mifengapp.mifeng.network.domain.CircleSearchResp;
import com.belvinia.mifengapp.mifeng.network.domain.CircleSplitsResp;
import com.belvinia.mifengapp.mifeng.network.domain.FollowCirclesResp;
import com.belvinia.mifengapp.mifeng.network.domain.GetCrowdsResp;
import com.belvinia.mifengapp.mifeng.network.domain.MainGuideResp;
import com.belvinia.mifengapp.mifeng.network.domain.OrganizationSearchResp;
import com.belvinia.mifengapp.mifeng.network.domain.OrganizationSuggestionsResp;
import com.belvinia.mifengapp.mifeng.network.domain.RecommendCirclesResp;
import com.belvinia.mifengapp.mifeng.network.domain.UserProfileResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.MobileBackOrganization;
import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.MobileRecommendedCircle;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on inherited state (networkClient, jacksonMapper, appFacade, context, preferencesHelper)
 * and on the executeRequest, sendRequest, postEvent and cancelRequests helpers. None of these are
 * declared here, so every request method assumes the base class has set them up before the first
 * call.
 */
public class CircleApiClient extends BasePresenter {

    /**
     * Shared SLF4J logger for the parse-failure branches that log. Several callbacks print the
     * stack trace instead, so not every failure reaches this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChatSyncManager.class);

    /**
     * Registers this client as the handler for seven command strings, so replies to requests sent
     * with networkClient.dispatch come back into onResult. Only crowds, crowd/apply, circle/splits
     * and user/profile have a branch there. A reply for any other registered command passes every
     * test and nothing happens.
     */
    public CircleApiClient() {
        networkClient.registerHandler("crowd/apply", this);
        networkClient.registerHandler("crowds", this);
        networkClient.registerHandler("user/profile", this);
        networkClient.registerHandler("circle/splits", this);
        networkClient.registerHandler("named/user", this);
        networkClient.registerHandler("named/user/sync", this);
        networkClient.registerHandler("search/circle/recommendation", this);
    }

    /**
     * Routes a dispatched reply by request.getCmd(). The literal is always the receiver of equals,
     * so a request with a null command matches no branch instead of throwing.
     */
    @Override
    public void onResult(ApiRequest request, JsonResponse response) {

        if("crowds".equals(request.getCmd())){
            handleCrowds(request, response);
        }else if("crowd/apply".equals(request.getCmd())){
            // The crowd/apply reply is not parsed. Status, error message and the raw JSON data are
            // passed straight to observers, so they get the server status whether the apply
            // succeeded or not.
            notifyObserversWith(new ObserverResult(CircleObserver.Event.APPLY_CROWD
                    , new BaseResponse(response.getStatusCode(), response.getErrMsg(), response.getJsonData())));
        }else if("circle/splits".equals(request.getCmd())){
            handleCircleSplits(request, response);
        }else if("user/profile".equals(request.getCmd())){
            handleUserProfile(request, response);
        }
    }

    /**
     * Sends the circle id as crowdId to user/profile through the dispatch path, so the reply lands
     * in handleUserProfile and reaches observers as UPDATE_PROFILE. A null circle throws
     * NullPointerException at getId before anything is sent.
     */
    @Deprecated
    public void loadCircleProfile(Circle insection){
        Map<String, Object> params = new HashMap<>();
        params.put("crowdId", insection.getId());
        // In this five-argument form the third argument is null and so is the last. Other requests
        // put a tag string in the third slot, and that string matches what the reload methods pass
        // to cancelRequests.
        networkClient.dispatch(new ApiRequest(HttpMethod.POST, "user/profile", null, params, null));
    }

    /**
     * Sends exactly one UPDATE_PROFILE result on every path: the server's error status with null
     * data, the parsed UserProfile, or STATUS_PARSE_ERROR with null data.
     */
    private void handleUserProfile(ApiRequest request, JsonResponse response) {
        // On this dispatch path a status code of exactly 0 counts as success. The callback-based
        // methods below ask response.isSuccess() instead.
        if(response.getStatusCode() != 0){
            notifyObserversWith(new ObserverResult(CircleObserver.Event.UPDATE_PROFILE, new BaseResponse(response.getStatusCode(), response.getErrMsg(), null)));
            return;
        }

        // The catch takes any Exception, not only JsonParseException. A null JSON payload or a
        // missing profile still ends as a STATUS_PARSE_ERROR result rather than escaping to the
        // network layer.
        try {
            UserProfileResp userProfileResp = jacksonMapper.parse(response.getJsonData().toString(), UserProfileResp.class);
            notifyObserversWith(new ObserverResult(CircleObserver.Event.UPDATE_PROFILE,
                    new BaseResponse(response.getStatusCode(), response.getErrMsg(), UserProfile.parseUserProfile(userProfileResp.getProfile()))));
        } catch (Exception e) {
            logger.error("handle set my crowd error!", e);
            // The server's error message is kept on the parse-error result, so observers see the
            // parse-error status next to whatever text the server sent.
            notifyObserversWith(new ObserverResult(CircleObserver.Event.UPDATE_PROFILE, new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, response.getErrMsg(), null)));
        }
    }

    /**
     * Sends one GET_CROWD_SPLITS result: the error status with null data, or the parsed list of
     * circles.
     */
    private void handleCircleSplits(ApiRequest request, JsonResponse response) {
        if(response.getStatusCode() != 0){
            notifyObserversWith(new ObserverResult(CircleObserver.Event.GET_CROWD_SPLITS,
                    new BaseResponse(response.getStatusCode(), response.getErrMsg(), null)));
            return;
        }

        // Only JsonParseException is caught here. A runtime failure such as a null getCircles()
        // result propagates out of onResult and no GET_CROWD_SPLITS result is sent.
        try {
            CircleSplitsResp circleSplitsResp = jacksonMapper.parse(response.getJsonData().toString(), CircleSplitsResp.class);
            notifyObserversWith(new ObserverResult(CircleObserver.Event.GET_CROWD_SPLITS,
                    new BaseResponse(response.getStatusCode(), response.getErrMsg(), Circle.parseCircles(circleSplitsResp.getCircles()))));
        } catch (JsonParseException e) {
            // Observers are notified before the error is logged. They still get
            // STATUS_PARSE_ERROR, with null data.
            notifyObserversWith(new ObserverResult(CircleObserver.Event.GET_CROWD_SPLITS,
                    new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, response.getErrMsg(), null)));
            logger.error("handle get crowd splits error!", e);
        }
    }

    /**
     * Turns the crowds reply into one CrowdEntry per server entry, each holding the entry key and
     * its parsed crowd list, and sends them as GET_CROWD. It is public but is also reached through
     * onResult for the crowds command.
     */
    public void handleCrowds(ApiRequest request, JsonResponse response){
        if(response.getStatusCode() != 0){
            notifyObserversWith(new ObserverResult(CircleObserver.Event.GET_CROWD
                    , new BaseResponse(response.getStatusCode(), response.getErrMsg(), null)));
            return;
        }

        // Only JsonParseException is caught. A null crowds object or entries list throws past this
        // handler and no GET_CROWD result is sent.
        try {
            GetCrowdsResp getCrowdsResp = jacksonMapper.parse(response.getJsonData().toString(), GetCrowdsResp.class);
            // The list keeps the server's entry order. A reply with zero entries still succeeds
            // and sends an empty list, not null.
            List<CrowdEntry> lst = new ArrayList<>();
            for(GetCrowdsResp.GetCrowdsEntry e : getCrowdsResp.getCrowds().getEntries()){
                lst.add(new CrowdEntry(e.getKey(), Crowd.parseList(e.getValue())));
            }
            notifyObserversWith(new ObserverResult(CircleObserver.Event.GET_CROWD
                    , new BaseResponse(response.getStatusCode(), response.getErrMsg(), lst)));
        } catch (JsonParseException e) {
            notifyObserversWith(new ObserverResult(CircleObserver.Event.GET_CROWD,
                    new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, response.getErrMsg(), null)));
            logger.error("handle get crowd error!", e);
        }
    }

    /**
     * The note is sent under the key reason. The reply comes back through onResult as an
     * APPLY_CROWD result carrying the raw JSON.
     */
    public void applyCrowd(String name, String note) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("reason", note);
        networkClient.dispatch(new ApiRequest(HttpMethod.POST, "crowd/apply", null, params, null));
    }

    /**
     * The CircleType enum value goes into the map as an object. How it becomes a query value is
     * left to ApiRequest. The reply is handled by handleCircleSplits.
     */
    public void loadCircleSplits(Circle.CircleType circle){
        Map<String, Object> params = new HashMap<>();
        params.put("circle", circle);
        networkClient.dispatch(new ApiRequest(HttpMethod.GET, "circle/splits", null, params, null));
    }

    /**
     * Loads one page of organizations in a category and caches them. pm is sent to the server and,
     * after a successful reply, read back from the request parameters to decide how the page is
     * stored.
     */
    public void loadCategoryCircles(final String categoryId, final int pm){
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("pm", pm);
        // The tag loadCategoryCircles is what reloadCategoryCircles and reloadCategoryCircleList
        // cancel.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "circles", "loadCategoryCircles", params);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // The event is created from the reply status before parsing. A failed or
                // unparsable reply is still posted with that status, and storage is left
                // untouched.
                RespEventLoadCategoryCircles event = new RespEventLoadCategoryCircles(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()){
                    try {
                        CategoryCirclesResp categoryCirclesResp = jacksonMapper.parse(response.getJsonData().toString(), CategoryCirclesResp.class);
                        List<OrganizationV2> circles =  OrganizationV2.parseOrganizationV2s(categoryCirclesResp.getCircles());
                        CircleStorage circleStorage = appFacade.getCircleStorage();
                        // The cast holds because pm was put in as an int and autoboxed to Integer.
                        // It is the same value the caller passed.
                        Integer pm = (Integer) request.getParams().get("pm");
                        // The third argument is true only when pm is 0. A call with pm 0 passes
                        // true, and a call with pm 10 passes false. The organization count from
                        // the reply is stored next.
                        circleStorage.cacheCategoryCircles(categoryId, circles, pm == 0);
                        circleStorage.cacheCategoryOrgNumbers(categoryId, categoryCirclesResp.getTotalCount());
                        // hasMore is true only when the page holds exactly 10 circles. A page of
                        // 10 reports more, a page of 7 reports none. If the last real page has
                        // exactly 10 items, one further empty request follows.
                        event.setHasMore(categoryCirclesResp.getCircles().size() == 10); //是否有更多
                    } catch (JsonParseException e) {
                        logger.error("handle load category circles error!", e);
                    }
                }
                // Storage is updated before the event is posted, so a listener reacting to the
                // event can already read the new page and count from CircleStorage.
                postEvent(event);
            }
        });
    }

    /**
     * 加载圈子的分类信息
     */
    public void loadCircleCategories(final String circleId){
        // The posted event carries only status and message. Listeners must read the categories
        // from CircleStorage, where they were saved under circleId.
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circleId);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "circle/categories", "loadCircleCategories", params);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadCircleCategories event = new RespEventLoadCircleCategories(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        CategoriesResp categoriesResp = jacksonMapper.parse(response.getJsonData().toString(), CategoriesResp.class);
                        List<CircleCategory> circleCategories = CircleCategory.parseCircleCategories(categoriesResp.getCategories());
                        // Uses the AppFacade singleton rather than the inherited appFacade field
                        // to reach CircleStorage.
                        AppFacade.instance().getCircleStorage().saveCategories(circleId, circleCategories);
                    } catch (JsonParseException e) {
                        logger.error("handle circle categories error!", e);
                    }
                }
                postEvent(event);
            }
        });
    }

    /**
     * Sends only the fields that are non-null. With both arguments null the request still goes
     * out, with an empty parameter map.
     */
    public void syncNamedUser(BaseMimiActivity activity, String nickName, File avatarFile) {
        Map<String, Object> params = new HashMap<>();

        if(nickName != null) {
            params.put("nickname", nickName);
        }
        if(avatarFile != null) {
            // The avatar is put into the map as a File object. The multipart method lets the
            // network layer send it as file content.
            params.put("avatar", avatarFile);
        }

        HttpMethod method = HttpMethod.MULTIPART_POST;
        if(avatarFile == null) {
            method = HttpMethod.MULTIPART_POST;
        }
        // The reply goes through sendUserProfileRequest, so on success the returned profile
        // replaces and persists the stored one and a RespEventUserProfile is posted.
        sendUserProfileRequest(activity, new ApiRequest(method, "named/user/sync", null, params, null));
    }

    /**
     * A plain POST with the nickname always present, even when null. The reply follows the same
     * profile-update path as syncNamedUser.
     */
    public void createNamedUser(BaseMimiActivity activity, String nickName) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickName);
        sendUserProfileRequest(activity, new ApiRequest(HttpMethod.POST, "named/user", null, params, null));
    }

    /**
     * Searches organizations by keyword with an optional type filter. keyword and isFullSearch are
     * echoed into the event so listeners can match results to the query that produced them.
     */
    public void searchOrganizations(final String keyword, final boolean isFullSearch, int selectedTypeIdx){
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        // Index 1 sends type SCHOOL, index 2 sends COMPANY. Any other index, for example 0, sends
        // no type key at all, so the search is unfiltered.
        switch (selectedTypeIdx){
        case 1:
            params.put("type", "SCHOOL");
            break;
        case 2:
            params.put("type", "COMPANY");
            break;
        }

        // The tag searchOrg is shared with the category branch of searchCircles, so
        // reloadSearchOrganizations cancels both kinds of request.
        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "organization/search", "searchOrg", params);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventSearchOrg postResponse = new RespEventSearchOrg(response.getStatusCode(), response.getErrMsg());
                postResponse.setIsSearchAll(isFullSearch);
                postResponse.setKeyword(keyword);
                if(response.isSuccess()){
                    try {
                        OrganizationSearchResp searchResp = jacksonMapper.parse(response.getJsonData().toString(), OrganizationSearchResp.class);
                        // The organizations in the reply are parsed with Circle.parseCircles, so
                        // listeners receive Circle objects. On a parse error the list stays unset
                        // while the event still carries the success status.
                        postResponse.setOrganizations(Circle.parseCircles(searchResp.getOrganizations()));
                    } catch (JsonParseException e) {
                        logger.error("handle search org response error", e);
                    }
                }
                postEvent(postResponse);
            }
        });
    }

    /**
     * Fetches the settings for one circle, sent as cid. On success the event gets the server
     * message and the authenticateNeed flag. On failure only the status is set.
     */
    public void loadCircleSettings(final String id){
        Map<String, Object> params = new HashMap<>();
        params.put("cid",id);
        // Tagged userProfile, the tag many unrelated requests here share. None of the reload
        // methods cancel it.
        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "settings/circle", "userProfile", params);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventCircleSettingOrg postResponse = new RespEventCircleSettingOrg(response.getStatusCode(),response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        CircleGetSettingResp circleGetSettingResp = jacksonMapper.parse(response.getJsonData().toString(),CircleGetSettingResp.class);
                        postResponse.setMsg(circleGetSettingResp.getMsg());
                        postResponse.setAuthenticateNeed(circleGetSettingResp.isAuthenticateNeed());
                    } catch (JsonParseException e) {
                        logger.error("handle search circle response error", e);
                    }
                }
                postEvent(postResponse);
            }
        });
    }

    /**
     * Posts to user/profile through sendRequest with its own callback, unlike loadCircleProfile,
     * which uses the dispatch path. The reply is read as a UserProfileResp and stored as the
     * current profile.
     */
    public void loadUserProfile(BaseMimiActivity activity, String organizationId) {
        Map<String, Object> params = new HashMap<>();
        params.put("organizationId", organizationId);

        sendUserProfileRequest(activity, new ApiRequest(HttpMethod.POST, "user/profile", "userProfile", params));
    }

    public void loadSettings(BaseMimiActivity activity, String organizationId) {
        Map<String, Object> params = new HashMap<>();
        params.put("organizationId", organizationId);

        // Posts to the settings endpoint, but the reply is still parsed as a UserProfileResp by
        // the shared helper. The returned profile replaces and persists the stored one.
        sendUserProfileRequest(activity, new ApiRequest(HttpMethod.POST, "settings", "userProfile", params));
    }

    /**
     * Sends caller-built personal-info fields. The UserExtend passed in is what listeners receive
     * and, on success, what gets stored. It is not rebuilt from the reply.
     */
    public void changePersonalInfo(Map<String, Object> params, final UserExtend extend) {
        ApiRequest request = new ApiRequest(HttpMethod.POST,
                "change/personal/information", "userProfile", params);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // A non-empty server message is always shown, even on success. The generic success
                // text is shown only when the message is empty and the reply succeeded. An empty
                // message on a failed reply shows nothing.
                if(!TextUtils.isEmpty(response.getErrMsg())){
                    ToastHelper.showToast(context,response.getErrMsg(), Toast.LENGTH_SHORT);
                }else {
                    if (response.isSuccess()) {
                        ToastHelper.showToast(context, context.getResources().getString(R.string.setting_success), Toast.LENGTH_SHORT);
                    }
                }

                // The event is posted on every response, whether or not it succeeded. The extend is
                // written into the user settings only on success.
                RespEventFinishActivity postEvent = new RespEventFinishActivity(response.getStatusCode(), response.getErrMsg());
                postEvent.setUserExtend(extend);
                postEvent(postEvent);

                if (response.isSuccess()) {
                    // The extend is stored after the event has been posted.
                    appFacade.getUserService().getUserSettings().setUserExtend(extend);
                }
            }
        });
    }

    /**
     * Posts the given map to settings untagged. No event is posted and nothing is stored here; the
     * caller's callback gets the raw reply.
     */
    public void postSettings(Map<String, Object> params, HttpProcessor.ResultCallback callback) {
        ApiRequest request = new ApiRequest(HttpMethod.POST, "settings", null, params);
        executeRequest(request, callback);
    }

    /**
     * The reply body is not parsed. The posted RespEventAddLables carries the status, and addData
     * mirrors response.isSuccess().
     */
    public void deletePersonalInfo(Map<String, Object> params){
        ApiRequest request = new ApiRequest(HttpMethod.POST,
                "delete/personal/information", "userProfile", params);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {

                RespEventAddLables respEventAddLables = new RespEventAddLables(response.getStatusCode(), response.getErrMsg());

                if (response.isSuccess()) {
                    respEventAddLables.setAddData(true);
                }else {
                    respEventAddLables.setAddData(false);
                }
                postEvent(respEventAddLables);
            }
        });
    }

    /**
     * Sends an empty GET and, on success, puts the organization from the reply on the event as a
     * parsed Circle.
     */
    public void loadOrganizationHistory(){
        HashMap<String,Object> param = new HashMap<>();
        ApiRequest request = new ApiRequest(HttpMethod.GET,"user/organization/history","userProfile",param);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventHistoryOrganization historyOrganization = new RespEventHistoryOrganization(
                        response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        MobileBackOrganization mobileBackOrganization = jacksonMapper.parse(response.getJsonData().toString(), MobileBackOrganization.class);
                        Circle.parseCircle(mobileBackOrganization.getOrganization());
                        // A parse failure only prints the stack trace. The event is still posted
                        // with the server's success status and no organization.
                        historyOrganization.setOrganizationV2(Circle.parseCircle(mobileBackOrganization.getOrganization()));

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                }
                postEvent(historyOrganization);
            }
        });
    }

    /**
     * Looks up professions matching the keyword. Unlike the search methods, the keyword is not
     * echoed into the event, so listeners cannot match a reply to its query.
     */
    public void searchProfessions(final String keyword){
        Map<String, Object> params = new HashMap<>();
        params.put("keyword",keyword);
        ApiRequest request = new ApiRequest(HttpMethod.GET,"search/profession","userProfile",params);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventSetProfession professionEvent = new RespEventSetProfession(response.getStatusCode(),response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        Professions professions = jacksonMapper.parse(response.getJsonData().toString(), Professions.class);
                        // Only the professions list from the parsed Professions object is passed
                        // on. A parse error leaves it unset and prints the stack trace.
                        professionEvent.setProfessions(professions.getProfessions());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                postEvent(professionEvent);
            }
        });

    }

    /**
     * 无分类时搜索圈子，有分类时在该分类下搜索组织
     */
    public void searchCircles(String categoryId, final String keyword){
        Map<String, Object> params = new HashMap<>();
        // The keyword goes into the shared map before the branch, so both the circle search and
        // the organization search send it.
        params.put("keyword", keyword);
        // With no category the request is tagged searchCircle and answers with a
        // RespEventSearchCircle, which reloadSearchCircles can cancel.
        if(categoryId == null){
            ApiRequest request = new ApiRequest(HttpMethod.GET, "circle/search", "searchCircle", params);
            executeRequest(request, new HttpProcessor.ResultCallback() {
                @Override
                public void onResult(ApiRequest request, JsonResponse response) {
                    RespEventSearchCircle postResponse = new RespEventSearchCircle(response.getStatusCode(), response.getErrMsg());
                    postResponse.setKeyword(keyword);
                    if(response.isSuccess()){
                        try {
                            CircleSearchResp searchResp = jacksonMapper.parse(response.getJsonData().toString(), CircleSearchResp.class);
                            postResponse.setCircles(Circle.parseCircles(searchResp.getCircles()));
                        } catch (JsonParseException e) {
                            logger.error("handle search circle response error", e);
                        }
                    }
                    postEvent(postResponse);
                }
            });
        }else{
            // With a category the request reuses the organization/search endpoint, the searchOrg
            // tag and RespEventSearchOrg. setIsSearchAll is never called on this path, so the flag
            // keeps whatever default the event class has.
            params.put("categoryId", categoryId);
            ApiRequest request = new ApiRequest(HttpMethod.GET, "organization/search", "searchOrg", params);
            executeRequest(request, new HttpProcessor.ResultCallback() {
                @Override
                public void onResult(ApiRequest request, JsonResponse response) {
                    RespEventSearchOrg postResponse = new RespEventSearchOrg(response.getStatusCode(), response.getErrMsg());
                    postResponse.setKeyword(keyword);
                    if(response.isSuccess()){
                        try {
                            OrganizationSearchResp searchResp = jacksonMapper.parse(response.getJsonData().toString(), OrganizationSearchResp.class);
                            postResponse.setOrganizations(Circle.parseCircles(searchResp.getOrganizations()));
                        } catch (JsonParseException e) {
                            logger.error("handle search org response error", e);
                        }
                    }
                    postEvent(postResponse);
                }
            });
        }
    }

    /**
     * Fetches the personality labels with an empty GET. On success the interest and portrait label
     * lists from the parsed Personlael object are copied onto the event.
     */
    public void loadPersonalityLabels(){
        HashMap<String,Object> param = new HashMap<>();
        ApiRequest request = new ApiRequest(HttpMethod.GET, "personality/label", "userProfile", param);
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventPersonLabel labelEvent = new RespEventPersonLabel(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        Personlael personlael = jacksonMapper.parse(response.getJsonData().toString(), Personlael.class);
                        labelEvent.setInterestLabels(personlael.getInterestLabels());
                        labelEvent.setPortraitLabels(personlael.getPortraitLabels());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                postEvent(labelEvent);
            }
        });
    }

    /**
     * Common reply path for syncNamedUser, createNamedUser, loadUserProfile and loadSettings. It
     * uses sendRequest with the caller's activity instead of executeRequest and always ends by
     * posting one RespEventUserProfile.
     */
    private void sendUserProfileRequest(BaseMimiActivity activity, ApiRequest request) {
        sendRequest(activity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventUserProfile postResponse = new RespEventUserProfile(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()){
                    try {
                        // Any exception from parsing or storing is caught and logged. The event is
                        // then posted with the server's success status but no profile, so
                        // listeners must check for a null profile rather than relying on the
                        // status.
                        UserProfileResp resp = jacksonMapper.parse(response.getJsonData().toString(), UserProfileResp.class);
                        UserProfile userProfile = UserProfile.parseUserProfile(resp.getProfile());

                        UserService userService = appFacade.getUserService();
                        // The profile is set in the user settings and then persisted in that
                        // order, so the saved settings already contain the new profile. A failure
                        // in either step skips the rest of the block, including the success toast.
                        userService.getUserSettings().setProfile(userProfile);
                        userService.persistentUserSettings();

                        postResponse.setUserProfile(userProfile);
                        postResponse.setMessage(resp.getMessage());
                        postResponse.setTitle(resp.getTitle());
                        postResponse.setOrgFirstSet(resp.getOrgFirstSet());
                        // The success toast appears only after parsing, storing and filling the
                        // event have all worked. Any exception above skips it.
                        ToastHelper.showToast(context, R.string.toast_modify_success, Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        logger.error("handle set org response error", e);
                    }
                }else{
                    // A failed reply shows the server's error message as a long toast. The event
                    // is still posted below with that status and no profile.
                    ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_LONG);
                }
                postEvent(postResponse);
            }
        });
    }



    /**
     * 创建新的组织
     */
    public void createOrganization(BaseMimiActivity activity, String name) {
        // Sends the new organization's name to organization/apply. The reply body is never read,
        // and the posted RespEventCreateOrg carries only the status and message.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);

        ApiRequest request = new ApiRequest(HttpMethod.POST,
                "organization/apply", "createOrg", params);

        sendRequest(activity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventCreateOrg postResponse = new RespEventCreateOrg(response.getStatusCode(), response.getErrMsg());
                postEvent(postResponse);
            }
        });
    }

    /**
     * Asks for organization suggestions near an optional location. Each of lon, lat and coordType
     * is sent only when non-null, so a call without a fix sends none of them.
     */
    public void loadSuggestions(Double lon, Double lat, String coordType, boolean guessNeeded, int selectedTypeIdx){
        Map<String, Object> params = new HashMap<>();
        if(lon != null) params.put("lon", lon);
        if(lat != null) params.put("lat", lat);
        if(coordType != null) params.put("coordtype", coordType);

        // The type index overrides guessNeeded. With index 2 and guessNeeded true, the request
        // sends orgType COMPANY and guessNeeded false. With index 0 it sends orgType as an empty
        // string and guessNeeded unchanged. Unlike searchOrganizations, the orgType key is always
        // present.
        String orgType = "";
        switch (selectedTypeIdx){
        case 1:
            orgType = "SCHOOL";
            guessNeeded = false;
            break;
        case 2:
            orgType = "COMPANY";
            guessNeeded = false;
            break;
        }

        params.put("orgType", orgType);
        params.put("guessNeeded", guessNeeded);

        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "organization/suggestions", "getSuggestions", params);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventCircleSuggestions postResponse = new RespEventCircleSuggestions(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()){
                    try {
                        OrganizationSuggestionsResp orgSugResp = jacksonMapper.parse(response.getJsonData().toString(), OrganizationSuggestionsResp.class);
                        // On success the event gets the suggestion list, a single guessed
                        // organization, and the school and company counts. A parse error leaves
                        // all four unset while the status still reads success.
                        postResponse.setSuggestions(Circle.parseCircles(orgSugResp.getSuggestions()));
                        postResponse.setGuess(Circle.parseCircle(orgSugResp.getGuess()));
                        postResponse.setSchoolCount(orgSugResp.getSchoolCount());
                        postResponse.setCompanyCount(orgSugResp.getCompanyCount());
                    } catch (JsonParseException e) {
                        logger.error("handle get suggestions response error", e);
                    }
                }
                postEvent(postResponse);
            }
        });
    }

    /**
     * Pins a circle for the user. The event is posted on every reply, success or not, and carries
     * the circle passed in, so listeners must check the status before treating it as pinned.
     */
    public void addTopCircle(final Circle insection){
        Map<String, Object> params = new HashMap<>();
        params.put("cid", insection.getId());

        ApiRequest request = new ApiRequest(HttpMethod.POST,
                "user/circle/top/add", "userProfile", params);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventTopCircle postResponse = new RespEventTopCircle(response.getStatusCode(), response.getErrMsg());
                postResponse.setCircle(insection);
                // The top status values differ between addTopCircle, removeTopCircle and
                // updateTopCircle. Listeners tell the three operations apart by this value, since
                // all three post the same event type.
                postResponse.setTopStatus(105);
                postEvent(postResponse);
            }
        });
    }

    /**
     * Unpins a circle. It mirrors addTopCircle, with a different endpoint and top status value,
     * and posts on every reply.
     */
    public void removeTopCircle(final Circle insection) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", insection.getId());

        ApiRequest request = new ApiRequest(HttpMethod.POST,
                "user/circle/top/remove", "userProfile", params);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventTopCircle postResponse = new RespEventTopCircle(response.getStatusCode(), response.getErrMsg());
                postResponse.setCircle(insection);
                postResponse.setTopStatus(106);
                postEvent(postResponse);
            }
        });
    }

    /**
     * Sends caller-built parameters to the top-update endpoint. The event carries no circle, only
     * the status and its own top status value.
     */
    public void updateTopCircle(Map<String, Object> params) {

        ApiRequest request = new ApiRequest(HttpMethod.POST,
                "user/circle/top/update", "userProfile", params);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventTopCircle postResponse = new RespEventTopCircle(response.getStatusCode(), response.getErrMsg());
                postResponse.setTopStatus(107);
                postEvent(postResponse);
            }
        });
    }

    /**
     * Loads subscription recommendations grouped in lists. The tag loadFollowCircles is what
     * reloadFollowCircles cancels.
     */
    public void loadFollowCircles() {
        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "circle/subscription/recommendation", "loadFollowCircles", Collections.emptyMap());
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadFollowCircles event = new RespEventLoadFollowCircles(response.getStatusCode(), response.getErrMsg());
                if (response.isSuccess()) {
                    try {
                        FollowCirclesResp resp = jacksonMapper.parse(response.getJsonData().toString(), FollowCirclesResp.class);
                        event.setIndustryNames(resp.getIndustryNames());
                        // Each inner list from the reply is parsed separately, so the server's
                        // grouping and order are kept. Any exception, including a null circle
                        // list, is caught, and the event is then posted without industry names or
                        // circles being fully set.
                        List<List<Circle>> recommended = new ArrayList<>();
                        for (List<MobileCircle> mcircle : resp.getCircles()) {
                            recommended.add(Circle.parseCircles(mcircle));
                        }
                        event.setCircles(recommended);
                    } catch (Exception e) {
                        logger.error("handle follow circles error!", e);
                    }
                }
                postEvent(event);
            }
        });
    }

    /**
     * Loads the top level of the region list with an empty GET. It posts the same event type as
     * loadRegionLocation.
     */
    public void loadGlobalLocation(){
        HashMap<String,Object> param = new HashMap<>();
        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "global/location", "userProfile", param);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadGlobalLocation respEventLoadGlobalLocation = new RespEventLoadGlobalLocation(response.getStatusCode(),
                        response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        DataRegion dataRegionResp = jacksonMapper.parse(response.getJsonData().toString(), DataRegion.class);
                        respEventLoadGlobalLocation.setGlobalLocations(dataRegionResp.getDataRegion());
                        // The fixed location type 102 is set only after a successful parse.
                        // loadRegionLocation sets the caller's flag instead, and that value is how
                        // listeners tell the two replies apart.
                        respEventLoadGlobalLocation.setLocationType(102);

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                postEvent(respEventLoadGlobalLocation);
            }
        });
    }

    /**
     * Loads the regions under the given code, sent as id. flag is captured and copied into the
     * event's location type on success, so the caller chooses how listeners will recognise the
     * reply.
     */
    public void loadRegionLocation(final int flag, String code){
        Map<String, Object> param = new HashMap<>();
        param.put("id", code);
        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "region/location", "userProfile", param);

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadGlobalLocation event = new RespEventLoadGlobalLocation(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        DataRegion dataRegionResp = jacksonMapper.parse(response.getJsonData().toString(), DataRegion.class);
                        event.setGlobalLocations(dataRegionResp.getDataRegion());
                        event.setLocationType(flag);

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                postEvent(event);
            }
        });
    }

    /**
     * Fetches main-guide data. A successful parse also changes local state, which is why the tag
     * loadMainGuideData is cancellable through reloadMainGuide.
     */
    public void loadMainGuide(){
        ApiRequest request = new ApiRequest(HttpMethod.GET,
                "user/finishNovice", "loadMainGuideData", Collections.emptyMap());

        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventMainGuide event = new RespEventMainGuide(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()) {
                    try {
                        MainGuideResp mainGuideResp = jacksonMapper.parse(response.getJsonData().toString(), MainGuideResp.class);
                        event.setMsg(mainGuideResp.getMsg());
                        // The server message is saved through preferencesHelper.savePublic
                        // together with the string show_new_user_register. The common storage is
                        // also told to skip the follow-circle screen. Both writes happen only when
                        // parsing succeeds.
                        preferencesHelper.savePublic(mainGuideResp.getMsg(), "show_new_user_register");
                        appFacade.getCommonStorage().setSkipFollowCircleActivity(true);
                    } catch (JsonParseException e) {
                        logger.error("handle main guide error!", e);
                    }
                }
                postEvent(event);
            }
        });
    }

    /**
     * 获取推荐目录
     */
    public void loadRecommendationCategories() {
        // Empty GET tagged getRecommendationCategory, the tag both recommendation loaders below
        // also use. On success the categories from the parsed CircleLeftTypeResp are set on the
        // event.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "circle/recommendation/category", "getRecommendationCategory", Collections.emptyMap());
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventGetCircleCategory event = new RespEventGetCircleCategory(response.getStatusCode(), response.getErrMsg());

                if(response.isSuccess()){
                    try {
                        event.setCategorys(jacksonMapper.parse(response.getJsonData().toString(), CircleLeftTypeResp.class).getCategorys());
                    } catch (JsonParseException e) {
                        logger.error("handle recommendation category error!", e);
                    }
                }

                postEvent(event);
            }
        });
    }

    /**
     * Builds a recommendation request and hands the reply to the caller's callback instead of
     * posting an event. circleEvent and leftCircleType travel in the request's extra map so that
     * callback can read them back from the request.
     */
    public void loadRecommendationCircles(final FeedEvent circleEvent, String id, final String type, final LeftCircleType leftCircleType, String mark, HttpProcessor.ResultCallback callback) {
        final Map<String, Object> params = new HashMap<>();
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("circleEvent", circleEvent);
        extra.put("leftCircleType", leftCircleType);
        // TextUtils.isEmpty treats null and an empty string alike, so id and type are sent only
        // when they have content. mark is always put, even when null.
        if(!TextUtils.isEmpty(id))params.put("id", id);
        if(!TextUtils.isEmpty(type))params.put("type", type);
        LocationHelper locationHelper = AppFacade.instance().getLocationHelper();
        // The location callback writes lon, lat and coordtype into the same params map that is
        // handed to the request below. They are included only if the callback has delivered a
        // non-null location by the time the request reads the map. A lost location adds nothing.
        locationHelper.requestLastLocation(new LocationHelper.OnReceiveLocation() {
            @Override
            public void onReceiveLocation(BDLocation loc) {
                if(loc != null) {
                    params.put("lon", loc.getLongitude());
                    params.put("lat", loc.getLatitude());
                    params.put("coordtype", "WGS84LL");
                }
            }

            @Override
            public void onLostLocation() {

            }
        });
        params.put("max", 20);
        // max is fixed at 20 and csize at 6. size is 6 when leftCircleType is null or has
        // children, and 20 for a type without children. A null type therefore asks for 6.
        params.put("size", leftCircleType == null || leftCircleType.isHasChildren() ? 6 : 20);
        params.put("mark", mark);
        params.put("csize", 6);

        ApiRequest request = new ApiRequest(HttpMethod.GET, "circle/recommendation/v2", "getRecommendationCategory", params, extra);
        executeRequest(request, callback);
    }

    public void loadRecentCircles(){
        // Fetches recent circles untagged, so no reload method cancels it. The whole reply is
        // parsed into one RecentCircles object set on the event.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "secret/recents", null, Collections.emptyMap());
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventCircleRecent respEventCircleRecent = new RespEventCircleRecent(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()){
                    try {
                        respEventCircleRecent.setRecentCircles(jacksonMapper.parse(response.getJsonData().toString(), RecentCircles.class));
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                postEvent(respEventCircleRecent);
            }
        });
    }

    /**
     * Same endpoint and tag as loadRecommendationCircles, but with no location, max or csize, and
     * size fixed at 20. Only circleEvent goes into the extra map, and the caller's callback
     * receives the reply.
     */
    public void loadCircleRecommendationV2(final FeedEvent circleEvent, HttpProcessor.ResultCallback callback, String id, String type,final String mark) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("circleEvent", circleEvent);
        params.put("mark",mark);
        if(!TextUtils.isEmpty(id))params.put("id", id);
        if(!TextUtils.isEmpty(type))params.put("type", type);
        params.put("size", 20);
        ApiRequest request = new ApiRequest(HttpMethod.GET
                , "circle/recommendation/v2", "getRecommendationCategory", params, extra);
        executeRequest(request, callback);
    }

    /**
     * 获取未加入圈子推荐
     */
    public void loadRecommendCircles(RecommendType recommendType) {
        // RecommendType.JOINABLE selects the joinable endpoint. Any other value, null included,
        // selects the subscription v2 endpoint.
        String url = recommendType == RecommendType.JOINABLE ?
                "circle/joinable/recommendation" : "circle/subscription/recommendation/v2";
        ApiRequest request = new ApiRequest(HttpMethod.GET, url, "loadRecommendCircles", Collections.emptyMap());
        executeRequest(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadRecommendCircles postResponse = new RespEventLoadRecommendCircles(response.getStatusCode(), response.getErrMsg());
                if(response.isSuccess()){
                    try {
                        RecommendCirclesResp resp = jacksonMapper.parse(response.getJsonData().toString(), RecommendCirclesResp.class);
                        // The recommend type is set only after the reply parses, so a failed or
                        // unparsable reply posts an event without it. Each inner list is parsed
                        // separately to keep the server's grouping, and any exception leaves the
                        // lists unset.
                        postResponse.setRecommendType(recommendType);
                        postResponse.setIndustryNames(resp.getIndustryNames());
                        List<List<RecommendedCircle>> recommended = new ArrayList<>();
                        for(List<MobileRecommendedCircle> mcircle: resp.getCircles()) {
                            recommended.add(RecommendedCircle.parse(mcircle));
                        }
                        postResponse.setCircles(recommended);
                    } catch (Exception e) {
                        logger.error("handle recommend circles error!", e);
                    }
                }
                postEvent(postResponse);
            }
        });
    }

    /** 订阅圈子 */
    public void subscribeCircle(BaseMimiActivity activity, final String circleId) {
        // Subscribes to a circle through sendRequest with the caller's activity. The reply body is
        // not read, and the circle id is echoed into the event so listeners know which circle the
        // status belongs to.
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circleId);

        ApiRequest request = new ApiRequest(HttpMethod.POST, "circle/subscribe", "subscribeCircle", params);
        sendRequest(activity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventSubscribeCircle postResponse = new RespEventSubscribeCircle(response.getStatusCode(), response.getErrMsg());
                postResponse.setCircleId(circleId);
                postEvent(postResponse);
            }
        });
    }

    /** 退订圈子 */
    public void unsubscribeCircle(BaseMimiActivity activity, final String circleId) {
        // Unsubscribes through sendRequest with the caller's activity. The reply body is not read,
        // and circleId is echoed into the event next to the status.
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circleId);

        ApiRequest request = new ApiRequest(HttpMethod.POST, "circle/unsubscribe", "unSubscribeCircle", params);
        sendRequest(activity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventUnSubscribeCircle postResponse = new RespEventUnSubscribeCircle(response.getStatusCode(), response.getErrMsg());
                postResponse.setCircleId(circleId);
                postEvent(postResponse);
            }
        });
    }

    /**
     * Only cancels pending requests tagged loadFollowCircles and starts nothing new. A fresh load
     * needs a separate call to loadFollowCircles.
     */
    public void reloadFollowCircles() {
        cancelRequests("loadFollowCircles");
    }

    /**
     * Cancels pending requests tagged loadMainGuideData without sending a new one.
     */
    public void reloadMainGuide(){
        cancelRequests("loadMainGuideData");
    }

    /**
     * Cancels everything tagged searchOrg, which includes category searches started by
     * searchCircles.
     */
    public void reloadSearchOrganizations(){
        cancelRequests("searchOrg");
    }

    /**
     * Cancels only plain circle searches. Category searches from searchCircles use the searchOrg
     * tag and are not touched.
     */
    public void reloadSearchCircles(){
        cancelRequests("searchCircle");
    }

    /**
     * Cancels pending requests tagged loadCategoryCircles. reloadCategoryCircleList below cancels
     * the same tag, so the two have the same effect.
     */
    public void reloadCategoryCircles(){
        cancelRequests("loadCategoryCircles");
    }

    /**
     * Cancels pending requests tagged loadCategoryCircles, the same tag reloadCategoryCircles
     * cancels.
     */
    public void reloadCategoryCircleList(){
        cancelRequests("loadCategoryCircles");
    }
}
