/*
 * Hosts a WebView that loads a page built from the "path" argument, after copying the app user's
 * cookie into the WebView's cookie store. Navigation passes through handleUrl, which turns links
 * with the mifeng scheme into app screens or in-page loads and leaves other links to the WebView.
 * Downloads go to an outside viewer, invalid certificates cancel the load, and file chooser
 * callbacks from the page are kept in fields. getUrl builds the page address once and caches it,
 * and isAppUrl compares later targets against it.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.feedback.MyFeedbackType;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebFragment extends BaseFragment implements DownloadListener {

    private static final Logger logger = LoggerFactory.getLogger(WebFragment.class);

    private View rootView;
    private WebView webView;
    private String url;
    private MyFeedbackType feedbackType;
    private String path;
    /**
     * openFileChooser的回调
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * onShowFileChooser的回调
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Stores the feedback type and path as arguments so they survive fragment re-creation; the URL
     * itself is only resolved later by getUrl.
     */
    public static WebFragment newInstance(MyFeedbackType type, String path) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and getUrl then returns null.
        if (getArguments() != null) {
            feedbackType = (MyFeedbackType) getArguments().getSerializable("type");
            path = getArguments().getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupWebView reads rootView, so it must run after this inflate; attachToRoot is false
        // because the framework adds the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        setupWebView();
        return rootView;
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL is used: it is handed to whichever app handles ACTION_VIEW for it, and the
        // user agent, disposition, type and length are ignored.
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void setupWebView() {
        webView = (WebView) rootView.findViewById(R.id.web_view);
        WebChromeClient wv = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        };

        webView.setWebChromeClient(wv);

        webView.setDownloadListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);//当WebView调用requestFocus时为webview设置节点
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {

            // WebView calls these openFileChooser forms on older platform versions where they are
            // not public API, hence no @Override; the two- and three-argument forms drop the
            // accept type and capture hint and delegate here.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                uploadCallback = uploadFile;

            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile);
            }


            // Returning true tells WebView this client has taken over the file chooser; the
            // callback is kept in filePathCallback.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                WebFragment.this.filePathCallback = filePathCallback;
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // A true result stops the WebView from loading the link itself; links handleUrl leaves
            // alone get the default decision.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = handleUrl(view, url);
                if (!result)
                    result = super.shouldOverrideUrlLoading(view, url);
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The activity's indeterminate progress indicator shows from page start until
                // onPageFinished hides it.
                getActivity().setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getActivity().setProgressBarIndeterminateVisibility(false);
                // getCallingActivity is non-null only when the activity was started for a result,
                // so RESULT_OK is set only then, each time a page finishes loading.
                if (getActivity().getCallingActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书无效时不加载
            }
        });


        // Cookie setup runs before loadUrl so the cookie is in the store before the first request.
        // An empty or null cookie is reported but still set, and any exception here is logged and
        // reported without stopping the page from loading.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String value = AppFacade.instance().getUserService().getAppUserInfo().getCookie();
            if (value == null || value.length() == 0) {
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.WEB_VIEW_SET_COOKIE_ERROR, "Cookie为null");
            }
            cookieManager.setCookie("http://www.webapp.example/", value);// 将相应的cookie 加入；

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(getActivity());
                CookieSyncManager.getInstance().sync();// 从内存中写入闪存
            } else {
                CookieManager.getInstance().flush();// 直接写入闪存
            }
        } catch (Exception e) {
            logger.error("Fail to set cookie.", e);
            EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.WEB_VIEW_SET_COOKIE_ERROR, "WebView设置Cookie失败");
        }
        webView.loadUrl(getUrl());
    }

    /**
     * Builds the URL from path on the first call and caches it in url. With an empty or null path
     * nothing is built and null is returned on every call.
     */
    private String getUrl() {
        if (url == null && !TextUtils.isEmpty(path)) {
            url = AppFacade.instance().getHostHelper().createDefaultUrl(path);
        }
        return url;
    }

    /*
    * 处理mifeng://链接
    * 返回true:链接已被处理，webView不再加载
    * 返回false:交给默认处理
    * */

    protected boolean handleUrl(WebView view, String link) {
        // Only links with the mifeng scheme are handled. Hosts secret, friend and group open their
        // activities with the whole link as intent data. Host common with path /jumpUrl loads its
        // url parameter in this WebView, or in an outside app when isInterior is absent or false.
        // Host common with any other path returns false, so the WebView handles it; any other host
        // returns true, so nothing loads.
        Uri uri = Uri.parse(link);
        Intent intent = null;

        if ("mifeng".equals(uri.getScheme())) {
            if ("secret".equals(uri.getHost())) {
                intent = new Intent(getActivity(), SecretActivity.class);
            } else if ("friend".equals(uri.getHost())) {
                intent = new Intent(getActivity(), InviteActivity.class);
            } else if ("group".equals(uri.getHost())) {
                intent = new Intent(getActivity(), GroupChatInfoGuestActivity.class);
            } else if ("common".equals(uri.getHost())) {
                if ("/jumpUrl".equals(uri.getPath())) {
                    String url = uri.getQueryParameter("url");
                    // getBooleanQueryParameter reads "false" or "0" as false and any other value
                    // as true, so isInterior=1 keeps the link inside.
                    boolean isInterior = uri.getBooleanQueryParameter("isInterior", false);
                    if (isInterior) {
                        // The app's extra HTTP headers are sent only to links on the same host and
                        // scheme as the page's own URL.
                        if (isAppUrl(url)) {
                            view.loadUrl(url, AppFacade.instance().getHttpHelper().getExtraHeaders());
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url));
                        startActivity(viewIntent);
                    }
                    return true;
                }
            } else {
                return true;
            }
            if (intent != null) {
                intent.setData(uri);
                startActivity(intent);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Compares scheme and host with the URL from getUrl, ignoring case, port and path. For
     * example, https on host A matches HTTPS on host a, while http against https does not. Null on
     * either side gives false.
     */
    private boolean isAppUrl(String target) {
        String base = getUrl();
        if (base == null || target == null) {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        Uri targetUri = Uri.parse(target);
        String host = baseUri.getHost();
        String scheme = baseUri.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(targetUri.getHost())
                && scheme.equalsIgnoreCase(targetUri.getScheme());
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
