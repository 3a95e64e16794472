/*
 * Hosts one WebView that loads the address a subclass returns from getUrl, with the user's cookie
 * and app headers attached, and routes links with the mifeng scheme to native screens or actions
 * through handleUrlScheme. The page's file inputs and the avatar-upload link share one chooser
 * dialog. Whichever image comes back through onImageReturned first answers the page's waiting
 * callbacks via returnChosenFile, then runs any pending upload callback. Subclasses may override
 * handleUrlScheme to change which links are taken over. Back presses walk the WebView history
 * before leaving, and onDestroy detaches the view and then destroys it.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.ImageUploadTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GiftBoxChat;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWebViewActivity extends BaseImageHandlerActivity implements DownloadListener {
    
    private static final Logger logger = LoggerFactory.getLogger(BaseWebViewActivity.class);
    
    /**
     * Called from onCreate after the cookie has been written, to get the address of the first
     * load; subclasses build it from their launch intent.
     */
    protected abstract String getUrl();
    
    private WebView webView;
    /**
     * Callback from onShowFileChooser that is still waiting for an answer; returnChosenFile
     * answers it and clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Callback from the older openFileChooser overloads, answered and cleared the same way as
     * filePathCallback.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Built on first use by getChooserDialog and reused for every chooser request.
     */
    private AlertDialog chooserDialog;
    /**
     * One-shot handler set by the avatar-upload link; onImageReturned runs it with the chosen path
     * and then clears it.
     */
    private PathCallback pendingPathCallback;
    
    /**
     * Positions 0 to 2 of the select_image_items array pick camera, album or image search in
     * onClick. Cancelling the dialog answers any waiting page callback with null so the page's
     * file input is released. Picking an item leaves the callbacks pending until onImageReturned
     * is called.
     */
    private AlertDialog getChooserDialog() {
        if (chooserDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_select_image);
            builder.setItems(R.array.select_image_items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        clickOnCamera(null);
                        break;
                    case 1:
                        clickOnAlbum(null);
                        break;
                    case 2:
                        SearchImageActivity.start(BaseWebViewActivity.this, ImageSearchHotsType.CHAT_ICON, true);
                        break;
                    default:
                        break;
                    }
                }
            });
            chooserDialog = builder.create();
            chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    returnChosenFile(null);
                }
            });
        }
        
        return chooserDialog;
    }
    
    /**
     * Hands every download link to whatever app handles ACTION_VIEW for that URL instead of
     * downloading inside the WebView; the agent, disposition, mime type and length arguments are
     * ignored.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
    /**
     * The capture helper always sees the result first. If it does not claim a result with request
     * code 10, or if the request code is 4, the intent's path extra goes to onImageReturned. For
     * example, code 10 claimed by the helper does nothing more here.
     */
    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        if (!getCaptureImageHelper().handlerImageIntent(requestCode, RESULT_OK, data) && requestCode == 10) {
            onImageReturned(data.getStringExtra("path"));
        } else if (requestCode == 4) {
            onImageReturned(data.getStringExtra("path"));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getActionBarHelper().setHomeIcon(R.drawable.ic_action_close);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                BaseWebViewActivity.this.setTitle(title);
            }
        });

        webView.setDownloadListener(this);
        // Remote debugging of page content is turned on only for debuggable builds; the call
        // exists from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.webkit.WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // 允许 WebView 执行 javacript 打开新的窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // support html file upload button
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                BaseWebViewActivity.this.setTitle(title);
            }
            
            // Older WebView versions call these openFileChooser overloads instead of
            // onShowFileChooser. Each stores the single-Uri callback and opens the shared chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                getChooserDialog().show();
            }
            
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }
            
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }
            
            // Returning true tells the WebView the app owns this callback and will answer it later
            // through returnChosenFile.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                filePathCallback = uploadMsg;
                getChooserDialog().show();
                return true;
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means handleUrlScheme consumed the link, so the WebView does not navigate
                // to it; otherwise the default decision lets the WebView load the URL itself.
                boolean result = handleUrlScheme(view, url);
                return !result ? super.shouldOverrideUrlLoading(view, url) : result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressBarIndeterminateVisibility(true);
            }
            
            // When the activity was started for a result, every finished page load sets RESULT_OK,
            // so the caller sees OK once any page has loaded.
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
                // 把返回结果带回去
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK);
                }
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }
        });
        // The user's cookie is written for the default domain before the first load so that
        // request carries it. An empty or null cookie is still passed to setCookie but is reported
        // as a tracking event, and any exception is logged and reported without stopping the load.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookie = AppFacade.instance().getUserService().getAppUserInfo().getCookie();
            if (cookie == null || cookie.length() == 0) {
                // cookie为空时上报
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.WEB_VIEW_SET_COOKIE_ERROR, "Cookie为null");
            }
            cookieManager.setCookie(AppFacade.instance().getHostHelper().getDefaultDomainHost(), cookie);
            // Before API 21 cookies are persisted through CookieSyncManager, which must be created
            // before sync; later versions flush the CookieManager directly.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
            logger.error("Fail to set cookie.", e);
            EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.WEB_VIEW_SET_COOKIE_ERROR, "WebView设置Cookie失败");
        }
        // The extra headers are built from the app metadata and the screen width in pixels.
        webView.loadUrl(getUrl(), MainApplication.buildHeaders(AppFacade.instance().getApplicationInfoService().getMetaData(), displayMetrics.widthPixels));
    }
    
    /**
     * Returns true when the link was consumed and the WebView must not navigate. Only mifeng links
     * are looked at: secret, friend, group and bibi open their screens, common/jumpUrl loads or
     * opens its url parameter, the gift-box hosts run chat, upload, report or share, and any other
     * host is swallowed. A common link with another path, and any link with another scheme,
     * returns false.
     */
    protected boolean handleUrlScheme(WebView webView, String url) {
        boolean result = false;
        Uri uri = Uri.parse(url);
        if ("mifeng".equals(uri.getScheme())) {
            Intent intent = null;
            
            if ("secret".equals(uri.getHost())) {
                intent = new Intent(this, SecretActivity.class);
            } else if ("friend".equals(uri.getHost())) {
                intent = new Intent(this, InviteActivity.class);
            } else if ("group".equals(uri.getHost())) {
                intent = new Intent(this, GroupChatInfoGuestActivity.class);
            } else if ("bibi".equals(uri.getHost())) {
                intent = new Intent(this, BibiDetailActivity.class);
            } else if ("common".equals(uri.getHost())) {
                if ("/jumpUrl".equals(uri.getPath())) {
                    String jumpUrl = uri.getQueryParameter("url");
                    // With isInterior=true the target loads in this WebView, and the app's extra
                    // headers are sent only to default-domain hosts; without it the URL goes to
                    // another app through ACTION_VIEW.
                    if (uri.getBooleanQueryParameter("isInterior", false)) {
                        if (isDefaultDomainUrl(jumpUrl)) {
                            webView.loadUrl(jumpUrl, AppFacade.instance().getHttpHelper().getExtraHeaders());
                        } else {
                            webView.loadUrl(jumpUrl);
                        }
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(jumpUrl));
                        startActivity(browserIntent);
                    }
                    
                    result = true;
                }
            } else if ("giftBoxChat".equals(uri.getHost())) {
                // The link counts as consumed at once; the privilege result arrives later through
                // the callback.
                result = true;
                UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        // Users allowed to send chat messages get a single chat seeded with the
                        // link's giftBoxId; everyone else sees the upgrade dialog for this action.
                        if (privilege.isCanSendChatMessage()) {
                            
                            GiftBoxChat chat = new GiftBoxChat();
                            String giftBoxId = uri.getQueryParameter("giftBoxId");
                            chat.setGiftBoxId(giftBoxId);
                            
                            // 发送单聊
                            SingleChatActivity.start(BaseWebViewActivity.this, chat, false);
                        } else {
                            // 弹出特权升级框
                            showPrivilegeDialog(privilege, "发起私聊");
                        }
                    }
                }, false);
            } else if ("handleGiftBoxUploadAvatarMessage".equals(uri.getHost())) {
                result = true;
                // The handler is stored before the chooser opens. The picked path reaches it
                // through onImageReturned and is uploaded alone, and the id returned for that path
                // is passed as a string to the page's uploadHeaderUrl function.
                pendingPathCallback = new PathCallback() {
                    @Override
                    public void onImageReturned(final String path) {
                        ImageUploadTask task = new ImageUploadTask(BaseWebViewActivity.this);
                        HashSet<String> picturePaths = new HashSet<String>();
                        picturePaths.add(path);
                        task.uploadImages(picturePaths, new ImageUploadTask.UploadListener() {
                            @Override
                            public void onUploaded(HashMap<String, String> pictureIds) {
                                
                                // The upload result is keyed by the same local path that was
                                // submitted.
                                String uri = pictureIds.get(path);
                                webView.loadUrl("javascript:uploadHeaderUrl('" + uri + "')");
                            }
                        });
                    }
                };
                getChooserDialog().show();
            } else if ("handleGiftBoxReportMessage".equals(uri.getHost())) {
                result = true;
                String giftBoxId = uri.getQueryParameter("giftBoxId");
                // Reports against the giftBox/report target, sending the link's giftBoxId as the
                // bid field.
                new ReportDialog(this, displayMetrics, getEventBus()).showReportDialogWithTarget("giftBox/report", "bid", giftBoxId, Violation.getReportTypeAboutSecret(true));
            } else if ("handleGiftBoxShareMessage".equals(uri.getHost())) {
                result = true;
                new ShareDialogHelper(this, getResources().getDisplayMetrics(), eventBus).shareInvitation();
            } else {
                // 其他未知的host也视为已处理
                result = true;
            }
            
            // Only the four screen branches set intent; they launch their screen with the whole
            // original link as intent data.
            if (intent != null) {
                result = true;
            }
            
            if (intent != null) {
                intent.setData(uri);
                startActivity(intent);
            }
        }
        
        return result;
    }
    
    /**
     * Decides whether the app's extra headers may go with a URL. It returns true only when the
     * URL's host equals the default domain host, or ends with a dot followed by it, ignoring case.
     * The default host is parsed from the configured base, or is the base string itself when that
     * has no host part. For default host h, both h and x.h match, while xh does not, because the
     * dot is required.
     */
    private boolean isDefaultDomainUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String base = AppFacade.instance().getHostHelper().getDefaultDomainHost();
        if (host == null || base == null) {
            return false;
        }
        String defaultHost = Uri.parse(base).getHost();
        if (defaultHost == null) {
            defaultHost = base;
        }
        host = host.toLowerCase();
        defaultHost = defaultHost.toLowerCase();
        return host.equals(defaultHost) || host.endsWith("." + defaultHost);
    }
    
    /**
     * A new dialog is built on every call, naming the user's level and the blocked action. Its
     * confirm button opens the app/credit page in a WebViewActivity.
     */
    private void showPrivilegeDialog(final UserPrivilege privilege, String action) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
        
        builder.setMessage(getString(R.string.dialog_msg_privilege_validation__level_action, privilege.getLevel(), action));
        builder.setPositiveButton(R.string.dialog_btn_privilege_validation_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 跳到提升勋章界面
                WebViewActivity.startWithPath(BaseWebViewActivity.this, "app/credit");
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Goes back in the WebView history first; the activity handles back only when no earlier
        // page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * WebView.destroy is meant to run after the view has left the view hierarchy, so the view is
     * removed from the content view first, and both steps come before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        ((ViewGroup) findViewById(android.R.id.content)).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
    
    /**
     * The image first answers any waiting page file input with a file Uri for the path, then runs
     * the pending upload handler once and clears it, so a later image does not upload again.
     */
    @Override
    protected void onImageReturned(String imagePath) {
        super.onImageReturned(imagePath);
        returnChosenFile(Uri.fromFile(new File(imagePath)));
        if (pendingPathCallback != null) {
            pendingPathCallback.onImageReturned(imagePath);
            pendingPathCallback = null;
        }
    }

    /**
     * Answers the page's waiting file chooser once, with the chosen file or, for null, with none.
     */
    private void returnChosenFile(Uri result) {
        // The multi-Uri callback gets a one-element array, or null for none. Clearing each field
        // after answering stops a callback from being answered twice.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
    
    /**
     * Receives the local path of an image chosen through the shared chooser.
     */
    interface PathCallback {
        void onImageReturned(String path);
    }
}
