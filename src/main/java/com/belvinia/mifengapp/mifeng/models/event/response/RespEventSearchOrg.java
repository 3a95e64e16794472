/*
 * Search result event for organizations, which are held as Circle objects. Besides the list it
 * records the keyword and a search-all flag, all set after the status-and-message constructor and
 * read by Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

import java.util.List;

public class RespEventSearchOrg extends BaseRespEvent {
    /**
     * Typed as Circle, the same entity used by the circle search event.
     */
    private List<Circle> organizations;
    /**
     * False by default, and only setIsSearchAll(true) changes it.
     */
    private boolean isSearchAll;
    private String keyword;

    public RespEventSearchOrg(int status, String message) {
        super(status, message);
    }

    public List<Circle> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Circle> organizations) {
        this.organizations = organizations;
    }

    public boolean isSearchAll() {
        return isSearchAll;
    }

    public void setIsSearchAll(boolean isSearchAll) {
        this.isSearchAll = isSearchAll;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Null unless set; nothing in this class ties it to isSearchAll.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public interface Listener{
        void onEvent(RespEventSearchOrg event);
    }
}
