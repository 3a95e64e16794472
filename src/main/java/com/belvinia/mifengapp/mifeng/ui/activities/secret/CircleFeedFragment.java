/*
 * Shows one scrolling list of secret cards for a feed type, optionally tied to a circle, and keeps
 * it in step with network loads, storage changes and circle subscribe or join responses. onCreate
 * reads the feed type and circle from the arguments and looks up the matching feed module.
 * onViewCreated adds empty header and footer holders to the list, and onActivityCreated builds the
 * adapter, fills it from stored feeds and starts an auto-refresh. Between onResume and onPause a
 * FeedLoadObserver gets load start, success and error results; it acts only on results whose type
 * matches this fragment, then redraws the list, header, toast, lock tips and empty view. The
 * participation status carried by load results drives the header add button, whose subscribe,
 * unsubscribe or join actions come back as events that update the stored circle lists and counts.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fasterxml.jackson.databind.JsonNode;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.CircleCategoryTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleParticipationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.RecommendManger;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.GuidanceList;
import com.belvinia.mifengapp.mifeng.models.entities.secret.LockMovingStatus;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSurveyVote;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FeedObserver;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FollowObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FollowChangeEvent;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.FindMoreCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SearchCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.feed.TabSwitchEvent;
import com.belvinia.mifengapp.mifeng.ui.guideview.BottomGuideView;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleTopicHeadView;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.attention.MovingRecommendView;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.SurveyCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.FeedHeader;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.TipsView;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Listener interfaces let the event bus, registered through EventBusHelper, deliver subscribe,
 * unsubscribe, survey vote and profile responses to the matching onEvent overloads below.
 */
