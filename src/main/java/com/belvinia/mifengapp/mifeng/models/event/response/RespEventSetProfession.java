/*
 * Carries a list of Profession entries with the inherited status and message. setProfessions
 * returns this, so the list can be chained onto construction before delivery to a Listener.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.profile.Profession;

import java.util.ArrayList;

public class RespEventSetProfession extends BaseRespEvent {

    private ArrayList<Profession> professions;

    public ArrayList<Profession> getProfessions() {
        return professions;
    }

    /**
     * Keeps the given ArrayList reference, so changes the caller makes afterwards are visible to
     * receivers.
     */
    public RespEventSetProfession setProfessions(ArrayList<Profession> professions) {
        this.professions = professions;
        return this;
    }

    public RespEventSetProfession(int status, String message) {
        super(status, message);
    }

    public interface Listener {
        void onEvent(RespEventSetProfession event);
    }
}
