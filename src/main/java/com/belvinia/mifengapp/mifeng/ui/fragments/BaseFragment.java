/*
 * Base fragment whose onCreate fills shared fields for subclasses: the app facade, its user
 * service, the display metrics, the input method manager and a toast helper bound to the host
 * activity. It also logs each onResume and offers an EventBus lookup that prefers the host
 * activity's own bus.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.belvinia.mifengapp.mifeng.debug.DebugUtils;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class BaseFragment extends Fragment {

    /**
     * Computed once, when the fragment object is constructed, from this object's toString.
     */
    protected final String logTag = toString();
    protected AppFacade appFacade;
    protected UserService userService;
    protected InputMethodManager inputMethodManager;
    protected DisplayMetrics displayMetrics;
    protected ToastHelper progressHelper;

    /**
     * The protected fields stay null until this runs, so subclasses must call super.onCreate
     * before using them; getActivity must be non-null at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appFacade = AppFacade.instance();
        userService = AppFacade.instance().getUserService();
        displayMetrics = getResources().getDisplayMetrics();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        progressHelper = new ToastHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        DebugUtils.log(getClass().toString(), "onResume   " + super.getClass().toString());
        super.onResume();
    }

    /**
     * Returns the host's EventBus when attached to a BaseMimiActivity; otherwise it builds a new
     * EventBus on every call, so two calls give two separate objects.
     */
    protected EventBus getActivityHelper() {
        if (getActivity() != null && getActivity() instanceof BaseMimiActivity) {
            BaseMimiActivity baseActivity = (BaseMimiActivity) getActivity();
            return baseActivity.getEventBus();
        } else {
            return new EventBus();
        }
    }

}
