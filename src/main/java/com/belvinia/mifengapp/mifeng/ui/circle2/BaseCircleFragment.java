/*
 * Shared base for the circle screens. onCreate takes the event bus from the hosting
 * BaseMimiActivity, builds a toast helper and a loading dialog, and fetches the circle API client
 * from the registry, so subclasses may use these only after onCreate. Each subclass supplies
 * submit.
 */
package com.belvinia.mifengapp.mifeng.ui.circle2;

import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.ChatActionListener;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

/**
 * 圈子、尖米 基类
 */

public abstract class BaseCircleFragment extends BaseFragment {

    protected CircleApiClient circleManager;
    protected EventBus activityDelegate;
    protected ToastHelper toaster;
    private ProgressingDialog loadingDialog;
    private ChatActionListener hostActivity;

    /**
     * Caches the cast activity once it is non-null; the host must implement ChatActionListener or
     * the cast throws.
     */
    protected ChatActionListener getHostActivity() {
        if (hostActivity == null) {
            hostActivity = (ChatActionListener) getActivity();
        }
        return hostActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityDelegate = ((BaseMimiActivity) getActivity()).getEventBus();
        toaster = new ToastHelper(getActivity());
        loadingDialog = new ProgressingDialog(getActivity());
        circleManager = HandlerRegistry.getInstance().getCircleApiClient();

    }


    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    public abstract void submit();

}
