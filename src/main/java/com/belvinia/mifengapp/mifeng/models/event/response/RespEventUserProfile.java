/*
 * Carries a UserProfile along with extra title, message and orgFirstSet text, each set after
 * construction and delivered to Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;

public class RespEventUserProfile extends BaseRespEvent {

    /**
     * Explicitly null until setUserProfile runs.
     */
    private UserProfile userProfile = null;
    private String orgFirstSet;
    private String title;
    /**
     * A field of this class, separate from the message argument handed to the superclass
     * constructor.
     */
    private String message;

    public String getOrgFirstSet() {
        return orgFirstSet;
    }

    public void setOrgFirstSet(String orgFirstSet) {
        this.orgFirstSet = orgFirstSet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only this setter fills the field, so this class's getMessage returns null until it is
     * called.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The message argument goes only to the superclass, and this class's message field stays null.
     */
    public RespEventUserProfile(int status, String message) {
        super(status, message);
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
    public interface Listener{
        void onEvent(RespEventUserProfile event);
    }
}
