/*
 * Shows the post feed for one subject, taken from a Guidance extra, a plain "subject" extra, or a
 * scheme link's query parameter. onCreate puts it into the bundle handed to the base list
 * activity. A SubjectHeader is added above the list, and after its first layout a quick-return
 * listener slides it while scrolling. The same listener fades a top-bar background in with
 * non-white icons, or out with white icons, as the header's bottom edge passes the top bar. The
 * sort type and page mark are shared state that getCurrentFeedModule copies into the stored feed
 * module, and every load, refresh and load-more path here goes through it. Loaded results update
 * the header's count, image, description and share controls, or show an empty state.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.discover;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.discover.DiscoverResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SubjectHeader;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.apache.commons.lang.StringUtils;

/**
 * 主题列表页
 */
public class SubjectSecretListActivity extends BaseDiscoverSecretListActivity
        implements View.OnClickListener, SubjectHeader.OnTypeChangedListener {

    /**
     * Built only inside the first global-layout callback, so it stays null until the header has
     * been measured.
     */
    protected QuickReturnListViewOnScrollListener quickReturnListener;
    private String subject;
    private String imageUrl; // 图片的url
    /**
     * Paging position copied into the feed module: zeroed for a new sort or a refresh, and set
     * from the adapter count on load-more.
     */
    private int pageMark = 0;
    /**
     * Records which top-bar style is applied, so showNavBar and hideNavBar run only when the style
     * changes, not on every scroll event.
     */
    private boolean navBarVisible = false;
    private Guidance guidance; //指引
    private TextSizedAlertDialogBuilder messageDialog;
    private SubjectHeader subjectHeader; //列表的顶部
    private ShareDialogHelper shareDialog;
    private String description; // 指导的description
    /**
     * Sort key sent to the feed module; onTypeChanged maps it to feedType.
     */
    private String subjectType = "RECOMMEND";

    /**
     * Selects which stored feed module is fetched; the starting value matches the starting sort
     * key RECOMMEND.
     */
    FeedType feedType = FeedType.SUBJECT_RECOMMEND;

    /**
     * 创建主题详情页Intnet
     *
     * @param context 上下文
     * @param title   主题内容
     */
    public static Intent createIntent(Context context, Guidance title) {
        // Defaults to a chat-screen intent with no extras. It is replaced by a subject-list intent
        // only when the content is non-empty after every '#' is stripped. For example, "#Travel#"
        // becomes "Travel", while "##" keeps the default. The stripped text is written back into
        // the passed Guidance.
        Intent intent = new Intent(context, GroupChatActivity.class);

        String subjectName = title.getContent();
        subjectName = subjectName.replaceAll("#", "");
        title.setContent(subjectName);
        if (subjectName.length() != 0) {
            EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.SUBJECT_CLICK, subjectName);
            intent = createIntent(context, SubjectSecretListActivity.class, FeedType.SUBJECT, subjectName);
            intent.putExtra("guidance", title);
        }
        return intent;
    }

    /**
     * Strips and tracks the title the same way, but starts the activity directly with only a
     * "subject" string extra; an empty or all-'#' title starts nothing.
     */
    public static void startSubject(Context context, String title) {
        String subjectName = title;
        subjectName = subjectName.replaceAll("#", "");
        if (subjectName.length() != 0) {
            EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.SUBJECT_CLICK, subjectName);
            Intent intent = createIntent(context, SubjectSecretListActivity.class, FeedType.SUBJECT, subjectName);
            intent.putExtra("subject", subjectName);
            context.startActivity(intent);
        }
    }

    /**
     * Like createIntent, but it starts the activity itself and never falls back to the chat
     * screen; the guidance is stored with its stripped content.
     */
    public static void startFromGuidance(Context context, Guidance title) {
        String subjectName = title.getContent();
        subjectName = subjectName.replaceAll("#", "");
        title.setContent(subjectName);
        if (subjectName.length() != 0) {
            EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.SUBJECT_CLICK, subjectName);
            Intent intent = createIntent(context, SubjectSecretListActivity.class, FeedType.SUBJECT, subjectName);
            intent.putExtra("guidance", title);
            context.startActivity(intent);
        }
    }

    /**
     * The subject is resolved in a fixed order. A Guidance's brief content wins over its content,
     * which wins over the plain extra, and a matching scheme link's subjectTitle overrides all of
     * them. This must finish before the bundle given to super.onCreate is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getActionBar().hide();
        applyTransparentStatusBar();

        // Extras may be absent (e.g. a scheme link); the start methods above always add "guidance"
        // or "subject".
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        guidance = (Guidance) extras.getSerializable("guidance");
        subject = extras.getString("subject");
        subjectHeader = new SubjectHeader(this);
        if (guidance != null) {

            description = guidance.getTitle();
            imageUrl = guidance.getImageUrl();
            subject = guidance.getContent();
            if (guidance.getBriefContent() != null) {
                subject = guidance.getBriefContent();
            }
            subjectHeader.getTv_subject_content().setVisibility(View.VISIBLE);
            subjectHeader.getTv_subject_content().setText(AppUtils.formatCount(guidance.getCount()) + "人回答了问题");
        } else {
            subjectHeader.getTv_subject_content().setVisibility(View.GONE);
        }

        // 支持Scheme External Route
        if ("mifeng".equals(getIntent().getScheme())
                && getIntent().getData() != null) {
            final Uri uri = getIntent().getData();
            // getQueryParameter returns null when the link has no subjectTitle, and that null
            // still replaces any subject found in the extras.
            subject = uri.getQueryParameter("subjectTitle");
        }


        // A restored bundle is reused if present; either way, "id" is overwritten with the subject
        // just resolved.
        if (savedInstanceState == null) {

            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("id", subject);
        savedInstanceState.putString("feedType", "subject");

        super.onCreate(savedInstanceState);
        setTitle(new LinkifyEditable(subject, 4));
        // The header and top-bar heights exist only after layout, so the offset measurement and
        // scroll wiring wait for the first global layout.
        subjectHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Unregisters after the first pass so the offsets and listener are set up once.
                subjectHeader.getHeader_layout().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The offset is how far the header reaches below the top bar; e.g. a 600px header
                // under a 150px bar gives 450. The list offset then adds up to the feed header
                // dimension plus the full 600px header. The quick-return header may slide up at
                // most 450px, leaving the top-bar-high strip in place.
                final int offset = subjectHeader.getHeader_layout().getHeight() - topLayout.getHeight();
                listView.setHeaderOffset(getResources().getDimensionPixelSize(R.dimen.feeds_header_height) + offset + topLayout.getHeight());

                quickReturnListener = new QuickReturnListViewOnScrollListener.Builder(
                        QuickReturnViewType.HEADER)
                        .header(subjectHeader)
                        .minHeaderTranslation(-offset)
                        .build();

                // Runs on every scroll event in addition to the quick-return header animation.
                quickReturnListener.registerExtraOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        // Ignores scroll events before the list has any child view.
                        if (view.getChildAt(0) != null) {

                            int[] location = new int[2];
                            subjectHeader.getHeader_layout().getLocationInWindow(location);


                            // These two click listeners are reassigned on each such scroll event.
                            // The invite button shares the header background's drawing cache as
                            // the image and marks the guidance to include it.
                            subjectHeader.getInvite_friend().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    subjectHeader.getThisBackground().setDrawingCacheEnabled(true);

                                    guidance.setAddImg(true);
                                    getShareDialog().shareGuidance(subjectHeader.getThisBackground().getDrawingCache(), guidance);
                                }
                            });

                            subjectHeader.getPublish_secret().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    publishSecret();
                                }
                            });

                            // Bottom edge of the header, measured below the top bar
                            final int pos = location[1] + subjectHeader.getHeader_layout().getHeight() - topLayout.getHeight();
                            // The opaque bar shows once the header's bottom edge is within 10px of
                            // the top bar, and navBarVisible makes each switch fire once. For
                            // example, pos going 40, 8, 3 calls showNavBar only at 8, and climbing
                            // back to 11 calls hideNavBar once.
                            if (pos <= 10 && !navBarVisible) {
                                navBarVisible = !navBarVisible;
                                showNavBar();

                            } else if (pos > 10 && navBarVisible) {
                                navBarVisible = !navBarVisible;
                                hideNavBar();
                            }
                        }
                    }
                });

                // AbsListView keeps a single scroll listener, so this replaces any listener set
                // earlier on the list.
                listView.setOnScrollListener(quickReturnListener);

            }
        });
        // Uses the description taken from the guidance extra; onFeedLoaded may replace it with a
        // loaded guidance's title.
        subjectHeader.setDesc(description, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMessageDialog(description);
            }
        });
        subjectHeader.setClickBackInterface(this);

        subjectHeader.getTv_subject_title().setContent(subject, ContextCompat.getColor(this, R.color.secret_card_view_linkify_text_1), 7);
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, subjectHeader.getThisBackground());
        }
        baseFeedLayout.addView(subjectHeader, 1); // 把主题header放在列表中最顶部

        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Share controls start hidden and appear only when a guidance enables them; onFeedLoaded
        // can change this again.
        setShareButtonVisible(false);
        if (guidance != null) {
            setShareButtonVisible(guidance.isShowShareButton());
        }
    }

    /**
     * The header's publish layout and the top-bar share button are always shown or hidden
     * together.
     */
    private void setShareButtonVisible(boolean flag){
        if(flag) {
            subjectHeader.publishLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            subjectHeader.publishLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }


    /**
     * Fades the top-bar background in over 300ms, switches to the non-white icon set and requests
     * dark status bar icons.
     */
    private void showNavBar() {

        final Animation ani_start = new AlphaAnimation(0, 1);
        ani_start.setDuration(300);
        backColorLayout.setAnimation(ani_start);
        backColorLayout.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ico_nav_fanhui);
        publishButton.setImageResource(R.drawable.ico_nav_fabu);
        shareButton.setImageResource(R.drawable.ico_nav_fenxiang);
        StatusBarUtils.setStatusBarDark(getWindow(), true);
    }

    /**
     * Reverses showNavBar with a slower 600ms fade; INVISIBLE keeps the background's space in the
     * layout.
     */
    private void hideNavBar() {
        final Animation ani_start = new AlphaAnimation(1, 0);
        ani_start.setDuration(600);
        backColorLayout.setAnimation(ani_start);
        backColorLayout.setVisibility(View.INVISIBLE);
        backButton.setImageResource(R.drawable.ico_nav_fanhui_white);
        publishButton.setImageResource(R.drawable.ico_nav_fabiao_white);
        shareButton.setImageResource(R.drawable.ico_nav_fenxiang_white);
        StatusBarUtils.setStatusBarDark(getWindow(), false);
    }

    /**
     * Shared by the header button, the top-bar button and the empty state; guidance is null here
     * when the page was opened by subject name or link.
     */
    private void publishSecret() {
        PublishSecretActivity.startInCircle(this, null, guidance, subject, FeedType.CIRCLE);
    }

    /**
     * 当回答类型(最新,最早,推荐)改变
     */
    @Override
    public void onTypeChanged(String item) {
        // For example, "NEWEST" selects SUBJECT_NEWEST. An unknown item still becomes subjectType
        // but leaves feedType unchanged.
        subjectType = item;
        if (item.equals("RECOMMEND")) {
            feedType = FeedType.SUBJECT_RECOMMEND;
        } else if (item.equals("EARLIEST")) {
            feedType = FeedType.SUBJECT_EARLIEST;
        } else if (item.equals("NEWEST")) {
            feedType = FeedType.SUBJECT_NEWEST;
        }
        // Applies to the module fetched last; loadFeed then fetches the module for the new type
        // and stamps the sort key on it again.
        feedModule.setSubjectType(item);
        // A new sort order starts again from the first page, and loadFeed reloads the feed.
        pageMark = 0;
        loadFeed();
    }

    /**
     * Fetches the stored module keyed by feedType and subject, keeps it in the feedModule field
     * and stamps it with the current type, sort key and page mark. Callers must therefore update
     * those fields before calling it.
     */
    @Override
    protected FeedModule getCurrentFeedModule() {
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, subject);
        feedModule.setFeedType(feedType);
        feedModule.setSubjectType(subjectType);
        feedModule.setPageMark(pageMark);
        return feedModule;

    }

    @Override
    protected boolean canLoadMore() {
        // Load-more is never disabled; paging depends only on pageMark.
        return true;
    }

    @Override
    protected void onFeedLoaded(DiscoverResultData discoverResultData) {

        // Only the RECOMMEND sort re-shows the count line; other sorts leave its visibility as it
        // was.
        if ("RECOMMEND".equals(discoverResultData.getFeedModule().getSubjectType())) {
            subjectHeader.getTv_subject_content().setVisibility(View.VISIBLE);
        }
        FeedModule feedModule = discoverResultData.getFeedModule();
        if (feedModule != null) {
            subjectHeader.getTv_subject_content().setText(feedModule.getCount() + "人回答了问题");
            FeedModule.HomeExtra homeExtra = feedModule.getHomeExtra();
            if (homeExtra != null) {
                // A module whose HomeExtra has no guidance sets the field to null, which later
                // shares and publishes then see.
                guidance = homeExtra.getGuidance();
                if (guidance != null) {

                    // 图片的url
                    if (guidance.getImageUrl() != null) {
                        ImageLoader.getInstance().displayImage(guidance.getImageUrl(), subjectHeader.getThisBackground());
                    }
                    if (guidance.getTitle() != null) {
                        // The listener reads the guidance field at click time, so it shows the
                        // title of whichever guidance is current then.
                        subjectHeader.setDesc(guidance.getTitle(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showMessageDialog(guidance.getTitle());

                            }
                        });
                    }
                    setShareButtonVisible(guidance.isShowShareButton());
                }
            }
        }

        // getCurrentFeedModule here fetches the module again from storage for the current type.
        emptyView.setVisibility(View.GONE);
        // The header's own empty view is used for the empty state, while emptyView is always
        // hidden here.
        if (getCurrentFeedModule().getFeeds().size() == 0) {
            showEmptyState();
        } else{
            subjectHeader.getEmpty().setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadFeed() {
        // Reloads using the current pageMark; onTypeChanged zeroes it before calling this.
        feedManager.reloadFeed(getCurrentFeedModule());
    }

    @Override
    protected void refreshFeed() {
        // pageMark must be zeroed before getCurrentFeedModule copies it into the module.
        pageMark = 0;
        feedManager.refreshFeed(getCurrentFeedModule());
    }

    @Override
    protected void loadMore() {
        final int pos = listView.getAdapter().getCount();
        // For example, 22 adapter rows give pageMark 20 for the next page request.
        pageMark = pos - 2;
        feedManager.loadMoreFeed(getCurrentFeedModule());
    }

    @Override
    protected boolean canOpenSubject(String subject) {
        // Stops a link to this same subject from reopening the page: "#Foo#" matches subject "Foo"
        // once the '#' characters are stripped.
        return !StringUtils.equals(this.subject, subject.replaceAll("#", ""));
    }

    @Override
    protected void onFeedLoadError(BaseResponse baseResponse) {
        // Falls back to the generic server-error string when the response message is null or
        // empty.
        final String errMsg = !StringUtils.isEmpty(baseResponse.getErrMsg()) ? baseResponse.getErrMsg() : getString(R.string.toast_server_error);
        showMessageDialog(errMsg);
    }

    /**
     * 显示消息悬浮框
     *
     * @param message 消息
     */
    @Override
    protected void showMessageDialog(String message) {

        // Built once and reused; only the message is replaced on each call.
        if (messageDialog == null) {

            messageDialog = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), eventBus);
            messageDialog.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        messageDialog.setMessage(message);
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 refreshes with the current sort and the current pageMark, which is not
        // reset here.
        if (requestCode == 0) {

            // 刷新当前页
            feedManager.refreshFeed(getCurrentFeedModule());
        }

    }

    /**
     * Created on first share with its own new EventBus instance, unlike the message dialog, which
     * uses the activity's eventBus.
     */
    private ShareDialogHelper getShareDialog() {
        if (shareDialog == null) {
            this.shareDialog = new ShareDialogHelper(this, getResources().getDisplayMetrics(), new EventBus());
        }
        return this.shareDialog;
    }

    /**
     * Fills the header's empty view, whose button opens the publish screen like the other publish
     * controls.
     */
    private void showEmptyState() {
        subjectHeader.getEmpty().setVisibility(View.VISIBLE);
        subjectHeader.getEmpty().setEmptyTitle(getString(R.string.subject_is_empty));
        subjectHeader.getEmpty().setButtonTitle(getString(R.string.send_first_message));
        subjectHeader.getEmpty().setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        subjectHeader.getEmpty().setButtonLisntener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                publishSecret();
            }
        });
    }

    /**
     * From API 21 content is laid out behind a fully transparent bar that the window draws; on API
     * 19–20 only the translucent flag is added; older versions are left unchanged.
     */
    protected void applyTransparentStatusBar() {


        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {

        // The share branch uses the header background's drawing cache as the image; the share
        // button is visible only after a guidance has enabled it.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(publishButton)) {
            publishSecret();
        } else if (v.equals(shareButton)) {
            subjectHeader.getThisBackground().setDrawingCacheEnabled(true);

            guidance.setAddImg(true);
            getShareDialog().shareGuidance(subjectHeader.getThisBackground().getDrawingCache(), guidance);
        }
    }
}
