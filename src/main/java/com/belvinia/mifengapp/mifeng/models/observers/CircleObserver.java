/*
 * Dispatches circle results to hook methods by event code and status code, and leaves every hook
 * empty for subclasses to override. update acts only on ObserverResult payloads and ignores
 * anything else, null included. GET_CROWD and GET_CROWD_CATEGORIES split into three outcomes:
 * status -1 goes to a start hook, 0 to success and any other code to error. APPLY_CROWD,
 * GET_CROWD_SPLITS and UPDATE_PROFILE split only into success for 0 and error otherwise, so -1
 * counts as an error for them.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.Observable;
import java.util.Observer;

public abstract class CircleObserver implements Observer {

    /**
     * Event codes compared in update; LOAD_CATEGORIES and LOAD_CATEGORY_CIRCLES match no branch
     * there, so results tagged with them reach no hook.
     */
    public static class Event {
        public static final int GET_CROWD_CATEGORIES = 1;//获取圈子分类
        public static final int GET_CROWD = 2;//获取圈子
        public static final int APPLY_CROWD = 3;//申请加入圈子
        public static final int GET_CROWD_SPLITS = 4;
        public static final int UPDATE_PROFILE = 5;
        public static final int LOAD_CATEGORIES = 7;
        public static final int LOAD_CATEGORY_CIRCLES = 6;
    }

    @Override
    public void update(Observable o, Object arg) {
        // instanceof also rejects null, so a null arg is ignored rather than throwing.
        if (arg instanceof ObserverResult) {
            ObserverResult observerResult = (ObserverResult) arg;
            int event = (int) observerResult.getEvent();
            BaseResponse result = observerResult.getResult();
            if (event == CircleObserver.Event.APPLY_CROWD) {
                if (result.getStatusCode() == 0) {
                    onApplyCrowdSuccess(result);
                } else {
                    onApplyCrowdError(result);
                }
            } else if (event == CircleObserver.Event.GET_CROWD) {
                if (result.getStatusCode() == 0) {
                    onGetCrowdSuccess(result);
                } else if (result.getStatusCode() == -1) {
                    onStartGetCrowd(result);
                } else {
                    onGetCrowdError(result);
                }
            } else if (event == CircleObserver.Event.GET_CROWD_CATEGORIES) {

                if (result.getStatusCode() == 0) {
                    onGetCrowdCateSuccess(result);
                } else if (result.getStatusCode() == -1) {
                    onStartGetCrowdCate(result);
                } else {
                    onGetCrowdCateError(result);
                }
            } else if (event == CircleObserver.Event.GET_CROWD_SPLITS) {
                if (result.getStatusCode() == 0) {
                    onGetCircleSplitsSuccess(result);
                } else {
                    onGetCircleSplitsError(result);
                }
            } else if (event == CircleObserver.Event.UPDATE_PROFILE) {
                if (result.getStatusCode() == 0) {
                    onSetMyCircleSuccess(result);
                } else {
                    onSetMyCircleError(result);
                }
            }

        }
    }

    /**
     * Called when GET_CROWD reports status -1.
     */
    protected void onStartGetCrowd(BaseResponse result) {
    }

    protected void onGetCrowdSuccess(BaseResponse result) {
    }

    protected void onGetCrowdError(BaseResponse result) {
    }

    protected void onStartGetCrowdCate(BaseResponse result) {
    }

    protected void onGetCrowdCateSuccess(BaseResponse result) {
    }

    protected void onGetCrowdCateError(BaseResponse result) {
    }

    protected void onApplyCrowdSuccess(BaseResponse result) {
    }

    protected void onApplyCrowdError(BaseResponse result) {
    }


    protected void onGetCircleSplitsSuccess(BaseResponse result) {
    }

    protected void onGetCircleSplitsError(BaseResponse result) {
    }

    protected void onSetMyCircleSuccess(BaseResponse result) {
    }

    protected void onSetMyCircleError(BaseResponse result) {
    }
}