@SuppressWarnings({"unchecked", "unused", "HardCodedStringLiteral", "PointlessBooleanExpression"})
public class CircleFeedFragment extends BaseFragment implements
        RespEventSubscribeCircle.Listener, RespEventSurveyVote.Listener, RespEventUnSubscribeCircle.Listener, RespEventUserProfile.Listener {
    private static final Logger logger = LoggerFactory.getLogger(CircleFeedFragment.class);
    // Bound to the main looper, so the toast-hiding runnable runs on the UI thread and can be
    // cancelled by handler.removeCallbacks before it is posted again.
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected SecretCardAdapter feedAdapter;
    protected XListView listView;
    protected FeedType feedType;
    // Looked up once in onCreate from feedType and circleId. Its timestamp sets the list's
    // refresh-time label, its feeds fill the adapter, and its home and lock extras decide the lock
    // tips and empty-view text.
    protected FeedModule feedModule;
    private ViewGroup extraFooter;
    // Created in onActivityCreated but added to the feed request handler only in onResume, so
    // onActivityCreated must run before onResume registers it.
    private FeedLoadObserver feedObserver;
    protected String circleName;
    protected QuickReturnListViewOnScrollListener quickReturn;
    private Animation slideFromTop;
    private Animation slideToTop;
    private TextView toastView;
    // Kept in a field so a later new-feeds toast can cancel the pending hide before it schedules a
    // fresh one.
    private Runnable hideToastRunnable;
    private AlertDialog outsiderDialog;
    // Null until a load result carries a "participationStatus" extra or a join, subscribe or
    // unsubscribe response sets it. The add-button click handler reads the current value at click
    // time, not the value at bind time.
    private CircleParticipationStatus participationStatus;
    // Fetched lazily by updateAddButton, and only while the status is CAN_SUBSCRIBE or SUBSCRIBED,
    // which are the only states in which the click handler calls it.
    private CircleApiClient circleService;
    private DisplayImageOptions voiceTipHelper;
    // Null when there is no circle argument and for MOVING feeds until a recommended circle is
    // clicked. Subscribe and unsubscribe responses are ignored unless their circle id equals this
    // value.
    private String circleId;
    protected Circle circle;
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout footerLayout;
    private EmptyView emptyView;
    // Kept in a field because the dismiss callback, which is created before build() returns, has
    // to reach the built view to hide it.
    GuideView guideView;
    // Makes updateCircleHeader create the FeedHeader only on the first successful refresh; later
    // refreshes rebind the existing header instead.
    private boolean headerAdded = false;
    /**
     * 列表头部，搜索
     */
    private LinearLayout headerLayout;
    // Second list header holder; only showLockTips fills it, so it stays empty for every feed type
    // except MOVING.
    private LinearLayout tipsLayout;
    private ViewGroup container;
    // Stays null for feed types other than FRIEND, ORGANIZATION and CIRCLE, and for all types
    // until the first successful non-load-more result, so the header helpers check it first.
    private FeedHeader feedHeader;
    // Created only for CIRCLE feeds by initTopicHead; loadGuidances and showGuidances rely on it
    // being set.
    private CircleTopicHeadView topicHeadView;
    private RelativeLayout groupChatView;
    // Added in onCreate and removed in onDestroy, so it keeps working while the fragment is
    // paused. It redraws the cards only when FollowHandler finds the changed author among the
    // feeds shown now; any other follow change leaves the list alone.
    private FollowObserver followObserver = new FollowObserver() {

        @Override
        protected void onChangeSuess(FollowChangeEvent event) {
            List<Feed> feeds = feedModule.getFeeds();
            if (feedAdapter != null && FollowHandler.isAuthorInFeeds(feeds, event)) {
                feedAdapter.notifyDataSetChanged();
            }
        }
    };

    // Both values are stored as Serializable under "feedType" and "circle", the keys onCreate
    // reads back. A null circle is stored as is and skipped there.
    public static CircleFeedFragment newInstance(FeedType feedType, Circle circle) {
        CircleFeedFragment fragment = new CircleFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("feedType", feedType);
        args.putSerializable("circle", circle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        // Default feed is all
        if (getArguments() == null) {
            feedType = FeedType.ALL;
        } else if (getArguments().getSerializable("feedType") == FeedType.MOVING) {
            feedType = FeedType.MOVING;
        } else {
            feedType = (FeedType) getArguments().getSerializable("feedType");
            // A non-null circle argument provides the id used for the feed module lookup and the
            // name used in the empty-view title.
            if (getArguments().containsKey("circle")
                    && getArguments().getSerializable("circle") != null) {
                circle = (Circle) getArguments().getSerializable("circle");
                circleId = circle.getId();
                circleName = circle.getName();
            }
        }


        // Only CIRCLE_HOTEST and OUTSIDER feeds report an analytics event when created; the other
        // types report nothing here.
        if (feedType != null && feedType == FeedType.CIRCLE_HOTEST) {
            EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_ReMen);
        } else if (feedType != null && feedType == FeedType.OUTSIDER) {
            EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_QuanWai);
        }

        // Non-circle feeds pass a null circleId, so their module is keyed by feed type alone.
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(
                feedType, circleId);

        HandlerRegistry.getInstance().getFollowHandler().addObserver(followObserver);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied from a
        // container; the FragmentManager attaches the returned view.
        return inflater.inflate(R.layout.fragment_circle_feeds, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (XListView) view.findViewById(R.id.list_view);
        container = (ViewGroup) view.findViewById(R.id.container);
        toastView = (TextView) view.findViewById(R.id.action_bar_toast);

        // Two empty LinearLayouts are added as list headers once, with the search holder above the
        // tips holder, so later code can swap their children without touching the list's header
        // views.
        headerLayout = new LinearLayout(getActivity());
        headerLayout.setTag("headerLayout");
        tipsLayout = new LinearLayout(getActivity());
        tipsLayout.setTag("tipsLayout");
        listView.addHeaderView(headerLayout);
        listView.addHeaderView(tipsLayout);

        // One EmptyView is reused; updateEmptyView clears the footer and adds it back only while
        // the adapter has no cards.
        emptyView = new EmptyView(getContext());
        footerLayout = new LinearLayout(getContext());
        footerLayout.setGravity(Gravity.CENTER);
        listView.addFooterView(footerLayout);

    }

    // When the app config forbids publishing in a circle without an organization, the dialog is
    // shown; the user's own organization is not checked here. Otherwise publishing starts with
    // this feed type and circle, which may be null.
    private void startPublish() {
        //不允许无组织发帖时，提示设置组织
        if (!AppConfigManager.getInstance(getContext()).getConfigModule().isCanPublishInCircleWithoutOrganization()) {
            showOutsiderDialog();
        } else {
            PublishSecretActivity.startPublish(getActivity(), feedType, circle);
        }
    }

    // The dialog is built once and cached; later calls reuse it and skip show() while it is
    // already visible. The positive button opens SetOrgActivity, and the negative button has a
    // null listener, so it only closes the dialog.
    private void showOutsiderDialog() {
        if (outsiderDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(R.string.publish_to_outsider_secret);

            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SetOrgActivity.launch(CircleFeedFragment.this.getActivity(), false);
                }
            });

            builder.setNegativeButton(R.string.cancel, null);

            outsiderDialog = builder.create();
        }

        if (!outsiderDialog.isShowing()) {
            outsiderDialog.show();
        }
    }


    // Used by updateEmptyView, where these three types get the first-message button that goes
    // through startPublish.
    protected boolean isHotestFeed() {
        return feedType == FeedType.FRIEND_HOTEST
                || feedType == FeedType.ORGANIZATION_HOTEST
                || feedType == FeedType.CIRCLE_HOTEST;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Feeds reload only when the result intent is non-null and AppUtils.hasFlag finds bit 8 or
        // bit 4 in its flags. A null intent or any other flags leave the list as it is.
        if (data != null && (AppUtils.hasFlag(data.getFlags(), 8)
                || AppUtils.hasFlag(data.getFlags(), 4))) {
            refreshFeeds();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, not in onViewCreated, because it needs the host activity. It must exist
        // before onResume, which calls notifyDataSetChanged on it.
        feedAdapter = new SecretCardAdapter(getActivity(), feedType, createCardCallback());
        feedAdapter.setSurveyCardClickListener(new SurveyCardView.SurveyCardClickListener(getActivity()) {

                        @Override
                        protected void onOptionSelected(String surveyId) {
                            HandlerRegistry.getInstance().getSurveyService().voteSurvey((BaseMimiActivity) CircleFeedFragment.this.getActivity(), surveyId);
                        }
                    }
        );

        // The clicked card's circle replaces this fragment's circle field. CAN_JOIN and JOINED go
        // to toggleJoin. In a MOVING feed circleId is also updated, so the subscribe or
        // unsubscribe response for that circle passes the id check in onEvent; in other feeds
        // circleId is unchanged. SET, or any status that is neither joinable nor a subscribe
        // state, falls through without a call.
        feedAdapter.setCircleClickListener(new MovingRecommendView.CircleClickListener() {
            @Override
            protected void onItemClick(MobileCircle circle) {
                CircleFeedFragment.this.circle = Circle.parseCircle(circle);
                CircleParticipationStatus status = CircleFeedFragment.this.circle.getParticipationStatus();
                if (status != CircleParticipationStatus.CAN_JOIN && status != CircleParticipationStatus.JOINED) {
                    if (FeedType.MOVING == feedType) {
                        circleId = CircleFeedFragment.this.circle.getId();
                    }
                    if (status == CircleParticipationStatus.CAN_SUBSCRIBE) {
                        HandlerRegistry.getInstance().getCircleApiClient().subscribeCircle((BaseMimiActivity) CircleFeedFragment.this.getActivity(), CircleFeedFragment.this.circle.getId());
                    } else if (status == CircleParticipationStatus.SUBSCRIBED) {
                        HandlerRegistry.getInstance().getCircleApiClient().unsubscribeCircle((BaseMimiActivity) CircleFeedFragment.this.getActivity(), CircleFeedFragment.this.circle.getId());
                    }
                } else {
                    toggleJoin(CircleFeedFragment.this.circle, status);
                }
            }
        });

        // Subclass hook; the default returns null and adds nothing. The footer's first child
        // starts hidden and is shown only when a load reports that all data has arrived.
        extraFooter = createExtraFooter();
        if (extraFooter != null) {
            extraFooter.getChildAt(0).setVisibility(View.GONE);
            listView.addFooterView(extraFooter);
        }

        // feed list
        listView.setAdapter(feedAdapter);
        // Stored feeds and their timestamp are shown right away, so the list is not blank while
        // the auto-refresh below runs.
        listView.setRefreshTime(new Date(feedModule.getTimestamp()));
        feedAdapter.setFeeds(appFacade.getFeedStorage().getFeeds(feedModule));

        setListListeners();
        // The observer is created here but registered only in onResume, so load events fired
        // before the fragment resumes are not seen by it.
        feedObserver = createFeedObserver();

        listView.autoRefresh();
    }

    protected ViewGroup createExtraFooter() {
        return null;
    }

    // Wraps the default card click listener so card actions change the adapter's list at once
    // instead of waiting for the next load. Tag clicks are handed to the adapter.
    protected SecretCardView.OnSecretCardClickListener createCardCallback() {
        return new SecretCardView.OnSecretCardClickListener(getActivity()) {

            @Override
            protected void onTagClick(String tag) {
                feedAdapter.handleTagClick(tag);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                boolean liked = super.likeSecret(secret);
                if (!liked) {
                    feedAdapter.removeSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                boolean disliked = super.dislikeSecret(secret);
                // Disliked secrets are removed from the list at once.
                if (disliked) {
                    feedAdapter.removeSecret(secret.getId());
                }
                return disliked;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both observers are added here and removed in onPause, so load results and storage
        // changes that arrive while paused are missed. notifyDataSetChanged only redraws the
        // adapter's current list; it does not read storage again.
        HandlerRegistry.getInstance().getFeedRequestHandler().addObserver(feedObserver);

        appFacade.getFeedStorage().registerObserver(dataChangeObserver);

        EventBusHelper.register(this);
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        HandlerRegistry.getInstance().getFeedRequestHandler().deleteObserver(feedObserver);

        appFacade.getFeedStorage().unregisterObserver(dataChangeObserver);

        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroy() {
        // listView is null if the view was never created; the listeners are cleared so the list no
        // longer calls back into this fragment.
        if (listView != null) {
            listView.setOnLoadMoreListener(null);
            listView.setOnItemClickListener(null);
        }

        EventBusHelper.unregister(this);
        HandlerRegistry.getInstance().getFollowHandler().deleteObserver(followObserver);
        super.onDestroy();
    }

    // Reads feeds straight from feedModule.getFeeds(), while reloadFeedsFromStorage in
    // FeedLoadObserver goes through the feed storage's getFeeds(feedModule).
    private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            feedAdapter.setFeeds(feedModule.getFeeds());
        }
    };


    /**
     * Reload feeds from beginning.
     */
    public void reloadFeeds() {
        // Makes the same request as refreshFeeds, but returns early with a warning when the
        // fragment has no view, since the result handlers update list views.
        if (getView() == null) {
            logger.warn("Fragment view is empty when Reload!");
            return;
        }
        HandlerRegistry.getInstance().getFeedRequestHandler().loadFeeds(feedType, true, circle);

    }

    /**
     * Reload feeds.
     */
    public void refreshFeeds() {
        // Passes true, the same flag reloadFeeds uses; results come back through FeedLoadObserver.
        HandlerRegistry.getInstance().getFeedRequestHandler().loadFeeds(feedType, true, circle);
    }


    // A non-successful result is ignored without a message. On success the JSON is bound to
    // GuidanceList with the shared Jackson mapper, and any parse or display exception is logged
    // and dropped. This needs topicHeadView, which initTopicHead creates before it calls here.
    // When the storage flag asks for it, the topic guide is posted 200 ms later on topicHeadView
    // and skipped if the activity has gone or is finishing.
    public void loadGuidances(String circleId) {
        HandlerRegistry.getInstance().getFeedRequestHandler().loadGuidances(circleId, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse result) {
                if (result.isSuccess()) {
                    try {
                        GuidanceList list = AppFacade.instance().getJacksonMapper().readValue(result.getJsonData().toString(), GuidanceList.class);
                        showGuidances(list);
                        if (appFacade.getCommonStorage().isGuideCircleAskTopic()) {
                            topicHeadView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        showTopicGuide();
                                    }
                                }
                            }, 200);
                        }
                    } catch (Exception e) {
                        logger.warn("Fail to parse comments data", e);
                    }
                }
            }
        });
    }

    // The holder is not cleared here; the refresh listener clears headerLayout before calling
    // this, so repeated refreshes do not stack search headers. A click reports a different event
    // for ALL and MOVING and none for other types, then opens the circle search with no argument.
    public void addSearchHeader() {
        /**
         * 初始化HeaderView
         */
        View searchLayout = LayoutInflater.from(getActivity()).inflate(R.layout.search_header, null);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedType != null) {
                    if (feedType == FeedType.ALL) {
                        EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_SouSuo);
                    } else if (feedType == FeedType.MOVING) {
                        EventReporter.reportV2Event(EventReporter.V2Event._DongTai_SouSuo);
                    }
                }
                SearchCircleActivity.launch(getActivity(), null);
            }
        });
        headerLayout.addView(searchLayout);
    }

    // Returns early for a null list, for an empty guidance list, and when no FeedHeader exists,
    // which is every feed type without a circle header.
    private void showGuidances(GuidanceList list) {
        if (list == null || (list.getGuidances() != null && list.getGuidances().size() == 0))
            return;
        if (feedHeader == null) {
            return;
        }

        GuidanceAdapter adapter = new GuidanceAdapter(getActivity(), list);
        topicHeadView.setRecycleList(adapter);
    }

    // RecyclerView adapter for the topic row in the circle header. Each guidance becomes one row
    // with image, answer count and title, and tapping a row reports an event and opens its subject
    // list.
    public class GuidanceAdapter extends RecyclerView.Adapter {
        Context context;
        GuidanceList guidanceList;
        List<Guidance> guidances;

        public GuidanceAdapter(Context context, GuidanceList guidanceList) {
            this.guidanceList = guidanceList;
            this.context = context;
            guidances = guidanceList.getGuidances();
            voiceTipHelper = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.voice_tip_volume_width));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GuidanceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.guidlist_item, viewGroup, false));
        }

        class GuidanceViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout container;
            public ImageView image;
            public TextView countView;
            public TextView titleView;

            public GuidanceViewHolder(View view) {
                super(view);
                container = (RelativeLayout) view.findViewById(R.id.container);
                image = (ImageView) view.findViewById(R.id.image);
                countView = (TextView) view.findViewById(R.id.count);
                titleView = (TextView) view.findViewById(R.id.title);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the size through guidanceList each time; this is the same list the constructor
            // stored in guidances.
            return guidanceList.getGuidances().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
            final GuidanceViewHolder holder = (GuidanceViewHolder) w;
            final Guidance guidance = guidances.get(i);
            // The count is joined with a fixed Chinese suffix meaning that this many people
            // answered, so a count of 12 gives "12人回答了问题".
            holder.countView.setText(guidance.getCount() + "人回答了问题");
            holder.titleView.setText(guidance.getContent());
            ImageLoader.getInstance().displayImage(guidance.getImageUrl(), holder.image);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportV2Event(EventReporter.V2Event._Quanzi_HuaTi);
                    SubjectSecretListActivity.startFromGuidance(context, guidance);
                }
            });
        }
    }

    /**
     * Load more feeds.
     */
    protected void loadMoreFeeds() {
        // Results come back through FeedLoadObserver with FeedEvent.LOAD_MORE, which stops the
        // list's load-more state.
        HandlerRegistry.getInstance().getFeedRequestHandler().loadMoreFeeds(feedType, circle);
    }

    protected void setListListeners() {
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // For ALL and MOVING feeds the search header is removed and built again on every
                // pull refresh; other types keep the header holder as it is.
                if (feedType == FeedType.ALL || feedType == FeedType.MOVING) {
                    headerLayout.removeAllViews();
                    headerLayout.setOrientation(LinearLayout.VERTICAL);
                    addSearchHeader();
                }
                refreshFeeds();
            }
        });

        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFeeds();
            }
        });
    }

    // Subclass hook for a custom observer; the default handles load events only for this
    // fragment's feedType.
    protected FeedLoadObserver createFeedObserver() {
        return new FeedLoadObserver();
    }

    // Redraws the button for the current status only. updateAddButton, by contrast, also binds the
    // click handler.
    private void refreshAddButton() {
        if (feedHeader != null) {
            feedHeader.setAddButton(participationStatus);
        }
    }

    // On the first success, FRIEND, ORGANIZATION and CIRCLE feeds get a FeedHeader, inserted as
    // child 1 of the container, showing the result's "circleDescription" and "circleImage" extras.
    // Other types get a header offset of 0. Later successes only rebind the existing header to the
    // current circle and its new extras.
    private void updateCircleHeader(FeedResult result) {
        if (!headerAdded) {
            if (feedType == FeedType.FRIEND
                    || feedType == FeedType.ORGANIZATION
                    || feedType == FeedType.CIRCLE) {
                feedHeader = new FeedHeader(getActivity());
                groupChatView = (RelativeLayout) feedHeader.findViewById(R.id.group_chat);
                feedHeader.setFeedType(feedType);
                feedHeader.setCircle(circle);
                feedHeader.initViews();
                container.addView(feedHeader, 1);

                String circleDescription = (String) result.getExtra("circleDescription");
                String circleImage = (String) result.getExtra("circleImage");
                feedHeader.setCircleInfo(circleDescription, circleImage);

                // The info block's height is known only after layout, so this listener removes
                // itself and runs once. For example, with info 120 px and feeds_header_height 48
                // px, the list offset becomes 168 px and the quick-return header can slide up by
                // at most 120 px.
                feedHeader.getCircleInfoLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                feedHeader.getCircleInfoLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                int info = feedHeader.getCircleInfoLayout().getHeight();
                                int header = getResources().getDimensionPixelSize(R.dimen.feeds_header_height);
                                int height = info + header;
                                listView.setHeaderOffset(height);
                                quickReturn = new QuickReturnListViewOnScrollListener.Builder(
                                        QuickReturnViewType.HEADER)
                                        .header(feedHeader)
                                        .minHeaderTranslation(-info)
                                        .build();
                                listView.setOnScrollListener(quickReturn);
                            }
                        }

                );
                // Only CIRCLE feeds get the topic row and guidance loading; FRIEND and
                // ORGANIZATION headers do not.
                if (feedType == FeedType.CIRCLE) {
                    initTopicHead();

                }

            } else {
                listView.setHeaderOffset(0);
            }
            headerAdded = true;
        } else {
            if (feedHeader != null) {
                feedHeader.bindCircle(circle);
                String circleDescription = (String) result.getExtra("circleDescription");
                String circleImage = (String) result.getExtra("circleImage");
                feedHeader.setCircleInfo(circleDescription, circleImage);
            }
        }

    }

    // Called only after feedHeader has been created and needs a non-null circle. Adding a topic
    // opens the publisher with an empty Guidance and an empty string; "more" opens the guidance
    // list for this circle.
    private void initTopicHead() {
        topicHeadView = new CircleTopicHeadView(getActivity());
        topicHeadView.setAddTopicOnClick(new View.OnClickListener() {
            public void onClick(View view) {
                EventReporter.reportV2Event(EventReporter.V2Event._QuanZiNeiTiWenCeShu);
                PublishSecretActivity.startInCircle(getActivity(), circle, new Guidance(), "", FeedType.CIRCLE);
            }
        });
        topicHeadView.setMoreOnClick(new View.OnClickListener() {
            public void onClick(View view) {
                // QuanZi_GengDuoHuaTi
                EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_GengDuoHuaTi);
                GuidanceListActivity.start(getActivity(), circle.getId());
            }
        });

        feedHeader.setExpandableContent(topicHeadView);
        loadGuidances(circle.getId());
    }


    // Counts of zero or below show nothing. A count of 3 formats the toast string with "3". The
    // animations and hide runnable are created once. Any pending hide is cancelled, so the toast
    // stays for a full 1500 ms after the latest call. The slide-in listener makes the toast
    // visible when its animation ends, and the hide runnable sets it invisible and plays the
    // slide-out.
    private void showNewFeedsToast(int numNewFeeds) {
        if (numNewFeeds > 0) {
            toastView.setText(listView.getContext().getString(R.string.toast_num_new_feeds, "" + numNewFeeds));

            if (slideToTop == null) {
                slideToTop = AnimationUtils.loadAnimation(MainApplication
                        .getInstance(), R.anim.slide_to_top);
            }

            if (hideToastRunnable == null) {
                hideToastRunnable = new Runnable() {
                    @Override
                    public void run() {
                        toastView.setVisibility(View.INVISIBLE);
                        toastView.startAnimation(slideToTop);
                    }
                };
            } else {
                handler.removeCallbacks(hideToastRunnable);
            }

            if (slideFromTop == null) {
                slideFromTop = AnimationUtils.loadAnimation(MainApplication
                        .getInstance(), R.anim.slide_from_top);
                slideFromTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toastView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            toastView.startAnimation(slideFromTop);

            handler.postDelayed(hideToastRunnable, 1500);

        }

    }

    // Called each time a load result carries a status. The click handler checks
    // participationStatus when tapped: CAN_JOIN and JOINED toggle the join only in CIRCLE feeds,
    // CAN_SUBSCRIBE and SUBSCRIBED call the circle client with circleId, and SET opens the
    // organization dialog with a Chinese prompt asking whether to reset the organization. Only
    // CAN_SUBSCRIBE reports the follow-circle event.
    private void updateAddButton() {
        if (circleService == null && (participationStatus == CircleParticipationStatus.CAN_SUBSCRIBE || participationStatus == CircleParticipationStatus.SUBSCRIBED)) {
            circleService = HandlerRegistry.getInstance().getCircleApiClient();
        }

        if (feedHeader != null) {
            feedHeader.setAddButtonClick(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (participationStatus == CircleParticipationStatus.CAN_SUBSCRIBE) {
                        EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_GuanZhuQuanZi);
                    }
                    if (participationStatus == CircleParticipationStatus.CAN_JOIN || participationStatus == CircleParticipationStatus.JOINED) {
                        if (feedType == FeedType.CIRCLE) {
                            toggleJoin(circle, participationStatus);
                        }
                    } else if (participationStatus == CircleParticipationStatus.CAN_SUBSCRIBE) {
                        circleService.subscribeCircle((BaseMimiActivity) getActivity(), circleId);
                    } else if (participationStatus == CircleParticipationStatus.SUBSCRIBED) {
                        circleService.unsubscribeCircle((BaseMimiActivity) getActivity(), circleId);
                    } else if (participationStatus == CircleParticipationStatus.SET) {
                        CircleDialogHelper.showOrgDetailDialog(getActivity(), "是否重新设置您的组织");
                    }
                }

            });
            feedHeader.setAddButton(participationStatus);
        }
    }


    // Called only for MOVING feeds after a successful load. The tip is shown only when the private
    // preference "LOCK_SHOWNED" is false and the status is UNLOCK_FRIEND or UNLOCK_FOLLOW. A tap
    // hides the holder and saves the flag, so later loads skip it. Unread counts are refreshed on
    // every call, whether or not a tip is shown.
    private void showLockTips() {
        // 锁定提示信息
        LockMovingStatus status = feedModule.getHomeExtra().getLockMovingStatus();
        tipsLayout.removeAllViews();
        boolean shown = AppFacade.instance().getPreferencesHelper().getPrivate(boolean.class, "LOCK_SHOWNED", false);
        if (!shown && status != null && (LockMovingStatus.UNLOCK_FRIEND == status || LockMovingStatus.UNLOCK_FOLLOW == status)) {
            TipsView tipsView = new TipsView(getContext(), status.getName());
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsLayout.setVisibility(View.GONE);
                    tipsLayout.removeAllViews();
                    AppFacade.instance().getPreferencesHelper().savePrivate(true, "LOCK_SHOWNED");

                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tipsLayout.addView(tipsView, layoutParams);
        }
        AppFacade.instance().getUnreadNotificationService().refreshUnread();
    }

    // The footer is cleared first, so a non-empty list loses the empty view. The title resource
    // and button depend on the feed type. A locked CIRCLE feed, where the lock info is non-null,
    // goes to the final branch and gets the no-followed-circle title and the find-more button.
    // OUTSIDER sets no button, so the reused view keeps whatever button and listener it had
    // before.
    private void updateEmptyView() {
        footerLayout.removeAllViews();
        if (feedAdapter.getCount() == 0) {
            int emptyTitleRes = R.string.now_circle_is_empty;
            if (isHotestFeed()) {
                if (feedType == FeedType.CIRCLE_HOTEST) {
                    emptyTitleRes = R.string.within_circle_is_empty;
                }
                emptyView.setButtonTitle(getString(R.string.send_first_message));
                emptyView.setButtonLisntener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startPublish();
                    }
                });
            } else if (feedType == FeedType.OUTSIDER) {

            } else if (feedType == FeedType.MOVING) {
                // The MOVING title is set here and then set again at the end of the method,
                // formatted with the circle name: moving_empty when locked, otherwise
                // moving_empty2.
                emptyTitleRes = R.string.moving_empty;
                LockMovingStatus lockMovingStatus = feedModule.getHomeExtra().getLockMovingStatus();
                if (LockMovingStatus.LOCK == lockMovingStatus) {
                    emptyView.setMovingType();
                } else {
                    emptyTitleRes = R.string.moving_empty2;
                    emptyView.hideMovingView();
                }
                emptyView.setEmptyIcon(R.drawable.kongzhuangtai_dongtai);
                emptyView.setEmptyTitle(getString(emptyTitleRes));
                emptyView.setButtonTitle(getString(R.string.moving_empty_button));
                emptyView.setButtonLisntener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Posted on the main thread as a tab switch to index 2; this fragment does
                        // not handle that event itself.
                        EventBusHelper.postEventOnMainThread(new TabSwitchEvent(2));
                    }
                });
            } else if (feedType == FeedType.CIRCLE && feedModule.getCircleLockExtra().getCircleLockInfo() == null) {
                emptyView.setButtonTitle(getString(R.string.send_first_message));
                emptyView.setButtonLisntener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PublishSecretActivity.startPublish((Activity) getContext(), feedType, circle);
                    }
                });
            } else {
                emptyTitleRes = R.string.no_attention_circle;
                emptyView.setButtonTitle(getString(R.string.send_first_title));
                emptyView.setButtonLisntener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FindMoreCircleActivity.start(getActivity());
                    }
                });
            }
            // The title is formatted with the circle name, or with the fixed "朋友圈" (friends
            // circle) when there is no name or the feed is FRIEND.
            String circleNameStr = null;
            if (this.circleName == null || feedType == FeedType.FRIEND) {
                circleNameStr = "朋友圈";
            } else {
                circleNameStr = circleName;
            }

            emptyView.setEmptyTitle(getString(emptyTitleRes, circleNameStr));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            footerLayout.addView(emptyView, layoutParams);
        }
    }

    /*
     * Handling feed loading events.
     */
    public class FeedLoadObserver extends FeedObserver {

        protected FeedLoadObserver() {
        }

        @Override
        protected void onLoadStart(FeedResult feedResult) {
            // While loading, the list shows its loading state with the stored feeds, and load-more
            // is turned off so a second request cannot start.
            if (feedResult.getFeedType() == feedType) {
                listView.startLoading();
                reloadFeedsFromStorage();
                listView.setPullLoadEnable(false);
            }
        }

        @Override
        protected void onLoadSuccess(FeedResult feedResult) {
            if (feedResult.getFeedType() == feedType) {
                if (feedResult.getExtra("joinCount") != null) {
                    circle.setJoinCount((Integer) feedResult.getExtra("joinCount"));
                }
                if (feedResult.getExtra("subscriptionCount") != null) {
                    circle.setSubscriptionCount((Integer) feedResult.getExtra("subscriptionCount"));
                }
                reloadFeedsFromStorage();
                // A load-more result only stops the footer spinner. Any other event ends the pull
                // refresh, updates the refresh time and builds or rebinds the circle header.
                if (feedResult.getFeedEvent() == FeedEvent.LOAD_MORE) {
                    listView.stopLoadMore();

                } else {
                    listView.stopRefresh(true);
                    listView.setRefreshTime(new Date(feedModule.getTimestamp()));
                    updateCircleHeader(feedResult);
                }

                // Show new feeds toast
                showNewFeedsToast(feedResult.getNumNewFeeds());

                // Set loading status
                listView.setPullRefreshEnable(true);
                // An empty list never offers load-more. Otherwise load-more stays on until the
                // server reports all data. When isAllData is true, load-more turns off and the
                // extra footer's marker becomes visible; when it is false the marker is hidden.
                if (feedAdapter.getCount() == 0) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(!feedResult.isAllData());
                    if (extraFooter != null) {
                        AppUtils.setVisibilityIfChanged(
                                extraFooter.getChildAt(0),
                                feedResult.isAllData() ? View.VISIBLE : View.GONE);
                    }
                }
                listView.stopLoadMore();

                // When the result has no status, the previous status and button stay as they are.
                if (feedResult.getExtra("participationStatus") != null) {
                    participationStatus = (CircleParticipationStatus) feedResult.getExtra("participationStatus");

                    updateAddButton();
                }

                if (feedType == FeedType.MOVING) {
                    showLockTips();
                }
                updateEmptyView();
            }
        }


        /**
         * A non-empty error message is shown as a toast. A failed load-more only stops the footer.
         * Any other failed load ends the pull refresh as failed, and a RELOAD also scrolls back to
         * the first row.
         */
        @Override
        protected void onLoadError(FeedResult feedResult) {
            if (feedResult.getFeedType() == feedType) {
                if (!org.apache.commons.lang.StringUtils.isEmpty(feedResult.getErrMsg())) {
                    ToastHelper.showToast(getActivity(), feedResult.getErrMsg(), Toast.LENGTH_SHORT);
                }
                // Set loading status
                listView.setPullRefreshEnable(true);
                if (feedResult.getFeedEvent() != FeedEvent.LOAD_MORE) {
                    listView.stopRefresh(false);
                    if (feedResult.getFeedEvent() == FeedEvent.RELOAD) {
                        listView.setSelection(0);
                    }

                } else {
                    listView.stopLoadMore();
                }
            }
        }

        private void reloadFeedsFromStorage() {
            if (feedModule != null) {
                feedAdapter.setFeeds(appFacade.getFeedStorage().getFeeds(feedModule));
            }
        }
    }

    // JOINED or SET means leave, anything else means join; the request sends the id with !quit.
    // For example, JOINED submits false, and on success removes the circle from the profile's
    // joined list, lowers joinCount by 1 and sets CAN_JOIN; CAN_JOIN submits true, adds the
    // circle, raises joinCount by 1 and sets JOINED. The change is saved, copied into the
    // recommend manager and posted as a JOINABLE RecommendedCircle. Outside MOVING feeds the
    // header is updated, which needs feedHeader to be set.
    private void toggleJoin(final Circle targetCircle, CircleParticipationStatus status) {
        // 已加入或已设置时为退出，否则为加入
        final boolean quit = status == CircleParticipationStatus.JOINED || status == CircleParticipationStatus.SET;
        new CircleCategoryTask(getActivity()) {
            @Override
            protected void onDataReceived(JsonNode data, JsonNode extra) {
                List joinedCircles = UserSettingsHelper.getInstance().getProfile().getJoinedCircles();
                if (joinedCircles == null) {
                    joinedCircles = new ArrayList<>();
                }
                if (quit) {
                    joinedCircles.remove(targetCircle);
                    targetCircle.setJoinCount(targetCircle.getJoinCount() - 1L);
                } else {
                    joinedCircles.add(targetCircle);
                    targetCircle.setJoinCount(targetCircle.getJoinCount() + 1L);
                }
                participationStatus = quit ? CircleParticipationStatus.CAN_JOIN : CircleParticipationStatus.JOINED;
                userService.persistentUserSettings();
                RecommendManger.getInstance().setRecommendStatus(targetCircle.getId(), participationStatus);
                RecommendedCircle recommendedCircle = new RecommendedCircle(targetCircle, !quit, false);
                recommendedCircle.setRecommendType(RecommendType.JOINABLE);
                EventBusHelper.postEventOnMainThread(recommendedCircle);
                if (feedType == FeedType.MOVING) {
                    feedAdapter.notifyDataSetChanged();
                } else {
                    refreshHeader(targetCircle);
                    feedHeader.setAddButton(participationStatus);
                }
            }
        }.submit(targetCircle.getId(), !quit);
    }

    /*
     * 用户更改设置信息后，更改圈子状态，或弹出设置组织框
     *
     * @see com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile.Listener#onEvent(com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile)
     */
    @Override
    public void onEvent(RespEventUserProfile event) {
        // Ignored unless the fragment is resumed. On failure, an organization-validation error
        // code opens the validation dialog; any other error shows its message or the org_set_fail
        // fallback. The header is then rebound to the current circle so it shows the stored state
        // again.
        if (isResumed()) {
            if (event.isSuc()) {
                feedAdapter.notifyDataSetChanged();
            } else {
                if (event.getStatusCode() == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                    CircleDialogHelper.showOrgValidationDialog(getActivity(), event.getErrMsg());
                } else {
                    ToastHelper.showToast(getActivity(), org.apache.commons.lang.StringUtils.isEmpty(event.getErrMsg()) ? getString(R.string.org_set_fail) : event.getErrMsg(), Toast.LENGTH_SHORT);
                }
                refreshHeader(circle);
            }
        }
    }

    // A no-op when no FeedHeader exists, so feed types without a circle header can call it.
    public void refreshHeader(Circle _circle) {
        if (feedHeader != null) {
            feedHeader.bindCircle(_circle);
        }
    }

    @Override
    public void onEvent(RespEventSubscribeCircle event) {
        // Only responses for this fragment's circleId count. On failure the server message is
        // shown, or toast_operation_failed when it is empty.
        if (TextUtils.equals(event.getCircleId(), circleId)) {
            if (!event.isSuc()) {
                if (TextUtils.isEmpty(event.getErrMsg())) {
                    progressHelper.showToast(R.string.toast_operation_failed,
                            Toast.LENGTH_LONG);
                } else {
                    progressHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
                }
            } else {
                // The status changes even when the profile has no subscribed list, but the save
                // happens only when the list exists. In a MOVING feed, circle is the recommended
                // circle last clicked, so that circle is appended. Only non-MOVING feeds raise the
                // subscriber count by one and redraw the header.
                participationStatus = CircleParticipationStatus.SUBSCRIBED;
                List<Circle> subscribeList = userService.getUserSettings().getProfile().getSubscribedCircles();
                if (subscribeList != null) {
                    subscribeList.add(circle);
                    userService.persistentUserSettings();
                }
                RecommendManger.getInstance().setRecommendStatus(event.getCircleId(), participationStatus);
                if (feedType == FeedType.MOVING) {
                    feedAdapter.notifyDataSetChanged();
                } else {
                    circle.setSubscriptionCount(circle.getSubscriptionCount() + 1);
                    refreshHeader(circle);
                    refreshAddButton();
                }
            }
        }
    }

    @Override
    public void onEvent(RespEventUnSubscribeCircle event) {
        if (TextUtils.equals(event.getCircleId(), circleId)) {
            if (!event.isSuc()) {
                if (TextUtils.isEmpty(event.getErrMsg())) {
                    progressHelper.showToast(R.string.toast_operation_failed,
                            Toast.LENGTH_LONG);
                } else {
                    progressHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
                }
            } else {
                participationStatus = CircleParticipationStatus.CAN_SUBSCRIBE;
                RecommendManger.getInstance().setRecommendStatus(event.getCircleId(), participationStatus);
                List<Circle> subscribeList = userService.getUserSettings().getProfile().getSubscribedCircles();
                if (subscribeList != null) {
                    // Finds the first circle whose id matches. For list [a, b, c] with circleId b,
                    // index 1 is removed; with no match the index ends at 3, equal to the size, so
                    // nothing is removed. The settings are saved in both cases.
                    int index = 0;
                    for (Circle item : subscribeList) {
                        if (TextUtils.equals(item.getId(), circleId)) {
                            break;
                        }
                        index++;
                    }
                    if (index < subscribeList.size()) {
                        subscribeList.remove(index);
                    }
                    userService.persistentUserSettings();
                }
                if (feedType == FeedType.MOVING) {
                    feedAdapter.notifyDataSetChanged();
                } else {
                    // Only non-MOVING feeds lower the subscriber count by one and redraw the
                    // header and button; MOVING feeds just redraw the cards.
                    circle.setSubscriptionCount(circle.getSubscriptionCount() - 1);
                    refreshHeader(circle);
                    refreshAddButton();
                }
            }
        }
    }

    // No action is taken for this response type.
    @Override
    public void onEvent(RespEventSurveyVote event) {
    }

    @Override
    public void onEvent(RespEventSecretSurveyVote event) {
        // Only failures are handled. An empty message is checked first, so status 127 with an
        // empty message still gets the generic survey-error toast. Status 127 with a message opens
        // VoteSetBirthdayActivity and passes the message as "msg"; any other failure shows its
        // message.
        if (!event.isSuc()) {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                progressHelper.showToast(R.string.toast_survey_load_error,
                        Toast.LENGTH_LONG);
            } else if (event.getStatusCode() == 127) {
                Intent intent = new Intent(getActivity(), VoteSetBirthdayActivity.class);
                intent.putExtra("msg", event.getErrMsg());
                startActivity(intent);
            } else {
                progressHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }


    // Draws a dimmed overlay with a rectangular cut-out around topicHeadView and a tip view below
    // it; dismissing hides the overlay. The storage flag is set right after it is shown, so
    // loadGuidances does not schedule the guide again.
    private void showTopicGuide() {
        BottomGuideView mTipView = new BottomGuideView(getActivity(), 2);
        guideView = GuideView.Builder
                .newInstance(getActivity())
                .setTargetView(topicHeadView)
                .setBgColor(getResources().getColor(R.color.blank_80))
                .setCustomGuideView(mTipView)
                .setDirection(GuideView.Gravity.BOTTOM)
                .setShape(GuideView.GuideShape.RECTANGULAR)
                .setRadius(2)
                .setOnDismissCallback(new GuideView.OnDismissCallback() {
                    @Override
                    public void onDismiss() {
                        guideView.hide();
                    }
                }).build();
        guideView.show();

        appFacade.getCommonStorage().setGuideCircleAskTopic();
    }
}
