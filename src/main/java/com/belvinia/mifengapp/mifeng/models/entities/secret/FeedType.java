/*
 * Enumerates every kind of feed list, from followed, friend and circle feeds to square, subject,
 * tag, personal-page and comment-ordering lists. getEvent maps a type to the tracking event
 * reported for it. Keep the declaration order and the deprecated constants in place, because any
 * value persisted by name or ordinal depends on them.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.utils.EventReporter.TrackingEvent;

public enum FeedType {
    ALL,
    MOVING,
    FRIEND,
    FRIEND_HOTEST,
    ORGANIZATION,
    ORGANIZATION_HOTEST,
    CROWD,
    CROWD_HOTEST,
    @Deprecated
    HOT,
    PREMIUM,
    NEARBY,
    SAME_CITY,
    @Deprecated
    TOPIC,
    // 以下是广场
    CIRCLE_SQUARE_ALL,
    CIRCLE_SQUARE_CO,
    CIRCLE_SQUARE_SL,
    @Deprecated
    CIRCLE_SQUARE_OT,
    SUBJECT,
    BLOCKED,
    // 以下是圈子
    CIRCLE,
    CIRCLE_HOTEST,
    @Deprecated
    TOPIC_LIST, // 过时了
    BIBI,
    TAG, // 标签的secret
    OUTSIDER,
    MY_SECRET,
    OTHER_SECRET,	// 他人主页
    MY_SECRET_BIBI,
    OTHER_SECRET_BIBI, // 他人主页
    MY_FOLLOW,
    SUBJECT_RECOMMEND,
    SUBJECT_EARLIEST,
    SUBJECT_NEWEST,
    BIBI_DETAIL_HOT,
    BIBI_DETAIL_TIME,
    BIBI_DETAIL_KINGS,
    BIBI_DETAIL_HIGH
    ;

    /**
     * Delegates to Enum.toString, so the result is the declared constant name, e.g.
     * "CIRCLE_HOTEST".
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Only eleven types map to a specific event, and FRIEND and FRIEND_HOTEST share FRIEND_LIST.
     * Every other type, including the square, subject, tag and comment variants, falls back to
     * OTHER.
     */
    public TrackingEvent getEvent() {
        TrackingEvent event = TrackingEvent.OTHER;
        if (ALL == this) {
            event = TrackingEvent.FOLLOW_LIST;
        } else if (MOVING == this) {
            event = TrackingEvent.MOVING_LIST;
        } else if (this == FRIEND) {
            event = TrackingEvent.FRIEND_LIST;
        } else if (this == FRIEND_HOTEST) {
            event = TrackingEvent.FRIEND_LIST;
        } else if (this == SUBJECT_RECOMMEND) {
            event = TrackingEvent.GUIDANCE_LIST;
        } else if (this == CIRCLE) {
            event = TrackingEvent.CIRCLE_LIST;
        } else if (this == CIRCLE_HOTEST) {
            event = TrackingEvent.CIRCLE_PREMIUM_LIST;
        } else if (this == OUTSIDER) {
            event = TrackingEvent.CIRCLE_OUTSIDE_LIST;
        } else if (this == NEARBY) {
            event = TrackingEvent.NEARBY_LIST;
        } else if (this == MY_SECRET) {
            event = TrackingEvent.MYSELF_SECRET_LIST;
        } else if (this == PREMIUM) {
            event = TrackingEvent.PREMIUM;
        }
        return event;
    }
}
