/*
 * Builds analytics events as JSON objects. Each event is itself a JSONObject: the private
 * constructor fills in device and user fields, and a static factory then adds the event fields.
 * Every factory returns null when no user id can be found, so callers must handle null. Remarks
 * are wrapped in a small JSON object and stored as its string. Feed events carry an idList array
 * of content ids followed by a fixed marker. createIdListEvent, which the feed factories call,
 * counts its calls in a static counter and builds nothing for the first two.
 */
package com.belvinia.mifengapp.mifeng.utils.analy;

import android.os.Build;
import android.text.TextUtils;

import com.belvinia.mifengapp.info.Device;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventBuilder extends JSONObject implements AnalysisEvent {

    protected AppFacade appFacade;
    /**
     * Once found, the id is reused on every later lookup in this class.
     */
    protected static String cachedUserId = null;

    /**
     * Only createIdListEvent changes this counter, and this class never resets it.
     */
    public static int consecutiveCount = 0;

    private static String getCurrentUserId() {
        if (cachedUserId == null) {
            // The profile is asked first, then the private preference user_id.
            cachedUserId = UserSettingsHelper.getInstance().getProfile().getUserId();
        }
        if (cachedUserId == null) {
            cachedUserId = AppFacade.instance().getPreferencesHelper().getPrivate(String.class, "user_id", null);
        }

        return cachedUserId;
    }

    private AnalyticsEventBuilder(String userId) {

        appFacade = AppFacade.instance();

        try {
            // These fields are shared by every event. For example, release 9 gives platform
            // ANDROID9, and eventTime is the build time in milliseconds as a string, not the
            // upload time.
            put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
            put("deviceNo", Device.getDeviceId());
            put("source", "APP");
            put("userId", userId);
            put("platform", "ANDROID" + Build.VERSION.RELEASE);
            put("statisticalVersion", "1.0.1");
            put("eventTime", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static AnalyticsEventBuilder createViewSecretEvent(String refId, String label, String remarks) {
        String userId = getCurrentUserId();
        if (userId == null) return null;
        AnalyticsEventBuilder builder = new AnalyticsEventBuilder(userId);

        try {
            // The type is fixed to VIEW_SECRET_DETAIL, while label, remarks and refId vary per
            // call.
            builder.put("eventType", EventReporter.TrackingEvent.VIEW_SECRET_DETAIL.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            builder.put("eventLabel", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(remarks)) {
            try {
                // label must be non-null whenever remarks are present. BIBI_BANNER wraps the value
                // as bannerId, and any other label wraps it as subject.
                if (label.equals(EventReporter.TrackingEvent.BIBI_BANNER.toString())) {
                    JSONObject bibi = new JSONObject().put("bannerId", remarks);
                    // This is stored as a string, so the uploaded event holds escaped JSON such as
                    // "{\"bannerId\":\"b1\"}" rather than a nested object.
                    builder.put("remarks", bibi.toString());
                } else {
                    JSONObject bibi = new JSONObject().put("subject", remarks);
                    builder.put("remarks", bibi.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(refId)) {
            try {
                builder.put("refId", refId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return builder;
    }

    public static AnalyticsEventBuilder createPullSecretEvent(String refId, String label, String pullId) {
        String userId = getCurrentUserId();
        if (userId == null) return null;

        AnalyticsEventBuilder builder = new AnalyticsEventBuilder(userId);
        try {
            builder.put("eventType", EventReporter.TrackingEvent.PULL_SECRET.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            builder.put("eventLabel", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(pullId)) {
            try {
                // The pull id goes under bibiId.
                JSONObject bibi = new JSONObject().put("bibiId", pullId);
                builder.put("remarks", bibi.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(refId)) {
            try {
                // a fixed ref id is sent whenever one is given
                builder.put("refId", "bk5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return builder;
    }

    /**
     * The event type's string becomes the eventLabel, because createIdListEvent sets eventType
     * itself.
     */
    public static AnalyticsEventBuilder createFeedEventWithType(EventReporter.TrackingEvent eventType, FeedEvent eventLabel, String refId, List<Feed> pageIdList, String remarks) {
        String eventTypeString = eventType.toString();
        JSONArray idList = buildFeedIdArray(eventLabel, pageIdList);

        return createIdListEvent(eventTypeString, refId, idList, remarks);
    }

    public static AnalyticsEventBuilder createMobileFeedEventWithType(EventReporter.TrackingEvent eventType,
                                                                      FeedEvent eventLabel, String refId,
                                                                      List<MobileFeed> pageIdList, String remarks) {
        String eventTypeString = eventType.toString();
        JSONArray idList = buildMobileFeedIdArray(eventLabel, pageIdList);

        return createIdListEvent(eventTypeString, refId, idList, remarks);
    }
    
    /**
     * Works like createFeedEventWithType, but the caller gives the label string directly;
     * labelEnum only picks the marker.
     */
    public static AnalyticsEventBuilder createFeedEvent(String eventLabel, FeedEvent labelEnum, String refId, List<Feed> pageIdList, String remarks) {
        JSONArray idList = buildFeedIdArray(labelEnum, pageIdList);
        
        return createIdListEvent(eventLabel, refId, idList, remarks);
    }
    
    public static AnalyticsEventBuilder createIdListEvent(String eventLabel, String refId, JSONArray pageIdList, String remarks) {
        // The call is counted before any other check. Calls 1 and 2 return null, and from call 3
        // on events are built; calls that return null for lack of a user still count.
        consecutiveCount++;
        if (consecutiveCount < 3) 
            return null;

        String userId = getCurrentUserId();
        if (userId == null) return null;
        AnalyticsEventBuilder builder = new AnalyticsEventBuilder(userId);
        try {
            // Every event built here has type PULL_SECRET, so only the label tells them apart.
            builder.put("eventType", EventReporter.TrackingEvent.PULL_SECRET.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            builder.put("eventLabel", eventLabel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(remarks)) {
            try {
                JSONObject bibi = new JSONObject().put("subject", remarks);
                builder.put("remarks", bibi.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(refId)) {
            try {
                builder.put("refId", refId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // A null array leaves out idList, because org.json's put removes a key whose value is
            // null.
            builder.put("idList", pageIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder;
    }

    private static JSONArray buildFeedIdArray(FeedEvent labelEnum, List<Feed> pageIdList) {
        JSONArray idList = new JSONArray();
        if (pageIdList != null) {
            for (Feed feed : pageIdList) {
                // Only feeds with a secret add an id, and null ids are skipped.
                if (feed.getSecret() != null && feed.getSecret() instanceof Secret) {
                    Secret sgt = feed.getSecret();
                    if (sgt != null) {
                        Object idObject = sgt.getId();
                        if (idObject != null)
                            idList.put(idObject);
                    }
                }
            }
            // A marker follows the ids whenever a list is given. Two feeds with ids 7 and 9 and
            // LOAD_MORE give [7, 9, "2pDu"]; any other label ends with "bk5". A null list gives an
            // empty array.
            if (labelEnum == FeedEvent.LOAD_MORE)
                idList.put("2pDu");
            else
                idList.put("bk5");
        }
        return idList;
    }

    private static JSONArray buildMobileFeedIdArray(FeedEvent labelEnum, List<MobileFeed> pageIdList) {
        JSONArray idList = new JSONArray();
        if (pageIdList != null) {
            for (MobileFeed mbf : pageIdList) {
                // Mobile feeds add their own string id, skipping null ones, and the same marker
                // rule follows.
                String id = mbf.getId();
                if (id != null)
                    idList.put(id);
            }

            if (labelEnum == FeedEvent.LOAD_MORE)
                idList.put("2pDu");
            else
                idList.put("bk5");
        }
        return idList;
    }

    @Override
    public JSONObject toJson() {
        // Returns this object itself, so fields put on a builder before the manager flushes still
        // reach the upload.
        return this;
    }

}
