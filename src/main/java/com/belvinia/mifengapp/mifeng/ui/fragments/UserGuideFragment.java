/*
 * Shows a web page inside a WebView, choosing one of two server paths according to the guide type
 * passed in through the arguments. The URL is built by the app's host helper from that path, and
 * the WebView is set up with JavaScript, DOM storage, wide viewport and file access before loading
 * it.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.UserGuidType;

public class UserGuideFragment extends BaseFragment {

    private UserGuidType guideType;
    private View rootView;
    private WebView webView;

    /**
     * Stores the type under the "circle_type" key so onCreate can restore it.
     */
    public static UserGuideFragment newInstance(UserGuidType guidType) {
        UserGuideFragment mUserGuideFragment = new UserGuideFragment();
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("circle_type", guidType);
        mUserGuideFragment.setArguments(mbundle);
        return mUserGuideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            guideType = (UserGuidType) getArguments().getSerializable("circle_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates once and reuses the same root view on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        webView = (WebView) rootView.findViewById(R.id.web_view);
        // 启用JS接口
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String url;
        // Only USER_GUID_TYPE loads the instructions page; any other value, including a null type
        // when no arguments were given, loads the community convention page.
        if (guideType == UserGuidType.USER_GUID_TYPE) {
            url = AppFacade.instance().getHostHelper().createDefaultUrl("/mifeng/instructions");
        } else {
            url = AppFacade.instance().getHostHelper().createDefaultUrl("/mifeng/community-convention");
        }

        webView.loadUrl(url);

        return rootView;
    }

}
