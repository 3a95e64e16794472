/*
 * Receives push payload broadcasts, skips payloads already seen among the most recent ones, and
 * routes each new payload by its TYPE field to chat sync, background tasks, local broadcasts or a
 * system notification. onReceive checks the action. handleIntent does the duplicate check against
 * a static LRU cache keyed on the payload text and holds a partial wake lock around
 * handlePushPayload. handlePushPayload parses the JSON, records a report and dispatches.
 * Chat-style types go through handleChatMessagePush, and notification types build a target Intent
 * for showNotification. Any exception raised while handling a payload is logged and swallowed.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.GuidanceResp;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationCountHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.TrafficStats2;
import com.belvinia.mifengapp.mifeng.tasks.GroupSummonsTask;
import com.belvinia.mifengapp.mifeng.tasks.MqttSyncTask;
import com.belvinia.mifengapp.mifeng.ui.activities.DialogActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CommentDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(MessageReceiver.class);

    /**
     * Static, so one cache is shared by all instances. It holds up to 20 payload strings (the
     * default sizeOf counts each entry as 1), and each value counts how many duplicates followed
     * the first delivery.
     */
    private static LruCache<String, Integer> recentDataCache =
            new LruCache<String, Integer>(20);

    private PreferencesHelper preferencesHelper = AppFacade.instance().getPreferencesHelper();
    private NotificationCountHelper notificationCountHelper = AppFacade.instance().getNotificationCountHelper();
    private PushReportManager pushReportService = AppFacade.instance().getPushReportService();
    /**
     * Created lazily on the first acquireWakeLock call and then reused by this instance.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onDataReceived", "onReceive");
        // Only pushMsgReceivedAction is processed; any other action is logged and dropped.
        if (!AvatarUtils.BroadcastActions.pushMsgReceivedAction.equals(intent.getAction())) {
            logger.warn("Ignore unexpected intent action: " + intent.getAction());
        } else {
            handleIntent(context, intent);
        }
    }

    public void handleIntent(Context context, Intent intent) {

        String data;
        // The payload arrives as bytes under PushService.ACTION_MSG_MESSAGE. A missing extra ends
        // handling silently.
        byte[] byteArrData = intent.getByteArrayExtra(PushService.ACTION_MSG_MESSAGE);
        if (byteArrData == null) {
            return;
        }
        data = new String(byteArrData);

        // Duplicate check by exact payload text. Example: the same payload delivered twice finds
        // null the first time, stores 0 and is processed. The second time it finds 0, stores 1 and
        // is skipped.
        Integer dataCount = recentDataCache.get(data);

        if(dataCount == null) {

            // Marked as seen before processing, so a payload that throws during handling is still
            // skipped if it is redelivered while it remains in the cache.
            recentDataCache.put(data, new Integer(0));
            // Locks on this instance so that payloads handled by the same receiver run one at a
            // time and each wake lock acquire is paired with its release.
            synchronized (MessageReceiver.this) {
                acquireWakeLock(context);
                if(byteArrData != null) {
                    // Catching every Exception (JSONException, an unknown ChatType,
                    // NumberFormatException and so on) makes sure traffic is still recorded and
                    // the wake lock is released.
                    try {
                        this.handlePushPayload(context, data);
                    } catch (Exception e) {
                        logger.warn("Received unknown data string: " + data + ". Reason: " + e.getMessage());
                    }
                    // The raw byte length is recorded even when parsing failed.
                    TrafficStats2.getInstance().recordPush(byteArrData.length);
                }
                // If this is never reached, the 6000 ms timeout given at acquire still ends the
                // lock.
                releaseWakeLock();
            }
        } else {
            recentDataCache.put(data, dataCount + 1);
        }

    }

    /**
     * Acquires with a 6-second timeout. An acquire failure is logged rather than thrown, so
     * handling goes on without the lock.
     */
    private void acquireWakeLock(Context context) {
        logger.info("acquire wakelock");
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MessageReceiver.class.getName());
        }
        try {
            wakeLock.acquire(6000L);
        } catch(Exception e) {
            logger.error("acquire wakelock failed, " + e);
        }
    }

    private void releaseWakeLock() {
        logger.info("release wakelock");
        // The isHeld check skips release when the timed acquire has already expired or failed,
        // because releasing an unheld reference-counted lock throws.
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * TRACK_ID and TYPE are required (getString throws JSONException when either is absent).
     * REPORT_ID is optional, and optString yields "" when it is missing.
     */
    private void handlePushPayload(final Context context, String data) throws JSONException {
        final JSONObject pushObj = new JSONObject(data);
        final String trackId = pushObj.getString("TRACK_ID");
        final String reportId =  pushObj.optString("REPORT_ID");
        String typeName = pushObj.getString("TYPE");
        // Every parsed push is reported once as not shown before dispatch. Paths that display
        // something add a second report with shown set to true.
        pushReportService.addReport(trackId, reportId, false);
        // Read once and passed down, including into the asynchronous guidance callback, so it
        // reflects the state at the time the push was received.
        final boolean isActive = MainApplication.isActive();

        PushType type;
        try {
            // An unknown TYPE name becomes UNSUPPORTED, which reaches the final else branch and
            // shows a DialogActivity notification.
            type = PushType.valueOf(typeName);
        } catch (IllegalArgumentException ex) {
            logger.warn("Unsupported push type: " + typeName);
            type = PushType.UNSUPPORTED;
        }
        if (type == PushType.USER_PROFILE_UPDATED) {
            preferencesHelper.savePrivate(true, "update_profile");

        } else if (type == PushType.SMU) {
            final ChatSyncManager momentHandler = HandlerRegistry.getInstance()
                    .getChatSyncManager();
            momentHandler.postChatStatus(
                    pushObj.getString("CID"),
                    pushObj.getInt("CNT"));

        } else if (type == PushType.SM) {
            boolean detail = pushObj.getBoolean("DETAIL");
            new GroupSummonsTask(context, pushObj.getString("MID"), detail).execute();

        } else if (type == PushType.CHAT_MESSAGE_LIKE) {
            final ChatSyncManager momentHandler = HandlerRegistry.getInstance()
                    .getChatSyncManager();
            momentHandler.updateLikedCount(pushObj.getString("CID"),
                    pushObj.getString("MID"), pushObj.getLong("LIKE_COUNT"));

        } else if (type == PushType.RECONNECTION) {
            new MqttSyncTask(context).execute();
        } else if (type == PushType.OTHER_LOGIN) {
            // When isActive is false, the user is sent to login and shown a toast. Otherwise a
            // notification is posted that opens NavigationActivity with the authenticationInvalid
            // flag.
            if (!isActive) {
                AppUtils.goToLoginOnAuthInvalid();
                ToastHelper.showToast(MainApplication.getInstance(), R.string.toast_authentication_invalid, Toast.LENGTH_LONG);
            } else {
                pushReportService.addReport(trackId, reportId, true);

                Intent navIntent = new Intent(MainApplication.getInstance(), NavigationActivity.class);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                navIntent.putExtra("authenticationInvalid", true);

                // msgId is "" because this push carries no item id.
                navIntent.putExtra("trackId", new ClickedReport(trackId, reportId, type, ""));
                // The notification id is the low 32 bits of the current time, so each call
                // normally gets a new id instead of replacing an earlier notification.
                AppFacade.instance().getNotificationHelper().notifyCommon(context, navIntent, pushObj.getString("MESSAGE"), (int) System.currentTimeMillis());
            }
        } else if (type == PushType.CONVERSATION_MESSAGE || type == PushType.CONVERSATION_MESSAGE_READ
                   || type == PushType.NEW_FRIEND || type == PushType.NEARBY_KNOCK) {
            this.handleChatMessagePush(context, pushObj, type, trackId, reportId);

        } else if (type == PushType.INPUTTING) {
            final String chatId = pushObj.getString("CHAT_ID");
            final ChatSyncManager momentHandler = HandlerRegistry.getInstance()
                    .getChatSyncManager();
            // Unlike the other chat handlers, INPUTTING takes its chat id from CHAT_ID rather than
            // CID.
            momentHandler.notifyInputting(chatId);

        } else if (type == PushType.MESSAGE_SYS_RETRACTION) {
            final String chatId = pushObj.getString("CID");
            final String messageId = pushObj.getString("MID");
            final Set<String> itemIds = new HashSet<String>();
            itemIds.add(messageId);
            // The data-change notification is sent only when the storage reports that a message
            // was actually retracted.
            if (AppFacade.instance().getChatMessageStorage().retractedChatMessages(chatId, itemIds)) {
                AppFacade.instance().getChatMessageStorage().notifyDataChange(chatId);
            }

        } else if (type == PushType.MESSAGE_AUTHOR_RETRACTION) {
            String messageId = null;
            final String chatId = pushObj.getString("CID");
            messageId = pushObj.getString("MID");
            final String info = pushObj.getString("INFO");
            // The storage is updated with INFO first, and the push then also goes through the
            // normal chat path, which forwards MID as the message id for this type.
            AppFacade.instance().getChatMessageStorage().retractedChatMessageByEvent(chatId, messageId, info);
            handleChatMessagePush(context, pushObj, type, trackId, reportId);

        } else if (type == PushType.NEW_FRIEND_SECRET && !this.isPushSettingEnabled("secret_created_settings")) {
            // ignore notification below
        } else if ((type == PushType.COMMENT_NEW || type == PushType.COMMENT_REPLIED
                || type == PushType.COMMENT_LIKE) && !isPushSettingEnabled("secret_updated_settings")) {
        } else if(type == PushType.GROUP_CHAT_MEMBER_COUNT) {
            Intent intent = new Intent();
            intent.setAction(AvatarUtils.BroadcastActions.updateGroupChatMemberCountAction);
            intent.putExtra("chatId", pushObj.getString("CID"));
            // CNT is read as a string and parsed. A non-integer value throws
            // NumberFormatException, which handleIntent's catch logs.
            intent.putExtra("groupChatMemberCount", Integer.parseInt(pushObj.getString("CNT")));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // Each remaining type picks a target Intent and a notificationId. showNotification
            // uses the notificationId as the count-helper key and as the ClickedReport msgId.
            boolean shouldNotify = false;
            Intent intent = null;
            String notificationId = null;

            if (type == PushType.NEW_FRIEND_SECRET || type == PushType.NEW_ORGANIZATION_SECRET
                    || type == PushType.NEW_CROWD_SECRET || type == PushType.SECRET_LIKE
                    || type == PushType.RECOMMENDATION || type == PushType.COMMENT_NEW
                    || type == PushType.COMMENT_LIKE) {
                notificationId = pushObj.getString("SECRET_ID");
                intent = SecretActivity.createDefaultIntent(context, notificationId,
                        FeedType.ALL, type == PushType.COMMENT_NEW);
                // A timestamp action makes this Intent differ (under Intent.filterEquals) from
                // earlier ones that target the same screen.
                intent.setAction(String.valueOf(System.currentTimeMillis()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            } else if (type == PushType.COMMENT_REPLIED) {
                notificationId = pushObj.getString("SECRET_ID");
                intent = CommentDetailActivity.newIntent(context, notificationId,
                        pushObj.getString("COMMENT_ID"), FeedType.ALL);
                intent.setAction(String.valueOf(System.currentTimeMillis()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            } else if (type == PushType.SYS_NOTIFICATION) {
                notificationId = pushObj.getString("SYS_NOTIFICATION_ID");
                HandlerRegistry.getInstance().getChatSyncManager().loadChatList();
                intent = new Intent(context, SysNotificationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            } else if (type == PushType.SECRET_NEW_SMALL_CIRCLE) {
                intent = NavigationActivity.createIntent(context, 2);
                // Types without a per-item id use their enum ordinal as notificationId, so every
                // push of such a type shares one id string.
                notificationId = String.valueOf(PushType.SECRET_NEW_SMALL_CIRCLE.ordinal());
                shouldNotify = true;
            } else if (type == PushType.UNLOCK) {
                intent = NavigationActivity.createIntent(context, 1);
                notificationId = String.valueOf(PushType.UNLOCK.ordinal());
                shouldNotify = true;
            } else if (type == PushType.GROUP_CHAT_MEMBER_NEW) {
                final String chatId = pushObj.getString("CHAT_ID");
                notificationId = String.valueOf(PushType.GROUP_CHAT_MEMBER_NEW.ordinal());
                intent = GroupChatActivity.createIntent(context, chatId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            } else if (type == PushType.CIRCLE_STATUS_CHANGE) {
                notificationId = pushObj.getString("CIRCLE_ID");
                OrganizationV2 organizationV2 = AppFacade.instance().getUserService().getMyOrganizationV2();
                //如果圈子状态变化的圈子id与本地不同，修改profile，重新拉取用户信息
                if(organizationV2 == null || !org.apache.commons.lang.StringUtils.equals(notificationId, organizationV2.getId())) {
                    preferencesHelper.savePrivate(true, "update_profile");
                }
                intent = CircleFeedsActivity.createIntent(context,
                        FeedType.CIRCLE, AppFacade.instance().getUserService().getMyOrganizationV2());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            } else if(type == PushType.RECOMMENDATION_GUIDANCE) {
                //该方法是一个异步方法
                final String guidanceId = pushObj.getString("GUIDANCE_ID");
                notificationId = guidanceId;
                final PushType pushType = type;
                // intent stays null in this branch, so the shared showNotification call below is
                // skipped. The notification is shown from this callback only when the request
                // succeeds and the response parses to a non-null guidance. A parse failure is only
                // printed.
                HandlerRegistry.getInstance().getDiscoverFeedHandler().loadGuidance(context, guidanceId, new HttpProcessor.ResultCallback() {
                    @Override
                    public void onResult(ApiRequest req, JsonResponse resp) {
                        if(resp.isSuccess()){
                            try {

                                GuidanceResp guidanceResp = AppFacade.instance().getJacksonMapper()
                                        .fromJson(resp.getJsonData().toString(), GuidanceResp.class);
                                if(guidanceResp != null  && guidanceResp.getGuidance() != null){
                                    Guidance guidance = guidanceResp.getGuidance();
                                    Intent it = SubjectSecretListActivity.createIntent(context, guidance);
                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    showNotification(context, isActive, pushType, it, trackId, reportId, guidanceId, pushObj);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else if(type == PushType.RECOMMENDATION_BIBI) {
                final String bibiId = pushObj.getString("BIBI_ID");
                notificationId = String.valueOf(PushType.RECOMMENDATION_BIBI.ordinal());
                // The only difference between the two bibi branches is the king flag: false here
                // and true for BIBI_KING. BIBI_KING is also one of the types that showNotification
                // always displays.
                intent = BibiDetailActivity.startWithKingFlag(context, bibiId, false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            } else if(type == PushType.BIBI_KING) {
                final String bibiId = pushObj.getString("BIBI_ID");
                notificationId = String.valueOf(PushType.BIBI_KING.ordinal());
                intent = BibiDetailActivity.startWithKingFlag(context, bibiId, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            }else {
                // Reached by UNSUPPORTED and by any other enum value not matched above.
                notificationId = String.valueOf(PushType.UNSUPPORTED.ordinal());
                intent = new Intent(context, DialogActivity.class);
                intent.putExtra("type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                shouldNotify = true;
            }

            // The intent null check is what excludes the guidance branch, which notifies
            // asynchronously.
            if (shouldNotify && intent != null) {
                this.showNotification(context, isActive, type, intent, trackId, reportId, notificationId, pushObj);
            }
        }
    }

    /**
     * A notification is posted only when the app is active or the type is UNSUPPORTED or
     * BIBI_KING. In every other case only the unread count is refreshed.
     */
    private void showNotification(Context context, boolean isActive, PushType type, Intent intent,
            String trackId, String reportId, String notificationId, JSONObject pushObj) {
        if (isActive || type == PushType.UNSUPPORTED || type == PushType.BIBI_KING) {
            int notifyId = (int) System.currentTimeMillis();
            intent.putExtra("trackId", new ClickedReport(trackId, reportId, type, notificationId));
            intent.putExtra("notificationId", notifyId);
            intent.putExtra("pushTypeName", type.name());
            notificationCountHelper.checkAndUpdateNotification(type.name(), notificationId, notifyId);
            // The shown report is added before MESSAGE is read, so a missing MESSAGE still leaves
            // the push reported as shown although no notification is posted.
            pushReportService.addReport(trackId, reportId, true);

            try {
                AppFacade.instance().getNotificationHelper().notifyCommon(context, intent,
                                pushObj.getString("MESSAGE"), notifyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AppFacade.instance().getUnreadNotificationService().refreshUnreadCount();
        }
    }

    /**
     * Both the master switch "enable_push_notify_settings" and the given key must be true. Each
     * defaults to true when unset.
     */
    private boolean isPushSettingEnabled(String fieldName) {
        return preferencesHelper.getPrivate(boolean.class,
                "enable_push_notify_settings", true)
                && preferencesHelper.getPrivate(boolean.class,
                fieldName, true);
    }

    private void handleChatMessagePush(Context context, JSONObject pushObj, PushType type,
                                       String trackId, String reportId) throws JSONException {
        // hand the chat message over to the chat handler together with the report ids
        String chatId = null;
        // The chat id comes from the first key present among CID, CHAT_ID and CONVERSATION_ID, in
        // that order. With none of them present, the push is ignored.
        if (pushObj.has("CID")) {
            chatId = pushObj.getString("CID");
        } else if (pushObj.has("CHAT_ID")) {
            chatId = pushObj.getString("CHAT_ID");
        } else if (pushObj.has("CONVERSATION_ID")) {
            chatId = pushObj.getString("CONVERSATION_ID");
        } else {
            // no chat id present, nothing to process
            return;
        }

        boolean notify = true;
        // NOTIFY is optional and defaults to true.
        if(pushObj.has("NOTIFY")) {
            notify = pushObj.getBoolean("NOTIFY");
        }

        ChatType chatType = null;
        if (pushObj.has("CHAT_TYPE")){
            String strChatType = pushObj.getString("CHAT_TYPE");
            // valueOf throws IllegalArgumentException for an unknown name, and handleIntent's
            // catch handles it. chatType stays null when there is no CHAT_TYPE and the push is not
            // NEARBY_KNOCK.
            chatType = ChatType.valueOf(strChatType);
        } else if (type == PushType.NEARBY_KNOCK) {
            chatType = ChatType.NEARBY;
        }
        final ChatSyncManager momentHandler = HandlerRegistry.getInstance()
                .getChatSyncManager();
        // A read receipt only marks the chat as viewed. Every other type requires MESSAGE and goes
        // to onPushReceived.
        if (type == PushType.CONVERSATION_MESSAGE_READ) {
            momentHandler.onChatViewed(chatId);
        } else {
            String messageId = null;
            // A message id is forwarded only for author retractions, and only when MID is present.
            if (type == PushType.MESSAGE_AUTHOR_RETRACTION && pushObj.has("MID")) {
                messageId = pushObj.getString("MID");
            }
            momentHandler.onPushReceived(type, chatId, pushObj.getString("MESSAGE"),
                    chatType, notify, trackId, reportId, messageId);
        }
    }
}
