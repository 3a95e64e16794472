/*
 * Keeps one app-wide configuration module and gets it from a private cache file, from the config
 * endpoint, or from built-in defaults. Callers use the singleton's loadConfig or getConfigModule.
 * These serve the static cachedConfig when it is valid and otherwise start the inner fetcher task.
 * A non-forced fetch tries the cache file first and goes to the network only when the file yields
 * no valid module, while forced fetches go straight to the network. A successful response replaces
 * cachedConfig, goes to the waiting listener and to data-change observers, and is written back to
 * the file in the background; on failure a waiting listener gets the defaults.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.AppConfigResp;
import com.belvinia.mifengapp.mifeng.services2.BasePresenter;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.Arrays;
import java.util.Collections;

/**
 * 应用配置管理类
 */
public class AppConfigManager extends BasePresenter {

    /**
     * Default share and profile link bases built from the default host; createDefaultConfig uses
     * them when no server config is available.
     */
    private static final String guidanceShareUrl = HostHelper.createDefaultUrl("share/guidance/");
    private static final String invitationShareUrl = HostHelper.createDefaultUrl("ext/friend/invitation");
    private static final String secretShareUrl = HostHelper.createDefaultUrl("share/secret/");
    private static final String surveyShareUrl = HostHelper.createDefaultUrl("share/survey/");
    private static final String friendAddShareUrl =
            HostHelper.createDefaultUrl("ext/friend/add/");
    private static final String groupChatShareUrl =
            HostHelper.createDefaultUrl("share/chat/group/");
    private static final String promotionShareUrl =
            HostHelper.createDefaultUrl("share/promotion/");

    private static final String circleShareUrl =
            HostHelper.createDefaultUrl("share/circle/");

    private static final String pollShareUrl =
            HostHelper.createDefaultUrl("share/poll/");

    private static final String userInfoUrl =
            HostHelper.createDefaultUrl("user/information/");

    /**
     * Fallback questions for the default module; a server response supplies its own list in the
     * same constructor position.
     */
    private static final String[] knockQuestions = new String[]{"可以为我唱一首歌吗？", "最遗憾的事情是什么？", "拍一个侧脸的照片给我？",
            "你房间的照片？", "你的梦想是什么？", "请拍一张你此刻的表情照片给我？",
            "你最喜欢哪首歌请唱给我听？", "你手机里最喜欢的照片是哪张？", "你的职业是什么？", "你最满意自己的哪个部位拍给我？"};

    /**
     * Static, so every caller sees the same current module; the fetcher's background read, the
     * response handling and notifyFailure all write it, and isConfigLoaded reads it.
     */
    private static AppConfigModule cachedConfig;
    private AppConfigFetcher fetcher;
    private Context appContext;

    private static AppConfigManager instance;

    private AppConfigManager(Context context) {
        this.appContext = context;
    }

