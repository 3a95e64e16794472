/*
 * Wipes cached data in one background task: the image loader's disk and memory caches, then the
 * feed, comment and secret storages. A progress dialog built in the constructor is shown before
 * the work starts and dismissed in onFinally, which also shows a toast. A successful result is
 * handed to onCacheCleared.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class ClearCacheTask extends LoggingAsyncTask {
    private ProgressingDialog clearDialog;

    @Override
    public Object call() {
        return clearCache();
    }

    @Override
    protected void onSuccess(Object result) {
        onCacheCleared((Boolean) result);
    }

    public ClearCacheTask(Context context) {
        super(context);

        // Built here so that onPreExecute and onFinally work on the same dialog instance.
        clearDialog = new ProgressingDialog(context);

    }

    /**
     * Clears the feed, comment and secret storages after the two ImageLoader calls. It returns true
     * whenever nothing throws, so onSuccess never gets false.
     */
    public Boolean clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        AppFacade.instance().getFeedStorage().clearAll();
        AppFacade.instance().getCommentStorage().clearAll();
        AppFacade.instance().getSecretStorage().clearAll();
        return true;
    }

    @Override
    protected void onPreExecute() {
        clearDialog.show();
    }

    @Override
    protected void onFinally() {
        if (clearDialog.isShowing()) {
            clearDialog.dismiss();
        }

        ToastHelper.showToast(context, "轻松好多哦~", Toast.LENGTH_SHORT);
    }

    /**
     * Empty hook that subclasses override to react after a successful clear.
     */
    protected void onCacheCleared(Boolean result) {

    }
}
