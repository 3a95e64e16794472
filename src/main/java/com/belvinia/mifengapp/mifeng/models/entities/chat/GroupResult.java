/*
 * Wraps a server response code, message and data payload with a GroupListEvent, plus optional
 * circles, an organization, a user profile and a flag saying whether the organization can be
 * modified. Both constructors set only the response fields and the event; every other field is
 * filled afterwards through setters and stays null or false until then.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.List;

public class GroupResult extends BaseResponse {
    private GroupListEvent event;
    /**
     * Defaults to false and is set only by its setter.
     */
    private boolean canModifyOrganization;
    /**
     * Stored and returned as the same list reference, with no copy.
     */
    private List<Circle> circles;
    private OrganizationV2 organization;
    private UserProfile userProfile;

    /**
     * Delegates with a null data payload.
     */
    public GroupResult(int code, String message, GroupListEvent event) {
        this(code, message, null, event);
    }

    public GroupResult(int code, String message, Object data, GroupListEvent event) {
        super(code, message, data);
        this.event = event;
    }

    public GroupListEvent getEvent() {
        return event;
    }

    public void setEvent(GroupListEvent event) {
        this.event = event;
    }

    public boolean isCanModifyOrganization() {
        return canModifyOrganization;
    }

    public void setCanModifyOrganization(boolean canModifyOrganization) {
        this.canModifyOrganization = canModifyOrganization;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void setCircles(List<Circle> circles) {
        this.circles = circles;
    }

    public OrganizationV2 getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationV2 organization) {
        this.organization = organization;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Tells a receiver which group list action produced this result.
     */
    public enum GroupListEvent {
        SET_MYORG, CREATE, SEARCH, SET_GROUP_CIRCLE;
    }
}
