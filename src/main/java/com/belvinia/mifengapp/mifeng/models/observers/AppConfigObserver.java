/*
 * Passes only AppConfigModule payloads from an Observable to the updateConfig hook; any other
 * payload, null included, is logged as an error and dropped.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConfigObserver implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(AppConfigObserver.class);

    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof AppConfigModule) {
            updateConfig((AppConfigModule) data);
        } else {
            logger.error("data is null or not an instance of AppConfigModule.");
        }
    }

    /**
     * Override point for subclasses; the default body does nothing, so a plain instance only
     * filters payloads and logs.
     */
    protected void updateConfig(AppConfigModule appConfigModule) {

    }
}
