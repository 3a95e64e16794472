/*
 * Holds two lists of BaseLabels, one for portrait labels and one for interest labels, next to the
 * inherited status and message. Both start as null and are filled through chaining setters before
 * the event is delivered to a Listener.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.profile.BaseLabels;

import java.util.ArrayList;

public class RespEventPersonLabel extends BaseRespEvent {
    /**
     * Explicitly null until set, so receivers must tell a list that was never provided apart from
     * an empty one.
     */
    private ArrayList<BaseLabels> portraitLabels = null;
    private ArrayList<BaseLabels> interestLabels = null;

    public RespEventPersonLabel(int status, String message){
        super(status, message);
    }

    public ArrayList<BaseLabels> getPortraitLabels() {
        return portraitLabels;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getPortraitLabels.
     */
    public RespEventPersonLabel setPortraitLabels(ArrayList<BaseLabels> portraitLabels) {
        this.portraitLabels = portraitLabels;
        return this;
    }

    public ArrayList<BaseLabels> getInterestLabels() {
        return interestLabels;
    }

    public RespEventPersonLabel setInterestLabels(ArrayList<BaseLabels> interestLabels) {
        this.interestLabels = interestLabels;
        return this;
    }

    public interface Listener {
        void onEvent(RespEventPersonLabel event);
    }


}
