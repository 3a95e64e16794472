/*
 * Shows one bibi topic with its title, description, media, two-option vote bar, link card, king
 * and high feeds, and a two-tab pager of feed lists. The first detail request builds the whole
 * screen through bindDetail; later requests, made when a result comes back from another screen,
 * only rebind the header through bindBibi and refresh the visible list. The current sort is shared
 * with the pager fragments and with BibiDataManager, and each tab keeps its own last sort choice.
 * Storage and follow observers are registered in onCreate and removed in onDestroy, and vote,
 * share and publish actions go through BibiPresenter with toasts on failure.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.bibi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiData;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiDataManager;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiDetail;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiMobileLink;
import com.belvinia.mifengapp.mifeng.models.bibi.Option;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.bibi.BibiSort;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FollowObserver;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FollowChangeEvent;
import com.belvinia.mifengapp.mifeng.network.domain.SecretCreateResp;
import com.belvinia.mifengapp.mifeng.services2.BibiPresenter;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.bibi.BibiPagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.widgets.EventProgressDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BibiCountDownTimer;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BibiHighView;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BibiKingView;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BibiSortView;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.ExpandTextView;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.MyProgressView;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.stickyheadview.NRStickyLayout2;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BibiDetailTabItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BibiSortTabItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.belvinia.mifengapp.servermodels.MobileFeed;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity for one bibi, found by bibiId; it is its own click listener for the back, share, push
 * and personal share buttons.
 */
public class BibiDetailActivity extends BaseMimiActivity implements View.OnClickListener {
    private BibiSortView sortView;
    private BibiKingView kingView;
    private BibiPresenter bibiService;
    private BibiHighView highView;
    private TextView titleText;
    private TextView attenText;
    private MyProgressView progressView;
    private ImageView bibiImageView;
    private ImageView imageLayout;
    private FrameLayout progressLayout;
    private NRStickyLayout2 stickyLayout;
    private TextView shareButton;
    private TextView pushButton;
    private MFSmartTabLayout tabLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    private TextView redDescView;
    private TextView blueDescView;
    private ExpandTextView descText;
    private WebView webView;
    private TextView linkContentView;
    private TextView linkUrlView;
    private ImageView linkImageView;
    private ImageView rewardImageView;
    private ImageView progressBgView;

    private ImageView bgImageView;
    private ImageView darkBgImageView;
    private RelativeLayout linkLayout;
    private LinearLayout progressTextLayout;
    private ImageView backButton;
    private ImageView shareImage;

    /**
     * Sort passed to requests, to BibiDataManager and to the fragments. It always equals colorSort
     * or timeSort, depending on the selected tab.
     */
    private BibiSort currentSort = BibiSort.BIBI_ALL;
    /**
     * Last sort chosen on tab 0 (all, red or blue), restored when the user returns to that tab.
     */
    private BibiSort colorSort = BibiSort.BIBI_ALL;
    /**
     * Last sort chosen on tab 1 (new or hot), restored when the user returns to that tab.
     */
    private BibiSort timeSort = BibiSort.BIBI_NEW;
    /**
     * Feed type used to look up feedModule, the module the king feeds are parsed into and read
     * back from by feedObserver.
     */
    private FeedType feedType = FeedType.BIBI_DETAIL_KINGS;
    private BibiPagerAdapter pagerAdapter;

    private ShareDialogHelper shareManager;
    private EventProgressDialog loadingDialog;

    /**
     * King feeds last parsed in bindDetail or reloaded by feedObserver. It can become null when
     * storage returns null.
     */
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Personal share secret, cached after the first successful checkSharedSecret so that later
     * shares skip the request.
     */
    private Secret secret;
    private String bibiId;
    private FrameLayout topLayout;
    private FeedModule feedModule;
    /**
     * Read from the bbKingIsYou extra. When true, the king dialog opens right after the first
     * request is sent.
     */
    private boolean isKing = false;

    private BaseStorage.DataChangeObserver feedObserver;
    private FollowObserver followObserver;


    /**
     * Tab views built once in bindDetail, in the same order as getTabTitles.
     */
    ArrayList<BaseTab> tabs = new ArrayList<>();

    /**
     * Kept in a field so that the guide's own dismiss callback can reach it and hide it.
     */
    GuideView guideView;
    private BibiDataManager dataManager;
    /**
     * Bibi from the latest detail response. It stays null until the first response is bound, and
     * share paths check it before use.
     */
    private Bibi bibi;

