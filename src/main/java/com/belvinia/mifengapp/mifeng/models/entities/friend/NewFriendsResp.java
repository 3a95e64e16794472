/*
 * Response wrapper for a list of Applications; unlike the other wrappers here it does not
 * implement Serializable.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import java.util.List;

public class NewFriendsResp {

    private List<Applications> applications;

    public void setApplications(List<Applications> applications) {
        this.applications = applications;
    }


    public List<Applications> getApplications() {
        return applications;
    }


}
