/*
 * Hands feed results from an Observable to protected hook methods, each with an empty body, so a
 * subclass overrides only the outcomes it needs. update ignores any argument that is not a
 * FeedResult. It then branches on the request event code from the nested Event constants, and
 * after that on the result's status code.
 */
package com.belvinia.mifengapp.mifeng.models.observers.secret;

import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedResult;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.Observable;
import java.util.Observer;

public class FeedObserver implements Observer {

    @Override
    public void update(Observable observable, Object o) {
        if(o instanceof FeedResult){
            FeedResult result = (FeedResult) o;
            int event = result.getRequestEvent();
            if(Event.LOAD_FEED == event){
                // Status -1 marks the start of a load and 0 marks success. Any other code is
                // checked against the two split error codes before it falls through to the generic
                // error hook.
                if(result.getStatusCode() == -1)
                    onLoadStart(result);
                else if(result.getStatusCode() == 0){
                    onLoadSuccess(result);
                }else{
                    if(result.getStatusCode() == MobileErrorCode.CROWD_SPLITED.getCode()){
                        onCrowdSplit(result);
                    }else if(result.getStatusCode() == MobileErrorCode.ORGANIZATION_SPLITED.getCode()){
                        onOrganizationSplit(result);
                    }else{
                        onLoadError(result);
                    }

                }
            } else if(Event.LOAD_CHAT_INFO == event){
                // Chat info has no start callback, so -1 counts as an error here like any other
                // nonzero code.
                if(result.getStatusCode() == 0){
                    onLoadChatInfoSuccess();
                }else{
                    onLoadChatInfoError();
                }
            } else if(Event.RETURN_ORG_INFO == event){
                // The status code is not consulted for this event.
                onReturnOrgInfo(result);
            }
        }
    }

    protected void onCrowdSplit(FeedResult result) {
    }
    protected void onOrganizationSplit(FeedResult result) {
    }

    protected void onLoadChatInfoError() {
    }

    protected void onLoadChatInfoSuccess() {
    }

    protected void onLoadStart(FeedResult result) {
    }

    protected void onLoadSuccess(FeedResult result) {
    }

    protected void onReturnOrgInfo(FeedResult result) {
    }

    protected void onLoadError(FeedResult result) {
    }

    /**
     * These codes run from 100 to 102, and SecretObserver.Event starts at 103, so the two
     * observers' event codes do not overlap.
     */
    public static class Event {
        public static final int LOAD_FEED = 100;
        public static final int LOAD_CHAT_INFO = 101;
        public static final int RETURN_ORG_INFO = 102;
    }
}