    public static AppConfigManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived singleton does not hold on to an
            // Activity passed in by a caller.
            instance = new AppConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse resp) {

    }

    /**
     * Delivers at once when a valid config is cached; otherwise the listener waits for a
     * non-forced fetch, which may answer from the cache file, the network or, on failure, the
     * defaults.
     */
    public void loadConfig(ConfigListener listener) {
        if (isConfigLoaded()) {
            listener.onFinish(cachedConfig);
        } else {
            requestRemoteConfig(listener);
        }
    }

    public AppConfigModule getConfigModule() {
        AppConfigModule result;
        if (isConfigLoaded()) {
            result = cachedConfig;
        } else {
            // Starts a background load with no listener and returns freshly built defaults now;
            // the defaults are not stored, so each later call repeats the request until a valid
            // module is cached.
            requestRemoteConfig(null);
            result = createDefaultConfig();
        }
        return result;
    }

    public void refresh() {
        getFetcher().refreshNow();
    }

    public void fetchConfig(ConfigListener listener) {
        getFetcher().fetchWithListener(listener);
    }

    public void requestRemoteConfig(ConfigListener listener) {
        getFetcher().fetchRemote(listener);
    }

    /**
     * A null module and one whose isValid is false both count as not loaded, which sends callers
     * to the fetcher.
     */
    private boolean isConfigLoaded() {
        return cachedConfig != null && cachedConfig.isValid();
    }

    /**
     * Builds the fallback module from the static link bases, string resources and fixed values, in
     * the same argument order as the response mapping in onDataReceived.
     */
    private AppConfigModule createDefaultConfig() {
        return new AppConfigModule(guidanceShareUrl,
                invitationShareUrl,
                secretShareUrl,
                surveyShareUrl,
                friendAddShareUrl,
                groupChatShareUrl,
                promotionShareUrl,
                circleShareUrl,
                pollShareUrl,
                userInfoUrl,
                "share/bibi/user/",
                "share/bibi/",
                false,
                false,
                true,
                false,
                false,
                false,
                false,
                appContext.getString(R.string.message_title_share_add_friend),
                Arrays.asList(appContext.getResources().getStringArray(R.array.hot_search_keys)),
                appContext.getString(R.string.message_title_share_app),
                Arrays.asList(appContext.getResources().getStringArray(R.array.hot_search_keys_for_group_icon)),
                "",
                null,
                Arrays.asList(knockQuestions),
                -5,
                -5,
                90,
                "0",
                true,
                120,
                1
        );
    }

    /**
     * Created lazily and reused, so all requests go through one task instance and share its
     * forceRefresh flag and pendingListener.
     */
    private AppConfigFetcher getFetcher() {
        if (fetcher == null) {
            fetcher = new AppConfigFetcher(appContext);
        }
        return fetcher;
    }

    public static interface ConfigListener {
        void onFinish(AppConfigModule module);
    }

    /**
     * Background task that does the cache-file read or the HTTP request; its flag picks the path
     * in loadConfig and its listener field holds whoever waits for the result.
     */
    private class AppConfigFetcher extends HttpAsyncTask {

        private boolean forceRefresh;
        /**
         * Only one listener waits at a time; each delivery path clears it after the call so it is
         * notified once.
         */
        private ConfigListener pendingListener;
        private FileHelper fileHelper = AppFacade.instance().getFileHelper();

        @Override
        public Object call() {
            // Returns the network JSON, or null when the cache file already supplied a valid
            // module.
            return loadConfig();
        }

        protected AppConfigFetcher(Context context) {
            // new Handler() binds to the looper of the thread that first calls getFetcher, and
            // cached results are posted through it.
            super(context, new Handler(), true);
        }

        public JsonNode loadConfig() {
            JsonNode node;
            if (forceRefresh) {
                node = requestConfigJson();
            } else {
                try {
                    // An exception leaves cachedConfig unchanged and a null read clears it; either
                    // way the validity check below decides whether to go to the network.
                    cachedConfig = fileHelper.readPrivate("config", AppConfigModule.class);
                } catch (Exception e) {
                    logger.warn("config cache file is broken!");
                }
                if (!isConfigLoaded()) {
                    node = requestConfigJson();
                } else {
                    // A valid cached config is delivered on the handler without a network request
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppConfigManager.this.notifyDataChanged(cachedConfig);
                            if (pendingListener != null) {
                                pendingListener.onFinish(cachedConfig);
                                pendingListener = null;
                            }
                        }
                    });
                    node = null;
                }
            }
            return node;
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode headers) throws JsonParseException {
            // With null data nothing happens, so a waiting listener stays pending.
            if (data != null) {
                // Parses the body into AppConfigResp with the presenter's mapper, then copies its
                // fields into a module in constructor order.
                AppConfigResp resp = AppConfigManager.this.jacksonMapper.fromJson(data.toString(), AppConfigResp.class);
                final AppConfigModule module = new AppConfigModule(resp.getGuidanceSharePrefix(),
                        resp.getInvitationSharePrefix(),
                        resp.getSecretSharePrefix(),
                        resp.getSurveySharePrefix(),
                        resp.getFriendAddSharePrefix(),
                        resp.getGroupChatSharePrefix(),
                        resp.getPromotionSharePrefix(),
                        resp.getCircleSharePrefix(),
                        resp.getPollSharePrefix(),
                        resp.getUserSharePrefix(),
                        resp.getShareBibiUserPrefix(),
                        resp.getShareBibiPrefix(),
                        resp.isFreeSmsInvitationEnabled(),
                        resp.isAllContactsInvitationEnabled(),
                        resp.isMustShareInvitation(),
                        resp.isRedEnvelopeEnabled(),
                        resp.isVoiceChatMessageEnabled(),
                        resp.isGuideSettingOrganization(),
                        resp.isCanPublishInCircleWithoutOrganization(),
                        resp.getInvitationFriendTitle(),
                        resp.getImageSearchHotWords(),
                        resp.getInvitationShareTitle(),
                        resp.getChatGroupIconSearchHotWords(),
                        resp.getDefaultUserProfileAvatarUrl(),
                        resp.getFriendImpressionQuestions(),
                        resp.getDefaultKnockQuestions(),
                        resp.getMinCommentVisibleScore(),
                        resp.getMinSecretVisibleScore(),
                        resp.getCanUpdateDays(),
                        resp.getGroupChatEnabled(),
                        resp.isReportButtonOutDisplayEnabled(),
                        resp.getChatMessageRetractSeconds(),
                        resp.getEmoticonImageUploadSize()
                );
                cachedConfig = module;
                // The version header is optional, and headers itself may be null.
                JsonNode versionNode = headers != null
                        ? headers.get("X-App-Config-Version") : null;
                if (versionNode != null) {
                    prefHelper.savePublic(versionNode.textValue(), "app_config_version");
                }
                // Here the listener is called before data-change observers, the reverse of the
                // cached-file path above.
                if (pendingListener != null) {
                    pendingListener.onFinish(cachedConfig);
                    pendingListener = null;
                }
                AppConfigManager.this.notifyDataChanged(cachedConfig);
                // The file write runs on its own thread so callbacks are not delayed; a failed
                // write is only logged and the in-memory module stays in use.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            fileHelper.writePrivate("config", module);
                        } catch (Exception e) {
                            logger.warn("Failed to save app config module", e);
                        }
                    }
                }.start();
            }
        }

        /**
         * Interrupted, client-error, own-exception and network-error outcomes all end in
         * notifyFailure.
         */
        @Override
        protected void onInterrupted(Exception e) {
            super.onInterrupted(e);
            notifyFailure();
        }

        @Override
        protected void onClientError(int type, int statusCode, String desc) {
            super.onClientError(type, statusCode, desc);
            notifyFailure();
        }

        @Override
        protected void onOwnException(Exception e) {
            notifyFailure();
        }

        @Override
        protected void onNetworkError(Exception e) {
            notifyFailure();
        }

        /**
         * Defaults go into cachedConfig only when a listener is waiting; a failed fetch with no
         * listener leaves the cache as it was.
         */
        private void notifyFailure() {
            if (pendingListener != null) {
                cachedConfig = createDefaultConfig();
                pendingListener.onFinish(cachedConfig);
                pendingListener = null;
            }
        }

        /**
         * Forced network fetch with no listener, used by refresh; the call is ignored while the
         * task is busy.
         */
        public void refreshNow() {
            if (isIdle()) {
                pendingListener = null;
                forceRefresh = true;
                execute();
            }
        }

        /**
         * Same forced fetch but keeps the listener; if the task is busy the call is dropped and
         * this listener is never called.
         */
        public void fetchWithListener(ConfigListener listener) {
            if (isIdle()) {
                pendingListener = listener;
                forceRefresh = true;
                execute();
            }
        }

        /**
         * Unlike the forced fetches, this does not check isIdle. A non-null listener replaces any
         * waiting listener, and execute is called even while a fetch is running.
         */
        public void fetchRemote(ConfigListener listener) {
            if (listener != null) {
                pendingListener = listener;
            }
            // Non-forced, so loadConfig tries the cache file before the network.
            forceRefresh = false;
            execute();
        }

        /**
         * GET on the config endpoint with no query parameters.
         */
        private JsonNode requestConfigJson() {
            return httpHelper.get("config", Collections.<String, Object>emptyMap());
        }
    }
}
