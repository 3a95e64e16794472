/*
 * Turns DailyReportResult notifications into three abstract callbacks chosen by status code: -1
 * goes to onLoadStart, 0 to onLoadSuccess and any other code to onLoadError. Other payloads and
 * null return early. The hooks are declared with the wider BaseResponse type, though only
 * DailyReportResult instances reach them.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.notification.DailyReportResult;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.Observable;
import java.util.Observer;

public abstract class DailyReportObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof DailyReportResult)) {
            return;
        }
        DailyReportResult dailyReportResult = (DailyReportResult) data;
        if (dailyReportResult.getStatusCode() == -1) {
            onLoadStart(dailyReportResult);
        } else if (dailyReportResult.getStatusCode() == 0) {
            onLoadSuccess(dailyReportResult);
        } else {
            onLoadError(dailyReportResult);
        }
    }

    protected abstract void onLoadStart(BaseResponse result);

    protected abstract void onLoadSuccess(BaseResponse result);

    protected abstract void onLoadError(BaseResponse result);

}
