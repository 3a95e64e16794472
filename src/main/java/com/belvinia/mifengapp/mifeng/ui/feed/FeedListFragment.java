/*
 * Shows a feed list and keeps it in step with contact-upload state, user preferences and the
 * user's top circles. Lifecycle order matters: onCreate builds the preference listener,
 * onActivityCreated registers it and the event bus and wires the scroll listener and header,
 * onResume registers the upload receiver and reapplies authorization state, and onPause and
 * onDestroy undo those registrations. Storage reads in onResume and updateState, and upload
 * broadcasts with states 0 to 2, all go through applyAuthorizationState, which rewrites the stored
 * feed module and rebinds the adapter. The load callback keeps a mark_secret_id preference after
 * refreshes of the ALL feed and schedules card guidances and a pending scroll to the small-circle
 * item.
 */
package com.belvinia.mifengapp.mifeng.ui.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.tasks.ProfileLoadTask;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.FindMoreCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.ManageCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.attention.TopCircleView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedListFragment extends CircleFeedFragment {
    private static final Logger LOG = LoggerFactory.getLogger(FeedListFragment.class);

    /**
     * Set by requestScrollToSmallCircle and cleared only inside the delayed scroll after a
     * successful load; it stays true while the small-circle position is -1, so a later load can
     * still honour it.
     */
    private boolean scrollToTopPending;
    /**
     * Created in onCreate, registered in onActivityCreated and unregistered in onDestroy; every
     * change it sees is forwarded to onPreferenceChanged.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Built in onResume whenever it is null; the receiver clears this field itself after any
     * non-zero upload state, so the next onResume builds a fresh one.
     */
    private UploadStateReceiver uploadReceiver;
    /**
     * Matches ContactUploader.uploadAction with the default category; created together with the
     * first receiver and reused afterwards.
     */
    IntentFilter uploadFilter;
    private TopCircleView topCircleView;
    /**
     * Top circles from the loaded profile or user settings; when null or empty, buildTopCircleList
     * falls back to company and school.
     */
    private List<Circle> topCircles;
    protected PreferencesHelper preferencesHelper;

    /**
     * Goes through createFeedLoadCallback, so a subclass can supply its own callback by overriding
     * that factory.
     */
    @Override
    protected FeedLoadObserver createFeedObserver() {
        return createFeedLoadCallback();
    }

    /**
     * The feed type and circle travel in the arguments bundle, so they survive the framework
     * re-creating the fragment.
     */
    public static FeedListFragment newInstance(FeedType feedType, Circle circle) {
        FeedListFragment circleFeedFragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putSerializable("feedType", feedType);
        args.putSerializable("circle", circle);
        circleFeedFragment.setArguments(args);
        return circleFeedFragment;
    }

    /**
     * preferencesHelper is set here because onActivityCreated and onDestroy use it to register and
     * unregister the listener built below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = appFacade.getPreferencesHelper();
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String s) {
                onPreferenceChanged(sharedPreferences, s);
            }
        };
    }

    public void startPublish() {
    }

    /**
     * Card callback that saves guidance dismissal to feed module storage and refreshes adapter
     * entries after like or dislike results.
     */
    @Override
    protected SecretCardView.OnSecretCardClickListener createCardCallback() {
        return new SecretCardView.OnSecretCardClickListener(getActivity()) {
            // After the fade, marks the guidance at this position as shown and writes the module
            // back to storage so the mark persists.
            @Override
            protected void fadeOutView(View view, int position) {
                super.fadeOutView(view, position);
                feedModule.getHomeExtra().markGuidanceShown(position);
                appFacade.getFeedModuleStorage().updateFeedModule(feedModule);
            }

            @Override
            protected void onTagClick(String tag) {
                feedAdapter.handleTagClick(tag);
            }

            @Override
            protected boolean likeSecret(Secret secret) {
                // The adapter entry is refreshed only when the secret ends up not liked.
                // dislikeSecret below does the reverse and refreshes only when disliked.
                boolean liked = super.likeSecret(secret);
                if (!liked) {
                    feedAdapter.updateSecret(secret.getId());
                }
                return liked;
            }

            @Override
            protected boolean dislikeSecret(Secret secret) {
                boolean disliked = super.dislikeSecret(secret);
                if (disliked) {
                    feedAdapter.updateSecret(secret.getId());
                }
                return disliked;
            }

            // Starts a feed refresh, then at once rebinds the adapter to the module's current
            // feeds and scrolls to the top.
            @Override
            protected void onRefresh() {
                refreshFeeds();
                refreshFeedList(true);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Registration happens here and is undone only in onDestroy, so the bus and preference
     * listener stay active while the fragment is paused.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusHelper.register(this);
        preferencesHelper.registerOnSharedPreferenceChangeListener(preferenceListener);
        setListListeners();
        addTopCircleHeader();
    }


    /**
     * Loads the profile and adds a TopCircleView header once it arrives; until then topCircleView
     * stays null and onResume skips the header update. onResume also calls this again after
     * removing the header.
     */
    private void addTopCircleHeader() {
        // Only the ALL feed shows the top circle header
        if (feedType != FeedType.ALL) {
            return;
        }
        ProfileLoadTask profileLoadTask = new ProfileLoadTask(getActivity());
        ProfileLoadTask.ProfileLoadCallback cb = new ProfileLoadTask.ProfileLoadCallback() {
            @Override
            public void onProfileLoaded(UserProfile profile, UserPrivilege privilege) {
                topCircles = profile.getTopCircles();
                List<Circle> circles = buildTopCircleList();
                topCircleView = new TopCircleView(getActivity(), circles);
                topCircleView.setListener(new TopCircleView.TopCircleListener() {
                    @Override
                    public void onManageClick() {
                        ManageCircleActivity.start(getActivity());
                    }

                    @Override
                    public void onItemClick(Circle circle) {
                        // A null circle opens the FRIEND feed; any other circle opens the CIRCLE
                        // feed for that circle.
                        CircleFeedsActivity.start(getActivity(), circle == null ? FeedType.FRIEND : FeedType.CIRCLE, circle);
                    }

                    @Override
                    public void onFirstItemClick() {
                        FindMoreCircleActivity.start(getActivity());
                    }
                });
                listView.addHeaderView(topCircleView);
            }

            // A fallback profile adds no header.
            @Override
            public void onProfileFallback(UserProfile profile, UserPrivilege privilege) {

            }
        };
        profileLoadTask.loadProfile(cb, false);
    }

    /**
     * Index 0 always holds a new circle carrying only a name; then come all top circles or, when
     * there are none, the company and then the school from user settings if set. Example: no top
     * circles, a company and no school give two entries.
     */
    private List<Circle> buildTopCircleList() {
        Circle circle = new Circle();
        circle.setName("发现圈子");
        List<Circle> circles = new ArrayList<Circle>();
        circles.add(0, circle);
        if (topCircles != null && topCircles.size() > 0) {
            circles.addAll(topCircles);
        } else {
            OrganizationV2 company = userService.getUserSettings().getProfile().getCompany();
            OrganizationV2 school = userService.getUserSettings().getProfile().getSchool();
            if (company != null) {
                circles.add(company);
            }
            if (school != null) {
                circles.add(school);
            }
        }
        return circles;
    }

    /**
     * Undoes both registrations made in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    // Shows card guidances on the cards that are fully visible
    private void showVisibleCardGuidances() {
        int firstVPosition = listView.getFirstVisiblePosition();
        // Subtracting the header count turns a list position into a feed index; header children
        // get negative indexes and are skipped. Example: first visible 0 with one header makes
        // child 0 index -1 and child 1 index 0.
        firstVPosition -= listView.getHeaderViewsCount();
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = listView.getChildAt(i);
            int index = firstVPosition + i;
            // A child counts as fully visible when its top is not above the list and its bottom
            // fits within the screen height in pixels.
            if (childView.getTop() >= 0 && childView.getBottom() <= displayMetrics.heightPixels
                    && index >= 0) {
                // -1 means no guidance for this index, and only SecretCardView children can show
                // one.
                int type = feedModule.getHomeExtra().getMaskGuidanceType(index);
                if (type != -1 && childView instanceof SecretCardView) {
                    ((SecretCardView) childView).showGuidance(type);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uploadReceiver == null) {
            uploadReceiver = new UploadStateReceiver();
            uploadFilter = new IntentFilter(ContactUploader.uploadAction);
            uploadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // Registered on every resume and unregistered in onPause, so upload broadcasts arrive only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, uploadFilter);
        // UNAUTHORIZED when contacts are unauthorized, otherwise AUTHORIZED. These are the same
        // states the upload receiver passes.
        applyAuthorizationState(appFacade.getCommonStorage().isContactUnAuthorized() ? FeedModule.CONTACT_AUTHORIZATION_STATE_UNAUTHORIZED : FeedModule.CONTACT_AUTHORIZATION_STATE_AUTHORIZED);
        // Only an existing header is updated. Top circles are re-read from user settings: null
        // removes the header and reloads the profile to rebuild it, while a non-null list, even an
        // empty one, rebuilds the circles in place.
        if (topCircleView != null) {
            topCircles = appFacade.getUserService().getUserSettings().getProfile().getTopCircles();
            if (topCircles == null) {
                listView.removeHeaderView(topCircleView);
                addTopCircleHeader();
            } else {
                List<Circle> circles = buildTopCircleList();
                topCircleView.setCircles(circles);
            }
        }
    }

    /**
     * Empty hook for subclasses, called for every preference change while the listener is
     * registered.
     */
    protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }


    /**
     * Sets a scroll listener that passes every onScroll to quickReturn but only the idle state
     * change; when scrolling stops, it also shows guidances on fully visible cards unless all have
     * been shown.
     */
    @Override
    protected void setListListeners() {
        super.setListListeners();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!feedModule.getHomeExtra().isAllCardGuidancesShown()) {
                        showVisibleCardGuidances();
                    }
                    if (quickReturn != null) {
                        quickReturn.onScrollStateChanged(view, scrollState);
                    }
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (quickReturn != null) {
                    quickReturn.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Undoes the receiver registration made in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
    }

    /**
     * Only sets a flag; the scroll happens after the next successful load of the matching feed
     * type.
     */
    public void requestScrollToSmallCircle() {
        this.scrollToTopPending = true;
    }

    /**
     * Shows the pre-permission dialog; a grant requests a full contact upload and skipping does
     * nothing.
     */
    public void requestContactUpload() {
        PrePermissionHelper.showContactPermissionDialog(getActivity(), displayMetrics, getActivityHelper(),
                new PrePermissionDialog.Callback() {
                    @Override
                    public void onGranted() {
                        ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
                    }

                    @Override
                    public void onSkipped() {
                    }
                });
    }

    /**
     * Updates the module's unauthorized-contact feed for the given FeedModule authorization state,
     * persists the module, then rebinds the adapter to its feeds.
     */
    private void applyAuthorizationState(int unAuthorizedStatus) {
        appFacade.getFeedStorage().updateUnauthorizedFeed(feedModule, unAuthorizedStatus);
        appFacade.getFeedModuleStorage().updateFeedModule(feedModule);
        feedAdapter.setFeeds(feedModule.getFeeds());
    }

    /**
     * Re-reads the contact authorization state into the list, as onResume does.
     */
    public void updateState() {
        applyAuthorizationState(appFacade.getCommonStorage().isContactUnAuthorized() ? FeedModule.CONTACT_AUTHORIZATION_STATE_UNAUTHORIZED : FeedModule.CONTACT_AUTHORIZATION_STATE_AUTHORIZED);
    }

    /**
     * Rebinds and optionally scrolls only when the view exists; otherwise it logs a warning and
     * changes nothing.
     */
    public void refreshFeedList(boolean scrollToTop) {
        if (getView() != null) {
            feedAdapter.setFeeds(feedModule.getFeeds());
            if (scrollToTop) {
                listView.smoothScrollToPosition(0);
            }
        } else {
            LOG.warn("Fragment view is empty when RefreshFeedList!");
        }
    }

    /**
     * Overridable factory used by createFeedObserver.
     */
    protected FeedLoadCallback createFeedLoadCallback() {
        return new FeedLoadCallback();
    }


    /**
     * Receives contact-upload progress. Any state other than 0, unknown ones included, is treated
     * as final: the receiver unregisters itself and clears uploadReceiver so onResume creates a
     * new one.
     */
    private class UploadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ContactUploader.uploadAction)) {
                // A missing extra defaults to 2. States map as 0→PROCESSING, 1→UNAUTHORIZED and
                // 2→AUTHORIZED. State 3 opens the contacts web page, which requires the context to
                // be an Activity.
                int state = intent.getIntExtra("uploadState", 2);
                switch (state) {
                    case 0:
                        applyAuthorizationState(FeedModule.CONTACT_AUTHORIZATION_STATE_PROCESSING);
                        break;
                    case 1:
                        applyAuthorizationState(FeedModule.CONTACT_AUTHORIZATION_STATE_UNAUTHORIZED);
                        break;
                    case 2:
                        applyAuthorizationState(FeedModule.CONTACT_AUTHORIZATION_STATE_AUTHORIZED);
                        break;
                    case 3:
                        WebViewActivity.startForResult((Activity) getContext(), "contacts");
                        break;
                    default:
                        break;
                }
                if (state != 0) {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
                    uploadReceiver = null;
                }
            }
        }
    }

    /**
     * For the ALL feed, remembers the first secret before a refresh and saves it as mark_secret_id
     * when the refresh brings at least 5 new feeds.
     */
    private class FeedLoadCallback extends FeedLoadObserver {
        /**
         * Reset to null after each success of the matching feed type; stays null when the list
         * holds no secret item.
         */
        private String lastSecretId;

        // Remembers the first secret of the current list before a refresh
        @Override
        protected void onLoadStart(FeedResult result) {
            super.onLoadStart(result);
            // Only for a refresh, not load-more, of the ALL feed that matches this module and
            // already holds feeds; the first SECRET item found is used.
            if ((result.getFeedType() == feedModule.getFeedType()) && (feedModule.getFeedType() == FeedType.ALL) &&
                    (feedModule.getFeeds().size() > 0) && (result.getFeedEvent() != FeedEvent.LOAD_MORE)) {
                for (Feed feed : feedModule.getFeeds()) {
                    if (feed.getFeedItemType() == Feed.FeedItemType.SECRET) {
                        lastSecretId = feed.getSecret().getId();
                        break;
                    }
                }
            }
        }

        @Override
        protected void onLoadSuccess(FeedResult result) {
            super.onLoadSuccess(result);
            // Results for another feed type are ignored entirely, including guidances and the
            // pending scroll.
            if (result.getFeedType() == feedModule.getFeedType()) {
                // Example: an ALL refresh with 3 new feeds saves null for mark_secret_id, while
                // one with 7 saves the id recorded in onLoadStart; load-more leaves the preference
                // as it was.
                if ((result.getFeedEvent() != FeedEvent.LOAD_MORE) &&
                        (feedModule.getFeedType() == FeedType.ALL) && (result.getNumNewFeeds() < 5)) {
                    preferencesHelper.savePrivate(null, "mark_secret_id");
                } else if ((result.getFeedEvent() != FeedEvent.LOAD_MORE) &&
                        (feedModule.getFeedType() == FeedType.ALL) && (result.getNumNewFeeds() >= 5)) {
                    preferencesHelper.savePrivate(lastSecretId,
                            "mark_secret_id");
                }
                lastSecretId = null;

                // Waits 1000 ms before checking visible cards, and only while some guidance is
                // still unshown.
                if (!feedModule.getHomeExtra().isAllCardGuidancesShown()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showVisibleCardGuidances();
                        }
                    }, 1000);
                }
                // The flag is cleared inside the delayed runnable, so a -1 position leaves it set
                // for the next load.
                if (scrollToTopPending) {
                    final int position =
                            appFacade.getFeedStorage().getSmallCircleFeedItemPosition(feedModule);

                    if (position != -1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPosition(position + 1);
                                scrollToTopPending = false;
                            }
                        }, 500);
                    }
                }
            }
        }

    }

}
