/*
 * Routes secret-detail and comment-loading results from an Observable to twelve abstract
 * callbacks, and every concrete subclass must implement all of them. update accepts only
 * ObserverResult arguments and reads the event code and the BaseResponse. It then picks a callback
 * from the event and the response's status code. Detail loads and author-comment loads have three
 * outcomes (-1 start, 0 success, anything else error), while plain and sorted comment loads have
 * only success and error. An event outside the five codes below is dropped without any callback.
 */
package com.belvinia.mifengapp.mifeng.models.observers.secret;

import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.Observable;
import java.util.Observer;

public abstract class SecretObserver implements Observer {

    /**
     * These codes continue from FeedObserver.Event, which ends at 102.
     */
    public static class Event {
        public static final int LOAD_SECRET_DETAIL = 103;
        public static final int LOAD_MORE_COMMENTS = 104;
        public static final int LOAD_MORE_COMMENTS_BY_SORT = 105;
        public static final int LOAD_AUTHOR_COMMENTS = 106;
        public static final int LOAD_AUTHOR_COMMENTS_BY_SORT = 107;
    }

    @Override
    public void update(Observable observable, Object o) {
        if(o instanceof ObserverResult){
            ObserverResult result = (ObserverResult) o;
            // The event is unboxed from an Integer, so a null or non-Integer event throws before
            // any callback runs.
            int event = (Integer)result.getEvent();
            BaseResponse baseResponse = result.getResult();
            if(event == Event.LOAD_SECRET_DETAIL){
                // For example, status -1 calls onLoadSecretDetailStart with no argument, 0 passes
                // the response to the success callback, and 404 goes to the error callback.
                if(baseResponse.getStatusCode() == -1){
                    onLoadSecretDetailStart();
                }else if(baseResponse.getStatusCode() == 0){
                    onLoadSecretDetailSuccess(baseResponse);
                }else{
                    onLoadSecretDetailError(baseResponse);
                }

            }else if(event == Event.LOAD_MORE_COMMENTS){
                // This event has no start callback, so -1 is treated as an error like any other
                // nonzero status.
                if(baseResponse.getStatusCode() == 0){
                    onLoadCommentSuccess(baseResponse);
                }else{
                    onLoadCommentError(baseResponse);
                }
            }else if(event == Event.LOAD_MORE_COMMENTS_BY_SORT){
                if(baseResponse.getStatusCode() == 0){
                    onLoadSortCommentSuccess(baseResponse);
                }else{
                    onLoadSortCommentError(baseResponse);
                }
            }else if(event == Event.LOAD_AUTHOR_COMMENTS){
                if(baseResponse.getStatusCode() == -1){
                    onLoadAuthorCommentsStart();
                } else if(baseResponse.getStatusCode() == 0){
                    onLoadAuthorCommentsSuccess(baseResponse);
                }else{
                    onLoadAuthorCommentsError(baseResponse);
                }
            } else if(event == Event.LOAD_AUTHOR_COMMENTS_BY_SORT){
                if(baseResponse.getStatusCode() == 0){
                    onLoadAuthorSortCommentSuccess(baseResponse);
                }else{
                    onLoadAuthorSortCommentError(baseResponse);
                }
            }
        }
    }

    /**
     * Start callbacks take no argument, and the others receive the BaseResponse so the subclass
     * can read its status and data.
     */
    protected abstract void onLoadSecretDetailStart();
    protected abstract void onLoadAuthorCommentsError(BaseResponse baseResponse);
    protected abstract void onLoadAuthorCommentsSuccess(BaseResponse baseResponse);
    protected abstract void onLoadAuthorCommentsStart();
    protected abstract void onLoadCommentError(BaseResponse baseResponse);
    protected abstract void onLoadCommentSuccess(BaseResponse baseResponse);
    protected abstract void onLoadSecretDetailSuccess(BaseResponse baseResponse);
    protected abstract void onLoadSecretDetailError(BaseResponse baseResponse);
    protected abstract void onLoadSortCommentSuccess(BaseResponse baseResponse);
    protected abstract void onLoadSortCommentError(BaseResponse baseResponse);
    protected abstract void onLoadAuthorSortCommentSuccess(BaseResponse baseResponse);
    protected abstract void onLoadAuthorSortCommentError(BaseResponse baseResponse);
}
