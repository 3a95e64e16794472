/*
 * Maps DiscoverResultData notifications to three abstract callbacks by status code: -1 means load
 * start, 0 success and every other value error, and a subclass must implement all three.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.discover.DiscoverResultData;

import java.util.Observable;
import java.util.Observer;

public abstract class DiscoverObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        // Any other payload type, and null, is ignored with no callback or log.
        if (data instanceof DiscoverResultData) {
            DiscoverResultData discoverResultData = (DiscoverResultData) data;
            if (discoverResultData.getStatusCode() == -1) {
                onLoadStart(discoverResultData);
            } else if (discoverResultData.getStatusCode() == 0) {
                onLoadSuccess(discoverResultData);
            } else {
                onLoadError(discoverResultData);
            }
        }
    }

    protected abstract void onLoadStart(DiscoverResultData result);

    protected abstract void onLoadSuccess(DiscoverResultData result);

    protected abstract void onLoadError(DiscoverResultData result);
}
