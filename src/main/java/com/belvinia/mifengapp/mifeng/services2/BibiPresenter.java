/*
 * Builds GET requests for bibi feeds, secret pages, votes, checks and user secrets or ranks, and
 * passes each caller's ResultCallback straight to the BasePresenter helpers. Feed-style loads go
 * through the no-dialog dispatch and carry a FeedEvent in the request extras. Actions tied to an
 * activity go through sendRequest and show a progress dialog. A static map shared across all
 * instances caches vote options by id for lookup elsewhere.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.bibi.Option;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.bibi.BibiSort;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.ApiRequest.HttpMethod;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor.ResultCallback;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BibiPresenter extends BasePresenter {

    /**
     * Filled only by cacheOptions and never cleared here, so entries persist for the life of the
     * process.
     */
    public static final HashMap<String, Option> optionsById = new HashMap<>();

    /**
     * A null bibi or an empty or null option list leaves the cache unchanged. An option whose id
     * is already cached replaces the earlier entry.
     */
    public static void cacheOptions(Bibi bibi) {
        if (bibi != null) {
            ArrayList<Option> options = bibi.getOptions();
            if (options != null && options.size() > 0) {
                for (Option option : options) {
                    optionsById.put(option.getId(), option);
                }
            }
        }
    }

    /**
     * Returns null for an id that cacheOptions has not stored.
     */
    public static Option getOption(String id) {
        return optionsById.get(id);
    }

    /**
     * Required by ResultCallback and does nothing; callers supply their own callbacks.
     */
    @Override
    public void onResult(ApiRequest request, JsonResponse response) {

    }

    /**
     * gid is sent under the name "bid" and left out when empty. feedEvent goes in the request
     * extras, not the query parameters.
     */
    public void loadBibis(String gid, FeedEvent feedEvent, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(gid)) {
            params.put("bid", gid);
        }

        Map<String, Object> extras = new HashMap<>();
        extras.put("feedEvent", feedEvent);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibis", "bibis", params, extras);
        this.onResult(request, callback);
    }

    public void checkSharedSecret(BaseMimiActivity activity, String bibiId, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bibiId", bibiId);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibi/share/secret", "check", params);
        this.sendRequest(activity, request, callback);
    }

    /**
     * 加载bibi secrets 分页查询
     *
     * @param type       最新的还放热门的
     * @param pageNum    当前页码
     */
    public void loadBibiSecrets(String bibiId, String type, int pageNum, FeedEvent feedEvent, String maxTime, String minTime, boolean isResume, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bibiId", bibiId);
        params.put("type", type);
        params.put("pageSize", 10);
        if (TextUtils.equals(type, BibiSort.BIBI_NEW.getType())) {
            if (!TextUtils.isEmpty(maxTime)) {
                params.put("maxTime", maxTime);
            }
        } else if (TextUtils.equals(type, BibiSort.BIBI_HOT.getType())) {
            if (!TextUtils.isEmpty(minTime)) {
                params.put("minTime", minTime);
            }
        }
        // pageMark is sent as a string, so pageNum 0 becomes "0".
        params.put("pageMark", pageNum + "");
        Map<String, Object> extras = new HashMap<>();
        extras.put("feedEvent", feedEvent);
        // isResume travels with feedEvent in the extras for the callback to read, not to the
        // server.
        extras.put("isResume", isResume);

        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibi/secrets", "bibiSecrets", params, extras);
        this.onResult(request, callback);
    }

    public void voteOption(BaseMimiActivity activity, String optionId, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("optionId", optionId);
        // A vote is sent as a GET with the option id, behind a progress dialog.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibi/vote", "bibiVote", params);
        this.sendRequest(activity, request, callback);
    }

    public void checkCreateSecret(BaseMimiActivity activity, String bibiId, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bibiId", bibiId);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibi/createSecret/check", "check", params);
        this.sendRequest(activity, request, callback);
    }


    /**
     * userId is left out when empty, but maxTime is included whenever it is non-null, even when
     * empty. This differs from the isEmpty checks in loadBibiSecrets.
     */
    public void loadUserSecrets(BaseMimiActivity activity, String userId, FeedEvent feedEvent, String maxTime, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("uid", userId);
        }
        if (maxTime != null) {
            params.put("maxTime", maxTime);
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("feedEvent", feedEvent);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibi/user/secrets", "userSecrets", params, extras);
        this.sendRequest(activity, request, callback);
    }


    public void loadUserRanks(BaseMimiActivity activity, String userId, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // uid is always put, even when userId is null or empty.
        params.put("uid", userId);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "bibi/ranks", "userRanks", params);
        this.sendRequest(activity, request, callback);
    }
}
