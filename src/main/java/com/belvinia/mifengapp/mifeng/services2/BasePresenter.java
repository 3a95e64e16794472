/*
 * Common base for the presenters: it gathers AppFacade singletons into fields at construction and
 * offers three ways to send an ApiRequest through HttpProcessor. These are a plain dispatch, a
 * dispatch behind a progress dialog tied to an activity, and an alias of the plain one. Results
 * reach subscribers either through java.util.Observable notifications or through the event bus via
 * postEvent. Static helpers read and write private preferences without an instance.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.content.Context;
import android.content.DialogInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.NetworkHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor.ResultCallback;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.EventProgressDialog;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.qualeto.common.json.JacksonMapper;

import java.util.Observable;

/**
 * Implementing ResultCallback lets a subclass pass itself as a callback; it extends Observable for
 * notifyObserversWith.
 */
public abstract class BasePresenter extends Observable implements ResultCallback {
    protected AppFacade appFacade = AppFacade.instance();

    protected Context context = MainApplication.getInstance();
    protected HttpProcessor networkClient = HttpProcessor.getInstance();
    protected JacksonMapper jacksonMapper = AppFacade.instance().getJacksonMapper();

    protected NetworkHelper networkHelper = AppFacade.instance().getNetworkHelper();
    protected PreferencesHelper preferencesHelper = AppFacade.instance().getPreferencesHelper();
    protected NotificationHelper notificationHelper = AppFacade.instance().getNotificationHelper();

    /**
     * Observers get data the same way as through notifyObserversWith.
     */
    protected void notifyDataChanged(Object data) {
        notifyObserversWith(data);
    }

    /**
     * setChanged must come first, because java.util.Observable.notifyObservers does nothing unless
     * the changed flag is set, and the call clears that flag again.
     */
    protected void notifyObserversWith(Object data) {
        setChanged();
        notifyObservers(data);
    }

    /**
     * Shares its name with ResultCallback.onResult but only dispatches the request, with no
     * dialog, and needs no activity.
     */
    protected void onResult(ApiRequest request, ResultCallback callback) {
        networkClient.dispatchWithCallback(request, callback);
    }


    /**
     * A messageId of 0 selects the dialog constructor without a custom message.
     */
    protected void sendRequest(final BaseMimiActivity activity, final ApiRequest request, final ResultCallback callback) {

        this.sendRequestWithDialog(activity, 0, request, callback);
    }

    protected void sendRequestWithDialog(BaseMimiActivity activity, int messageId, final ApiRequest request, final ResultCallback callback) {
        EventProgressDialog progressDialog;
        if (messageId == 0) {
            progressDialog = new EventProgressDialog(activity, activity.getEventBus());
        } else {
            progressDialog = new EventProgressDialog(activity, messageId, activity.getEventBus());
        }
        // Dismissing the dialog before the response arrives cancels the request by its id.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelRequests(request.getRequestId());
            }
        });
        progressDialog.show();
        final EventProgressDialog finalProgressDialog = progressDialog;
        networkClient.dispatchWithCallback(request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // A null callback is allowed; the dialog is still dismissed. The callback runs
                // before the dismissal is queued, on whatever thread dispatchWithCallback delivers
                // on, while dismiss is moved to the main thread.
                if (callback != null) {
                    callback.onResult(request, response);
                }
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        finalProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends request; its result goes to callback on the main thread.
     */
    protected void executeRequest(ApiRequest request, ResultCallback callback) {
        networkClient.dispatchWithCallback(request, callback);
    }

    /**
     * Same as executeRequest; nothing is queued locally.
     */
    protected void enqueue(ApiRequest request, ResultCallback callback) {
        executeRequest(request, callback);
    }

    /**
     * Stores value in the private preferences under key.
     */
    protected static void savePrivate(Object value, String key) {
        AppFacade.instance().getPreferencesHelper().savePrivate(value, key);
    }

    /**
     * The Class overload fits plain types; the TypeReference overload below keeps generic
     * parameters such as a List element type. Both return defVal when nothing is stored.
     */
    protected static <V> V getPrivate(Class<V> type, String key, V defVal) {
        return AppFacade.instance().getPreferencesHelper().getPrivate(type, key, defVal);
    }

    protected static <V> V getPrivate(TypeReference<V> type, String key, V defVal) {
        return AppFacade.instance().getPreferencesHelper().getPrivate(type, key, defVal);
    }

    protected void cancelRequests(String requestId) {
        networkClient.cancelTask(requestId);
    }

    /**
     * Events are posted on the main thread whatever thread the network callback runs on.
     */
    protected void postEvent(final Object data) {
        EventBusHelper.postEventOnMainThread(data);
    }
}
