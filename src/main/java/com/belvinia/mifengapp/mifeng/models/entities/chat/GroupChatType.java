/*
 * Describes one group chat list category: its id, display name and two Android string resource ids
 * for the empty-list button and notice, plus an optional City, Circle and circle type. Three
 * shared preset instances cover the friend, organization and same-city categories, and
 * constructors build further ones. equals is not overridden, so two instances are equal only when
 * they are the same object, which includes instances read back by deserialization.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;

import java.io.Serializable;

public class GroupChatType implements Serializable {
    private static final long serialVersionUID = 8678456009611462699L;
    /**
     * These presets are static but not final, and GroupChatType has setters, so reassigning a
     * preset or calling setDisplayName or setCity on one affects every user of it.
     */
    public static GroupChatType FRIEND = new GroupChatType(FeedType.FRIEND.name(), "朋友圈", R.string.btn_group_chat_empty_create_group_chat, R.string.notice_group_chat_empty_hint_create_group_chat);
    /**
     * Only this preset uses the set-organization button and notice resources; the other two
     * presets use the create-group-chat resources.
     */
    public static GroupChatType ORGANIZATION = new GroupChatType(FeedType.ORGANIZATION.name(), "公司/学校", R.string.btn_group_chat_empty_hint_set_org, R.string.notice_group_chat_empty_hint_set_org);
    public static GroupChatType SAME_CITY = new GroupChatType(FeedType.SAME_CITY.name(), "同城", R.string.btn_group_chat_empty_create_group_chat, R.string.notice_group_chat_empty_hint_create_group_chat);
    private String id;
    private String displayName;
    private int btnTitleResId;
    private int noticeResId;
    private City city;
    private Circle circle;
    private Circle.CircleType circleType;

    /**
     * Package-private and empty, so all fields stay null or 0, including both resource ids.
     */
    GroupChatType() {

    }

    /**
     * Defaults both resource ids to the set-organization strings.
     */
    public GroupChatType(String id, String displayName) {
        this(id, displayName, R.string.btn_group_chat_empty_hint_set_org, R.string.notice_group_chat_empty_hint_set_org);
    }

    public GroupChatType(String id, String displayName, int btnTitleResId, int noticeResId) {
        this.id = id;
        this.displayName = displayName;
        this.btnTitleResId = btnTitleResId;
        this.noticeResId = noticeResId;
    }

    /**
     * Uses the SAME_CITY id but the set-organization resources, so its empty-list button and
     * notice differ from the SAME_CITY preset's.
     */
    public GroupChatType(String displayName, City city) {
        this(FeedType.SAME_CITY.name(), displayName, R.string.btn_group_chat_empty_hint_set_org, R.string.notice_group_chat_empty_hint_set_org);
        setCity(city);
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public Circle.CircleType getCircleType() {
        return circleType;
    }

    public void setCircleType(Circle.CircleType circleType) {
        this.circleType = circleType;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getBtnTitleResId() {
        return btnTitleResId;
    }

    public int getNoticeResId() {
        return noticeResId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
