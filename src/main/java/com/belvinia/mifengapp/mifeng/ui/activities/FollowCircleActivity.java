/*
 * Shows the circles a user can follow, grouped under section titles, and lets them subscribe or
 * unsubscribe before going on to the main screen. On create it seeds followedIds from the stored
 * profile, asks the circle API client to load the list, and waits for response events from the
 * event bus. The load response fills the adapter. Subscribe and unsubscribe responses change
 * followedIds and push a copy of it into the adapter, so a tap changes the list only after its
 * response arrives. The "interMain" action bar item saves the selected circles into the profile,
 * starts NavigationActivity and finishes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadFollowCircles;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.ui.CircleSelectListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleListItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class FollowCircleActivity extends BaseMimiActivity implements RespEventLoadFollowCircles.Listener, RespEventSubscribeCircle.Listener, RespEventUnSubscribeCircle.Listener, CircleSelectListener {

    private PinnedHeaderListView circleListView;
    private ProgressBar loadingBar;
    private TextView reloadButton;

    private CircleListAdapter circleAdapter;
    /**
     * The activity's own record of subscribed circle ids; the adapter keeps a separate copy that
     * is refreshed only through setSelectedIds.
     */
    private List<String> followedIds = new ArrayList<String>();
    /**
     * Assigned in onCreate after the reload listener is set up; the listener reads this field when
     * clicked, so it sees the assigned client.
     */
    private CircleApiClient followController;

    /**
     * Left empty so that the base class hook does nothing on this screen.
     */
    @Override
    protected void bindBackListener() {
    }

    /**
     * Empty, so the back key does nothing and the user leaves only through the action bar item.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void returnToFeed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_circle);
        if (appFacade.getCommonStorage().isNewUser()) {
            EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CIRCLE_SHOW);
        }
        // Stored as soon as the screen opens, before any circle is chosen.
        appFacade.getCommonStorage().setSkipFollowCircleActivity(true);
        // Registered before loadFollowCircles is called below so the response events can reach the
        // onEvent methods; onDestroy unregisters.
        EventBusHelper.register(this);
        circleListView = (PinnedHeaderListView) findViewById(R.id.list_view);
        circleListView.setEmptyView(findViewById(R.id.empty));
        // With pinning off, section headers scroll away with their rows.
        circleListView.setPinHeaders(false);
        View headerView = createHeaderView();
        // Added before setAdapter, which older ListView versions require for header views.
        circleListView.addHeaderView(headerView);
        circleAdapter = new CircleListAdapter(this, this);
        circleListView.setAdapter(circleAdapter);

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        reloadButton = (TextView) findViewById(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the load, and shows the spinner in place of the reload button until the
                // next load response.
                followController.loadFollowCircles();
                AppUtils.setVisibilityIfChanged(loadingBar, View.VISIBLE);
                AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);
            }
        });

        // init selected
        List<Circle> subscribedCircles = AppFacade.instance().getUserService().getUserSettings().getProfile().getSubscribedCircles();
        // A missing list or null entries are skipped, so a fresh profile starts with nothing
        // selected.
        if (null != subscribedCircles) {
            for (Circle circle : subscribedCircles) {
                if (null != circle) followedIds.add(circle.getId());
            }
        }
        circleAdapter.setSelectedIds(followedIds);

        followController = HandlerRegistry.getInstance().getCircleApiClient();
        // The result comes back as a RespEventLoadFollowCircles through onEvent.
        followController.loadFollowCircles();

        findViewById(R.id.action_bar_home).setVisibility(View.INVISIBLE);
        AppUtils.setVisibilityIfChanged(loadingBar, View.VISIBLE);
        AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int enabledColor = getResources().getColor(R.color.action_bar_action_enabled_text);
        // The key "interMain" is what onMenuItemClick matches to recognise this item.
        SpannableString spannableString = new SpannableString("进入首页");
        spannableString.setSpan(new ForegroundColorSpan(enabledColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        addActionBarItem(new MimiMenuItem("interMain", spannableString));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menuItem) {

        if (TextUtils.equals(menuItem.getKey(), "interMain")) {
            if (appFacade.getCommonStorage().isNewUser()) {
                EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_CIRCLE_DONE);
            }
            appFacade.getCommonStorage().setCompleteUserGuide(true);
            // Only circles present in the loaded data come back, so if the load never succeeded an
            // empty list is saved as the subscriptions.
            List<Circle> selectedCircles = circleAdapter.getSelectedCircles();
            OrganizationV2 currentOrganization = appFacade.getUserService().getMyOrganizationV2();
            // Drops the first selected circle whose id equals the user's organization id, so it is
            // not saved. The break is needed: removing from the list inside a for-each and then
            // iterating again would throw ConcurrentModificationException.
            if (null != currentOrganization) {
                for (Circle circle : selectedCircles) {
                    String organizationId = currentOrganization.getId();
                    if (circle.getId().equals(organizationId)) {
                        selectedCircles.remove(circle);
                        break;
                    }
                }
            }
            userService.getUserSettings().getProfile().setSubscribedCircles(selectedCircles);
            userService.persistentUserSettings();

            NavigationActivity.startWithLoadType(FollowCircleActivity.this, 0);
            finish();
        } else {
            super.onMenuItemClick(menuItem);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        followController.reloadFollowCircles();
        EventBusHelper.unregister(this);
    }


    /**
     * Built as a plain TextView with AbsListView layout params, because the list requires that
     * type for its header and row views.
     */
    private View createHeaderView() {
        TextView headerView = new TextView(this);
        headerView.setTextColor(getResources().getColor(android.R.color.darker_gray));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerView.setText(R.string.hint_follow_circle_header);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    /**
     * Sends unsubscribe if the id is already followed, otherwise subscribe; followedIds itself
     * changes only in the response handlers. Two taps before the first response therefore send the
     * same request twice.
     */
    @Override
    public void onCircleSelected(Circle circle) {
        String circleId = circle.getId();
        if (followedIds.contains(circleId))
            followController.unsubscribeCircle(this, circleId);
        else
            followController.subscribeCircle(this, circleId);
    }

    @Override
    public void onEvent(RespEventLoadFollowCircles resp) {
        // On success only the spinner is hidden, and the reload button stays hidden.
        // invalidateOptionsMenu makes the action bar rebuild its items.
        if (resp.isSuc()) {
            circleAdapter.setData(resp.getIndustryNames(), resp.getCircles());
            AppUtils.setVisibilityIfChanged(loadingBar, View.GONE);
            invalidateOptionsMenu();

        } else {
            // Falls back to a fixed message when the response carries no error text.
            contextHelper.showToast(TextUtils.isEmpty(resp.getErrMsg()) ? "加载失败" : resp.getErrMsg(), Toast.LENGTH_LONG);
            AppUtils.setVisibilityIfChanged(loadingBar, View.GONE);
            AppUtils.setVisibilityIfChanged(reloadButton, View.VISIBLE);
        }
    }

    @Override
    public void onEvent(RespEventSubscribeCircle resp) {
        if (!resp.isSuc()) {

            contextHelper.showToast(TextUtils.isEmpty(resp.getErrMsg()) ? "操作失败，请重试" : resp.getErrMsg(), Toast.LENGTH_LONG);
        } else {
            // The contains check keeps ids unique when two subscribe responses for the same circle
            // arrive.
            if (!followedIds.contains(resp.getCircleId())) followedIds.add(resp.getCircleId());
            refreshSubscriptionState();
        }
    }

    @Override
    public void onEvent(RespEventUnSubscribeCircle resp) {
        if (!resp.isSuc()) {
            contextHelper.showToast(TextUtils.isEmpty(resp.getErrMsg()) ? "操作失败，请重试" : resp.getErrMsg(), Toast.LENGTH_LONG);
        } else {
            // Removing an id that is not in the list leaves it unchanged.
            followedIds.remove(resp.getCircleId());
            refreshSubscriptionState();
        }
    }

    /**
     * Copies followedIds into the adapter and retitles the screen: an empty list restores the
     * default title, otherwise the size is formatted in, e.g. three ids put 3 into the title.
     */
    private void refreshSubscriptionState() {
        circleAdapter.setSelectedIds(followedIds);
        if (followedIds.isEmpty()) {
            setTitle(R.string.label_follow_circle);
        } else {
            setTitle(String.format("选择了%s个圈子", followedIds.size()));
        }
        invalidateOptionsMenu();
    }


    /**
     * Each non-empty section maps to a single row, a CircleListItemView that lays out every circle
     * of that section and reports taps to the listener.
     */
    private static class CircleListAdapter extends SectionedBaseAdapter {
        private List<String> sectionTitles;
        private List<List<Circle>> circlesByIndustry;
        private LayoutInflater inflater;
        private CircleSelectListener listener;
        private List<String> selectedIds;

        public CircleListAdapter(Context context, CircleSelectListener listener) {
            this.listener = listener;
            inflater = LayoutInflater.from(context);
            sectionTitles = new ArrayList<String>();
            circlesByIndustry = new ArrayList<List<Circle>>();
            selectedIds = new ArrayList<String>();
        }

        /**
         * Both lists are copied into the adapter's own lists. They are parallel: title i heads
         * circlesByIndustry entry i, and the section count comes from the titles, so circles must
         * have at least as many entries.
         */
        public void setData(List<String> sectionTitles, List<List<Circle>> circlesByIndustry) {
            this.sectionTitles.clear();
            this.sectionTitles.addAll(sectionTitles);
            this.circlesByIndustry.clear();
            this.circlesByIndustry.addAll(circlesByIndustry);
            notifyDataSetChanged();
        }

        public void setSelectedIds(List<String> selectedIds) {
            this.selectedIds.clear();
            this.selectedIds.addAll(selectedIds);
            notifyDataSetChanged();
        }

        /**
         * Walks every loaded circle for each selected id, so the result follows selectedIds order.
         * Ids with no loaded circle are dropped; e.g. selected [a, b] with only a loaded gives
         * [a].
         */
        public List<Circle> getSelectedCircles() {
            List<Circle> result = new ArrayList<Circle>();
            if (!this.selectedIds.isEmpty()) {
                for (String selectedId : this.selectedIds) {
                    for (List<Circle> circles : circlesByIndustry) {
                        for (Circle circle : circles) {
                            if (TextUtils.equals(circle.getId(), selectedId)) {
                                result.add(circle);
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return sectionTitles.size();
        }

        @Override
        public int getCountForSection(int section) {
            // One row for a section with circles, none for an empty one, so an empty section shows
            // only its header.
            List<Circle> circles = circlesByIndustry.get(section);
            return circles.isEmpty() ? 0 : 1;
        }

        /**
         * Reuses the inflated view and keeps the item widget in its tag to skip findViewById.
         * Rebinding on every call is needed because a recycled view may still show another
         * section.
         */
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup group) {
            CircleListItemView listItemView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.circle_list_view_item, group, false);
                listItemView = (CircleListItemView) convertView.findViewById(R.id.list_item);
                convertView.setTag(listItemView);
            } else {
                listItemView = (CircleListItemView) convertView.getTag();
            }
            listItemView.setCircles(circlesByIndustry.get(section), selectedIds, listener);
            return convertView;
        }

        /**
         * Same view reuse as getItemView: the title view is kept in the tag and its text is reset
         * for each section.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup group) {
            TextView headerTitle;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.circle_list_section_header, group, false);
                headerTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(headerTitle);
            } else {
                headerTitle = (TextView) convertView.getTag();
            }
            headerTitle.setText(sectionTitles.get(section));
            return convertView;
        }
    }
}
