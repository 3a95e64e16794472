/*
 * Routes NotificationResult notifications to three abstract callbacks by status code, so
 * subclasses must supply all three; other payloads and null return early.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.notification.NotificationResult;

import java.util.Observable;
import java.util.Observer;

public abstract class NotificationObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof NotificationResult)) {
            return;
        }
        NotificationResult notificationResult = (NotificationResult) arg;
        // Status -1 is the start case; for example, status 0 skips it and goes to onLoadSuccess,
        // and status 3 falls through to onLoadError.
        if (notificationResult.getStatusCode() == -1) {
            onLoadStart(notificationResult);
        } else if (notificationResult.getStatusCode() == 0) {
            onLoadSuccess(notificationResult);
        } else {
            onLoadError(notificationResult);
        }
    }

    protected abstract void onLoadStart(NotificationResult result);

    protected abstract void onLoadSuccess(NotificationResult result);

    protected abstract void onLoadError(NotificationResult result);
}
