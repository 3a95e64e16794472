/*
 * Dispatches tag results carried in ObserverResult to empty hooks that subclasses override, keyed
 * by the event constants on this class. Tag secrets get start, success and error hooks by status
 * code, while hot tags get only a success hook. Other payloads are ignored and unknown events are
 * logged.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 标签的处理
 */
public class TagObserver implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(TagObserver.class);

    /**
     * Event codes read from ObserverResult.getEvent; any other value hits the default branch.
     */
    public static final int LOAD_TAG_SECRETS = 1;
    public static final int LOAD_HOT_TAGS = 2;

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof ObserverResult) {
            ObserverResult observerResult = (ObserverResult) arg;
            int event = (int) observerResult.getEvent();
            BaseResponse result = observerResult.getResult();
            // Read once before the switch; for example, LOAD_TAG_SECRETS with status 2 fails the
            // -1 and 0 checks and reaches onLoadSecretsError.
            int statusCode = result.getStatusCode();
            switch (event) {
                case LOAD_HOT_TAGS:
                    // Only status 0 reaches a hook, so a start (-1) or failed hot-tag result is
                    // dropped without notice.
                    if (statusCode == 0) {
                        onLoadHotTagsSuccess(result);
                    }
                    break;
                case LOAD_TAG_SECRETS:
                    if (statusCode == -1) {
                        onLoadSecretsStart(result);
                    } else if (statusCode == 0) {
                        onLoadSecretsSuccess(result);
                    } else {
                        onLoadSecretsError(result);
                    }
                    break;
                default:
                    logger.error("Unsupported event for TabObserver");
            }
        }
    }

    protected void onLoadSecretsStart(BaseResponse result) {
    }

    protected void onLoadSecretsSuccess(BaseResponse result) {
    }

    protected void onLoadSecretsError(BaseResponse result) {
    }

    protected void onLoadHotTagsSuccess(BaseResponse result) {
    }

}