    /**
     * Builds an intent but does not start it. It carries both the id and the king flag, so the
     * caller can start it, for example for a result.
     */
    public static Intent startWithKingFlag(Context context, String bibiId, boolean isKing) {
        Intent intent = new Intent(context, BibiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bibiId", bibiId);
        bundle.putBoolean("bbKingIsYou", isKing);
        intent.putExtras(bundle);
        return intent;
    }
    /**
     * Starts the screen at once with only the id, so isKing falls back to false in onCreate.
     */
    public static void start(Context context, String bibiId) {
        Intent intent = new Intent(context, BibiDetailActivity.class);
        intent.putExtra("bibiId", bibiId);
        context.startActivity(intent);
    }

    /**
     * Called from onCreate before initViews. The callbacks refer to kingView and highView, which
     * initViews assigns, so they must not fire before the views exist.
     */
    private void registerObservers(){

        // One observer is registered on both the secret storage and the feed storage. Any change
        // in either reloads the king feeds of this screen's feedModule: a non-null list shows
        // kingView, null hides it.
        feedObserver = new BaseStorage.DataChangeObserver() {
            @Override
            public void onDataChanged(final BaseStorage.StorageNotifyData data) {
                feeds = AppFacade.instance().getFeedStorage().getFeeds(feedModule);
                if(feeds != null) {
                    kingView.setVisibility(View.VISIBLE);
                    kingView.setFeeds(feeds);
                }
                else
                    kingView.setVisibility(View.GONE);
            }
        };
        appFacade.getSecretStorage().registerObserver(feedObserver);
        appFacade.getFeedStorage().registerObserver(feedObserver);

        // Refreshes the high feed adapter after a follow change succeeds, so follow states on
        // those cards stay current.
        followObserver = new FollowObserver() {
            @Override
            protected void onChangeSuess(FollowChangeEvent followChangeEvent) {
                highView.refreshAdapter();
            }


        };
        HandlerRegistry.getInstance().getFollowHandler().addObserver(followObserver);

    }

    /**
     * Undoes each registration made in registerObservers and stops the countdown. An observer
     * added there without a matching removal here would keep a reference to this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        appFacade.getSecretStorage().unregisterObserver(feedObserver);
        appFacade.getFeedStorage().unregisterObserver(feedObserver);
        HandlerRegistry.getInstance().getFollowHandler().deleteObserver(followObserver);
        countDownTimer.cancelCountDown();
        super.onDestroy();
    }

    /**
     * The order matters. Views and observers come first, detailCallback must be assigned before
     * requestDetail uses it, and bibiService and feedModule must exist before the request is sent
     * and before its response is parsed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        AppUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.bibi_detail_header);
        bibiId = getIntent().getStringExtra("bibiId");
        // A deep link with scheme mifeng replaces the extra with its bid query parameter. For
        // example, a URI with bid=42 gives bibiId "42". A missing parameter leaves bibiId null.
        if("mifeng".equals(getIntent().getScheme()) && getIntent().getData() != null) {
            bibiId = getIntent().getData().getQueryParameter("bid");
        }

        registerObservers();
        initViews();

        // Handles every detail response. The isResume flag is read back from the request body map.
        // False marks the first load, which hides the loading dialog and builds the full screen.
        // True marks a reload after another screen returns, which rebinds only the header and
        // refreshes the visible list.
        detailCallback = new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest apiRequest, JsonResponse jsonResponse) {
                // Unboxing assumes the request body is a map holding a boolean under isResume, as
                // put there by requestDetail through loadBibiSecrets.
                boolean isResume = (boolean) ((Map)apiRequest.getBody()).get("isResume");
                if(!isResume)
                    hideLoading();
                if (jsonResponse.isSuccess()) {
                    try {
                        BibiDetail model = AppFacade.instance().getJacksonMapper().fromJson(jsonResponse.getJsonData().toString(), BibiDetail.class);
                        // On a reload the cached detail is cleared first, so bindBibi stores a
                        // fresh copy under the current sort before the visible fragment asks for
                        // it again.
                        if(isResume) {
                            dataManager.clean();
                            bindBibi(model);
                            BibiMenuAction action = model.getShowType();
                            updateActionButtons(action);

                            Fragment fragment = getVisibleFragment();
                            if (fragment != null && fragment instanceof BibiDetailFragment){
                                ((BibiDetailFragment) fragment).refreshForSort(currentSort);
                            }
                        } else {
                            bindDetail(model);
                        }
                        // needRefresh is set by onActivityResult. It asks for the vote tip dialog
                        // after a publish result, and showVoteTipDialog itself skips null and
                        // HIDDEN actions.
                        if(needRefresh && model != null) {
                            showVoteTipDialog(model.getShowType());
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        ToastHelper.showToast(BibiDetailActivity.this, "获取失败，请稍后再试", Toast.LENGTH_LONG);
                    }
                } else {
                    // Any server error shows the message in a dialog whose only button closes the
                    // screen. isFinishing guards against showing a dialog on an activity that is
                    // already going away.
                    final TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(BibiDetailActivity.this, displayMetrics, eventBus);
                    dialog.setMessage(jsonResponse.getErrMsg());
                    dialog.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    });
                    if(!isFinishing())
                        dialog.show();
                }

            }
        };
        bibiService = new BibiPresenter();

        // The data manager is a shared singleton, so it is cleared here to drop detail data left
        // by an earlier bibi screen.
        dataManager = BibiDataManager.getInstance();
        dataManager.clean();

        // Must run after bibiId is final, including the deep link override, because the module is
        // keyed by type and id.
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, bibiId);

        showLoading();
        requestDetail(false);
        isKing = getIntent().getBooleanExtra("bbKingIsYou", false);
        if(isKing) {
            showKingDialog();
        }

        // Reports a view event for this bibi id on every creation, before any response arrives.
        EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createViewSecretEvent("0", EventReporter.TrackingEvent.BIBI_DETAIL.toString(),bibiId));

    }

    /**
     * Points the sticky layout at the list of the current page so that header collapse follows
     * that list. It returns early when the fragment manager holds no fragments yet. It runs from
     * the adapter's primary item callback and at the end of bindDetail.
     */
    private void updateScrollableView() {
        int currPage = viewPager.getCurrentItem();
        if(pagerAdapter.getFragmentManager().getFragments().size() == 0) {
            return;
        }
        // Assumes the fragment manager's list index lines up with the pager position, the same
        // assumption refreshFragmentSort makes.
        Fragment fragment = pagerAdapter.getFragmentManager().getFragments().get(currPage);
        if (fragment instanceof BibiDetailFragment) {
            View scrollableView = ((BibiDetailFragment) fragment).getListView();
            stickyLayout.setCurrentScrollableView(scrollableView);
        }
    }

    /**
     * Binds the header parts shared by the first load and reloads. It stores the detail in the
     * data manager under currentSort, then sets the title and counts, the vote and link block,
     * high feeds, the blurred background and the countdown. It also updates this.bibi, which the
     * share actions and tab listeners read.
     */
    private void bindBibi(BibiDetail model) {
        dataManager.saveBibiDetail(model, currentSort);

        Bibi bibi = model.getBibi();
        this.bibi = bibi;
        List<MobileFeed> highs = model.getFines();

        attenText.setText(bibi.getParticipate() + "人已参与话题");
        titleText.setText(bibi.getTitle());
        rewardImageView.setVisibility(bibi.isRewardEnable() ? View.VISIBLE : View.GONE);
        if(TextUtils.isEmpty(bibi.getDescription())) {
            descText.setVisibility(View.GONE);
        }else {
            descText.setVisibility(View.VISIBLE);
            descText.setCloseText(bibi.getDescription());
        }
        // The progress block shows when options, a link or both exist. When exactly one of them
        // exists, the background is set to 100dp high. When both exist, its layout height is left
        // as it is.
        if(bibi.getOptions() == null && bibi.getMobileLink() == null) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            boolean onlyBibi =  (bibi.getMobileLink() == null && bibi.getOptions() != null);
            boolean onlyLink =  (bibi.getOptions() == null && bibi.getMobileLink() != null);
            if(onlyBibi || onlyLink) {
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBgView.getLayoutParams();
                layoutParams.height = AppUtils.dipToPx(100);
                progressBgView.setLayoutParams(layoutParams);
            }
            bindVote(bibi.isSurveyEnable(), bibi.getOptions());
            final BibiMobileLink link = bibi.getMobileLink();
            if(link != null) {
                linkLayout.setVisibility(View.VISIBLE);
                // The link image and text are set only when present, so a missing value leaves the
                // layout's default view content.
                if(link.getLinkImage() != null ){
                    ImageLoader.getInstance().displayImage(link.getLinkImage().getUrl(), linkImageView, AppUtils.roundedRgbDisplayOptions(4));
                }
                if(!TextUtils.isEmpty(link.getLinkText())) {
                    linkContentView.setText(link.getLinkText());
                }
                // The click opens the URL in the app's web view screen only when it is non-empty.
                // Otherwise the tap does nothing.
                linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(link.getLinkUrl())) {
                            WebViewActivity.startWithUrl(BibiDetailActivity.this, link.getLinkUrl(), false);
                        }
                    }
                });
            } else {
                linkLayout.setVisibility(View.GONE);
            }
        }

        // High feeds are parsed into their own BIBI_DETAIL_HIGH module and stored with RELOAD, so
        // they replace earlier ones rather than adding to them. An empty or null list hides
        // highView.
        if(highs != null && highs.size() > 0)
        {
            FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.BIBI_DETAIL_HIGH, bibiId);
            ArrayList<MobileFeed> mobileFeeds = new ArrayList<>();
            mobileFeeds.addAll(highs);
            List<Feed> feeds = FeedParser.parseFeeds(feedModule, mobileFeeds);
            AppFacade.instance().getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, FeedEvent.RELOAD);
            if(feeds != null && feeds.size() > 0) {
                highView.setData(feeds);
                highView.setVisibility(View.VISIBLE);

            }
        }else {
            highView.setVisibility(View.GONE);
        }

        // The background image is also copied into imageLayout once it loads. The scroll listener
        // in initViews fades imageLayout in as the header scrolls.
        ImageLoader.getInstance().displayImage(bibi.getBackgroundImage().getUrl(), bgImageView, AppUtils.roundedDisplayOptions(1), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                imageLayout.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // The countdown is shown only for reward bibis and started only when an end time exists,
        // using its epoch milliseconds. INVISIBLE rather than GONE keeps its space in the layout.
        if(bibi != null) {
            if(bibi.isRewardEnable()) {
                countDownTimer.setVisibility(View.VISIBLE);
                if(bibi.getEndTime() != null) {
                    countDownTimer.startCountDown(bibi.getEndTime().getTime());
                    countDownTimer.setStatus(bibi.getStatus());
                }
            }else {
                countDownTimer.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * One-time setup on the first load. After bindBibi it builds the tabs and pager, wires tab,
     * page and sort listeners, binds king feeds, and picks the header media. Reloads skip this
     * method, so tabs and listeners are not added twice.
     */
    private void bindDetail(BibiDetail model) {
        bindBibi(model);
        List<MobileFeed> kings = model.getKings();
        // One tab item per title, with its underline hidden. The order must match getTabTitles,
        // because the listeners treat position 0 as the colour sort tab and position 1 as the time
        // sort tab.
        for(int i=0; i < getTabTitles().size(); i++) {
            String title = getTabTitles().get(i);
            BibiSortTabItem tabItem = new BibiSortTabItem(this, title);
            tabItem.setLineVisivility(View.GONE);
            tabs.add(tabItem);
        }
        tabLayout.setTabs(tabs);

        pagerAdapter = new BibiPagerAdapter(getSupportFragmentManager(), getTabTitles(), new BibiPagerAdapter.OnPrimaryItemListener() {
            @Override
            public void onPrimaryItemSelected() {
                updateScrollableView();
            }
        });
        pagerAdapter.setSortType(bibiId);
        // The colour sort bar appears only for an enabled survey with exactly two options. The
        // same test is repeated when tab 0 is selected.
        boolean visible = bibi.isSurveyEnable() && bibi.getOptions() != null && bibi.getOptions().size() == 2;
        sortView.setVisibility(visible ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Tab clicks and page swipes run the same steps: mark only the chosen tab selected,
        // restore that tab's saved sort into currentSort, then push it to the fragment. For
        // example, pick red on tab 0, move to tab 1 (currentSort becomes timeSort, which is new by
        // default), then return, and currentSort is red again.
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                for(BaseTab tab : tabLayout.tabs) {
                    tab.setTabSelect(false);
                }
                tabLayout.tabs.get(position).setTabSelect(true);
                if (position == 0) {
                    sortView.setTabVisible(bibi.isSurveyEnable() && bibi.getOptions() != null && bibi.getOptions().size() == 2);
                    sortView.setSortTabs(colorSort);
                    currentSort = colorSort;
                } else {
                    sortView.setVisibility(View.VISIBLE);
                    sortView.setTimeSortTabs(timeSort);
                    currentSort = timeSort;
                }
                refreshFragmentSort(position);
            }
        });
        // Maps the tapped sort item to a BibiSort by its type string. On the colour bar, any type
        // other than blue or red falls back to all, and on the time bar anything other than hot
        // falls back to new. Only the saved sort of the matching tab changes.
        sortView.setOnTabSelectListener(new BibiSortView.OnTabSelectListener() {
            @Override
            public void onTabSelect(BibiDetailTabItem item) {
                if(item.getIndex() == 0) {
                    if(item.getType().equals(BibiSort.BIBI_BULE.getType())) {
                        colorSort = BibiSort.BIBI_BULE;
                    } else if(item.getType().equals(BibiSort.BIBI_RED.getType())) {
                        colorSort = BibiSort.BIBI_RED;
                    } else {
                        colorSort = BibiSort.BIBI_ALL;
                    }
                    currentSort = colorSort;

                }else {
                    if(item.getType().equals(BibiSort.BIBI_HOT.getType())) {
                        timeSort = BibiSort.BIBI_HOT;
                    } else {
                        timeSort = BibiSort.BIBI_NEW;
                    }
                    currentSort = timeSort;
                }
                refreshFragmentSort(item.getIndex());
            }
        });

        (tabLayout).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for(BaseTab tab : tabLayout.tabs) {
                    tab.setTabSelect(false);
                }
                tabLayout.tabs.get(position).setTabSelect(true);

                if(position == 0) {
                    sortView.setTabVisible(bibi.isSurveyEnable() && bibi.getOptions() != null && bibi.getOptions().size() == 2);
                    sortView.setSortTabs(colorSort);
                    currentSort = colorSort;
                } else {
                    sortView.setVisibility(View.VISIBLE);
                    sortView.setTimeSortTabs(timeSort);
                    currentSort = timeSort;
                }
                refreshFragmentSort(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // King feeds are parsed into this screen's feedModule and stored with REFRESH. The result
        // also fills the feeds field that feedObserver later replaces.
        kingView.setVisibility(View.GONE);
        if(kings != null && kings.size() > 0 )
        {
            kingView.setVisibility(View.VISIBLE);
            feeds = FeedParser.parseFeeds(feedModule, kings);
            AppFacade.instance().getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, FeedEvent.REFRESH);

            kingView.setFeeds(feeds);
        }else {
            kingView.setVisibility(View.GONE);
        }


        // The dark overlay shows only when the bibi has no image.
        darkBgImageView.setVisibility(bibi.getImage() == null ? View.VISIBLE : View.GONE);
        // Header media priority: a video URL first, shown in the web view as an iframe page; then,
        // when there is no image, a title-only header; then the image URL; then the background
        // image URL.
        if(!TextUtils.isEmpty(bibi.getVideoUrl())) {
            String videoUrl = bibi.getVideoUrl();
            webView.setVisibility(View.VISIBLE);
            bibiImageView.setVisibility(View.GONE);
            String html = buildVideoHtml(videoUrl);
            webView.loadData(html,"text/html","utf-8");
        }else
        if(bibi.getImage() == null) {
            webView.setVisibility(View.GONE);
            // Posted so that it runs after layout, when the title's screen position and line count
            // are known. The backgrounds are made tall enough to cover the title. For example, a
            // title top at 300px with 2 lines of 50px gives 300 + 100 + 20 = 420px. A position of
            // 0 or less falls back to 200dp.
            titleText.post(new Runnable() {
                @Override
                public void run() {
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bgImageView.getLayoutParams();
                    final int[] location = new int[2];
                    titleText.getLocationOnScreen(location);
                    layoutParams.height = location[1] + titleText.getLineHeight() * titleText.getLineCount() + 20;
                    if(location[1] <= 0 ) {
                        layoutParams.height = AppUtils.dipToPx(200);
                    }
                    bgImageView.setLayoutParams(layoutParams);
                    darkBgImageView.setLayoutParams(layoutParams);
                }
            });
        } else if(bibi.getImage() != null && !TextUtils.isEmpty(bibi.getImage().getUrl())) {
            bibiImageView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            String url = bibi.getImage().getUrl();
            ImageLoader.getInstance().displayImage(url, bibiImageView);
        } else if(!TextUtils.isEmpty(bibi.getBackgroundImage().getUrl())) {
            bibiImageView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            String url = bibi.getBackgroundImage().getUrl();
            ImageLoader.getInstance().displayImage(url, bibiImageView);

        }
        // Buttons are set last from the response's show type, and the scroll target is linked once
        // the adapter exists.
        BibiMenuAction action = model.getShowType();
        updateActionButtons(action);

        updateScrollableView();
    }

    /**
     * Looks up every view and sets click routing, web view settings, pull to refresh, sticky
     * scroll behaviour, the vote callback and the description width. It must run before any detail
     * response is bound, because the bind methods use these fields.
     */
    private void initViews() {
        shareButton = (TextView) findViewById(R.id.shareButton);
        pushButton = (TextView) findViewById(R.id.pushButton);
        countDownTimer = (BibiCountDownTimer) findViewById(R.id.bibiCountDownTime);
        kingView = (BibiKingView) findViewById(R.id.bibiKingView);
        highView = (BibiHighView) findViewById(R.id.bibiHighView);
        tabLayout = (MFSmartTabLayout) findViewById(R.id.bibiSmartTab);
        sortView = (BibiSortView) findViewById(R.id.bibiSortView);
        viewPager = (ViewPager) findViewById(R.id.id_nr_stickylayout_viewpage);
        attenText = (TextView) findViewById(R.id.tv_bibi_atten);
        titleText = (TextView) findViewById(R.id.tvHeadTitle);
        descText = (ExpandTextView) findViewById(R.id.tvDesc);
        progressView = (MyProgressView) findViewById(R.id.myProgressView);
        redDescView = (TextView) findViewById(R.id.tvRedDesc);
        blueDescView = (TextView) findViewById(R.id.tvBlueDesc);
        webView = (WebView) findViewById(R.id.bibiWebView);
        bibiImageView = (ImageView) findViewById(R.id.bibiImageView);
        topLayout = (FrameLayout) findViewById(R.id.topLayout);
        imageLayout = (ImageView) findViewById(R.id.imageLayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefreshLayout);
        stickyLayout = (NRStickyLayout2) findViewById(R.id.sticky_view_layout);
        linkContentView = (TextView) findViewById(R.id.linkContentTv);
        linkUrlView = (TextView) findViewById(R.id.linkUrlTv);
        linkImageView = (ImageView) findViewById(R.id.linkImg);
        linkLayout = (RelativeLayout) findViewById(R.id.linkRl);
        rewardImageView = (ImageView) findViewById(R.id.rewardImg);
        progressBgView = (ImageView) findViewById(R.id.bibiProgressBg);
        progressTextLayout = (LinearLayout) findViewById(R.id.progressText);
        backButton = (ImageView) findViewById(R.id.back);
        shareImage = (ImageView) findViewById(R.id.share);
        bgImageView = (ImageView) findViewById(R.id.bibiBg);
        darkBgImageView = (ImageView) findViewById(R.id.bibiDarkBg);
        progressLayout = (FrameLayout) findViewById(R.id.llProgress);

        backButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);
        // Remote web content debugging is turned on only on API 19 and above, and only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setInitialScale(100);
        // The default zoom depends on screen density: 240dpi gives FAR, 160dpi gives MEDIUM, and
        // any other density gives CLOSE.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi == 240) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //support js
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Navigations inside the video page are loaded in this same web view.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        refreshLayout.setColorSchemeResources(R.color.protocol_link,
                R.color.colorPrimary);
        // Pull to refresh reloads only a visible BibiDetailFragment, using currentSort. The
        // spinner is cleared only in that branch.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Fragment fragment = getVisibleFragment();
                if (fragment != null && fragment instanceof BibiDetailFragment) {
                    ((BibiDetailFragment) fragment).refreshForSort(currentSort);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Pull to refresh is allowed only at offset 0, so a downward swipe on a scrolled header
        // scrolls rather than refreshes. The alpha of imageLayout is offset / 200: 100px gives 0.5
        // and 200px gives full opacity.
        stickyLayout.setScrollListener(new NRStickyLayout2.ScrollListener() {
            @Override
            public void onScroll(int oldOffset, int offset) {
                if (offset == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                imageLayout.setAlpha(offset / 200f);
            }
        });

        // Shared by both vote buttons. On success it caches the returned options in BibiPresenter
        // and rebinds the vote bar with the new rates. A parse failure or a server error only
        // shows a toast.
        voteCallback = new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest apiRequest, JsonResponse jsonResponse) {
                if(jsonResponse.isSuccess()) {
                    try {
                        BibiData body = AppFacade.instance().getJacksonMapper().fromJson(jsonResponse.getJsonData().toString(), BibiData.class);
                        Bibi bibi = body.getBibi();
                        BibiPresenter.cacheOptions(bibi);

                        bindVote(bibi.isSurveyEnable(), bibi.getOptions());
                        ToastHelper.showToast(BibiDetailActivity.this, "投票成功", Toast.LENGTH_LONG);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        ToastHelper.showToast(BibiDetailActivity.this, "获取失败，请稍后再试", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastHelper.showToast(BibiDetailActivity.this, jsonResponse.getErrMsg(), Toast.LENGTH_LONG);
                }
            }
        };

        // The description wraps at screen width minus 3dp. For example, 1080px minus 9px at
        // density 3 gives 1071px. It is collapsed to 3 lines.
        int descLayoutParams = AppUtils.getScreenWidth(this) - AppUtils.dipToPxWithContext(this, 3);
        descText.setLayoutWidth(descLayoutParams);
        descText.setMaxLines(3);
    }

    /**
     * Sends currentSort to the fragment at the given position. That position must be a valid index
     * in the fragment manager's list.
     */
    private void refreshFragmentSort(int position) {
        Fragment fragment = pagerAdapter.getFragmentManager().getFragments().get(position);
        if(fragment instanceof BibiDetailFragment) {
            ((BibiDetailFragment) fragment).switchSort(currentSort);
        }
    }

    /**
     * Returns the first non-null visible fragment, or null when none is visible. The refresh and
     * reload paths ignore anything that is not a BibiDetailFragment.
     */
    public Fragment getVisibleFragment() {
        Fragment result = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                result = fragment;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a new list on each call. The two titles are in fixed order: index 0 is the colour
     * sort tab and index 1 is the time sort tab.
     */
    private ArrayList<String> getTabTitles() {
        ArrayList<String> tabTitles = new ArrayList<String>();
        tabTitles.add("热门");
        tabTitles.add("时间");
        return tabTitles;
    }

    /**
     * The top share button shares the bibi itself once it is loaded. The bottom share button
     * shares the user's personal secret, and the push button first checks that publishing is
     * allowed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                if(bibi != null) {
                    EventReporter.reportV2Event(EventReporter.V2Event._bibi_fenxiang);
                    getShareManager().shareBibi(bibi);
                }
                break;
            case R.id.pushButton: //参与
                openPublish();
                break;
            case R.id.shareButton: //分享
                EventReporter.reportV2Event(EventReporter.V2Event._bibi_geren_fenxiang);
                sharePersonal();
                break;
            default:
                break;
        }
    }

    /**
     * The neutral button has no listener, so pressing it only closes the dialog. Any dismissal
     * then opens bibi sharing, but only if the detail has already arrived, because this runs right
     * after the first request is sent.
     */
    protected void showKingDialog() {
        final TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setTitle(R.string.bbKingIsYou);
        dialog.setMessage(R.string.youGetMyMoney);
        dialog.setNeutralButton(R.string.goToZhuangbility, null);
        dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(bibi != null) {
                    getShareManager().shareBibi(bibi);
                }
            }
        });
    }

    /**
     * Created on first use and then reused, with its own new EventBus rather than the activity's.
     */
    private ShareDialogHelper getShareManager(){
        if(shareManager == null){
            shareManager = new ShareDialogHelper(this,
                    this.getResources().getDisplayMetrics(),
                    new EventBus());
        }
        return shareManager;
    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    private void showLoading() {
        if(loadingDialog == null)
            loadingDialog = new EventProgressDialog(this, this.getEventBus());
        loadingDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it before showLoading or
     * twice is harmless.
     */
    private void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private HttpProcessor.ResultCallback detailCallback;
    /**
     * Always requests the first page (0) with REFRESH and the type of currentSort. isResume
     * travels with the request so that detailCallback can tell a first load from a reload.
     */
    private void requestDetail(boolean isResume) {
        bibiService.loadBibiSecrets(bibiId, currentSort.getType(), 0, FeedEvent.REFRESH,"","", isResume, detailCallback);
    }

    /**
     * Asks the server whether the user may publish in this bibi. On success it opens the publish
     * screen with the loaded bibi; on failure it shows the server message.
     */
    private void openPublish() {
        bibiService.checkCreateSecret(this, bibiId, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse jsonResponse) {
                if (jsonResponse.isSuccess()) {
                    PublishSecretActivity.startFromBibi(BibiDetailActivity.this, null, bibi, FeedType.BIBI);
                } else {
                    ToastHelper.showToast(BibiDetailActivity.this, jsonResponse.getErrMsg(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The first call fetches the user's shared secret and caches it in secret. Later calls share
     * the cached secret without a request. A success with no JSON data does nothing.
     */
    private void sharePersonal() {
        if (secret == null) {
            bibiService.checkSharedSecret(this, bibiId, new HttpProcessor.ResultCallback() {
                @Override
                public void onResult(ApiRequest request, JsonResponse jsonResponse) {
                    if (jsonResponse.isSuccess()) {
                        try {
                            if (jsonResponse.getJsonData() != null) {
                                SecretCreateResp sResp =
                                        AppFacade.instance().getJacksonMapper().fromJson(jsonResponse.getJsonData().toString(),
                                                SecretCreateResp.class);
                                secret = Secret.parseSecret(sResp.getSecret());
                                AppUtils.shareSecret(BibiDetailActivity.this, displayMetrics, eventBus, null, secret, true);
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(BibiDetailActivity.this, "获取失败，请稍后再试", Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastHelper.showToast(BibiDetailActivity.this, jsonResponse.getErrMsg(), Toast.LENGTH_LONG);

                    }
                }
            });
        } else {
            AppUtils.shareSecret(BibiDetailActivity.this, displayMetrics, eventBus, null, secret, true);
        }
    }
    /**
     * Assigned in initViews and cancelled in onDestroy.
     */
    private BibiCountDownTimer countDownTimer;
    /**
     * SHARE shows only the share button, PUSH only the push button, and HIDDEN neither. Any other
     * value, including null, shows both.
     */
    private void updateActionButtons(BibiMenuAction action) {
        if (action == BibiMenuAction.SHARE) {
            shareButton.setVisibility(View.VISIBLE);
            pushButton.setVisibility(View.GONE);
        } else if (action == BibiMenuAction.PUSH) {
            pushButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        } else if (action == BibiMenuAction.HIDDEN) {
            pushButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            pushButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    private HttpProcessor.ResultCallback voteCallback;
    /**
     * The vote bar applies only to an enabled survey with exactly two options: index 0 is the left
     * (red) side and index 1 the right (blue) side. Otherwise the bar and its labels are hidden.
     * Each side's click sends a vote for that option's id through voteCallback.
     */
    private void bindVote(boolean surveyEnable, ArrayList<Option> options) {
        if (surveyEnable && options != null && options.size() == 2) {
            progressTextLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0.5f, 0.5f);
            // A side whose option is null keeps a rate of 0 and gets no click handler. The bar
            // first resets to 0.5/0.5 and then takes the real rates.
            Float lVoteRate = 0f;
            Float rVoteRate = 0f;
            final Option lOption = options.get(0);
            if (lOption != null) {
                lVoteRate = lOption.getVoteRate();
                redDescView.setText(lOption.getText());

                progressView.setOnLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BibiPresenter().voteOption(BibiDetailActivity.this, lOption.getId(), voteCallback);
                    }
                });
            }
            final Option rOption = options.get(1);
            if (rOption != null) {
                rVoteRate = rOption.getVoteRate();
                blueDescView.setText(rOption.getText());
                progressView.setOnRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BibiPresenter().voteOption(BibiDetailActivity.this, rOption.getId(), voteCallback);
                    }
                });
            }
            progressView.setProgress(lVoteRate, rVoteRate);
            // The selection marks the left side first. If the user voted on neither side, both are
            // shown unselected.
            if (lOption != null && lOption.isVotedByLoginUser()) {
                progressView.setLeftSelect();
            } else if(rOption != null && rOption.isVotedByLoginUser()) {
                progressView.setRightSelect();
            } else {
                progressView.setNoneSelect();
            }
            // Runs on every bind with a valid survey, but showVoteGuide shows the guide only once.
            showVoteGuide();
        } else {
            progressTextLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the video URL in a full-page iframe that autoplays muted. The URL is HTML-encoded, so
     * quotes or angle brackets in it cannot break out of the src attribute.
     */
    private String buildVideoHtml(String url) {
        String html = "<!DOCTYPE html>        <html lang=\"en\">        <head>        <meta charset=\"UTF-8\" />        <title>video</title>        </head>        <body>" +
                "        <iframe    allowfullscreen=\"true\"  controls=\"controls\" webkit-playsinline autoplay=\"true\" muted=\"muted\" height=100% width=100%" +
                "        src=\"" + TextUtils.htmlEncode(url) + "\" style=\"position: absolute;top:0;left:0;bottom:0;right:0;\" scrolling=\"no\" border=\"0\" frameborder=\"no\" framespacing=\"0\" allowfullscreen=\"true\">" +
                "        </iframe>" +
                "        </body>" +
                "        </html>";
        return html;
    }

    /**
     * Shows the vote guide over the left vote image only while the storage flag says so, then sets
     * the flag right after showing it, so the guide appears once.
     */
    private void showVoteGuide() {
        boolean isShow = appFacade.getCommonStorage().isGuideBibiVote();
        if (isShow) {
            View customView = View.inflate(this, R.layout.guide_tip_top_image, null);
            ImageView imageView = (ImageView) customView.findViewById(R.id.guide_tip_img);
            imageView.setImageResource(R.drawable.ico_tishi_guandian);
            guideView = GuideView.Builder.newInstance(this).setTargetView(progressView.getLeftImg()).setCustomGuideView(customView).setDirection(GuideView.Gravity.TOP).setShape(GuideView.GuideShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.blank_80))
                    .setHighlightColor(getResources().getColor(R.color.blank_80))
                    .setOnDismissCallback(new GuideView.OnDismissCallback() {
                        @Override
                        public void onDismiss() {
                            guideView.hide();
                        }
                    })
                    .build();
            guideView.show();
            appFacade.getCommonStorage().setGuideBibiVote();
        }
    }

    /**
     * Set by onActivityResult and read by detailCallback when the reload response arrives, to
     * decide whether to show the vote tip dialog.
     */
    private boolean needRefresh = false;

    /**
     * Only OK results reload the detail. Request code 0 reloads and asks for the vote tip. A
     * result intent carrying the flag that hasFlag tests with 4 reloads without the tip. When both
     * match, two reloads are sent and needRefresh is left false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                needRefresh = true;
                requestDetail(true);
            }
            if(AppUtils.hasFlag(data.getFlags(), 4)) {
                needRefresh = false;
                requestDetail(true);
            }
        }
    }

    /**
     * Offers personal sharing after a publish. Nothing is shown when the show type is null or
     * HIDDEN, and cancel just closes the dialog.
     */
    private void showVoteTipDialog(BibiMenuAction action) {
        if(action == null || action == BibiMenuAction.HIDDEN) {
            return;
        }
        final TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, this.getEventBus());
        dialog.setMessage(R.string.bibiVoteTitle);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setNeutralButton(R.string.goToShare, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                EventReporter.reportV2Event(EventReporter.V2Event._bibi_geren_fenxiang);
                sharePersonal();
            }
        });
        dialog.show();
    }

}
