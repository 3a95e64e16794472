/*
 * Fetches the list of premium tab types from the discover feed handler, parses it into a
 * PremiumList and builds a row of tabs, each backed by a child fragment. onCreate obtains the
 * handler, and onActivityCreated starts the first load after 600 ms. premiumCallback parses the
 * response and calls showTabs, which rebuilds the tab views and shows the first type. Clicks go
 * through showFragment, which caches one fragment per type. loadIfEmpty and refreshCurrent request
 * the tabs again only while none are loaded.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.hot.PremiumList;
import com.belvinia.mifengapp.mifeng.models.entities.hot.PremiumType;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.services2.DiscoverFeedHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.HotTabItem;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotFragment extends BaseFragment {
    private DiscoverFeedHandler feedHandler;
    private PremiumList premiumList;
    private LinearLayout tabContainer;
    private PremiumSecretsFragment currentFragment;
    private HotTabItem selectedTab;
    private String logTag2 = "HotFragment";
    /**
     * Holds one child fragment per tab type across tab switches and reloads, so a type seen before
     * reuses its fragment; lookups depend on PremiumType's equals and hashCode.
     */
    private HashMap<PremiumType, PremiumSecretsFragment> fragmentsByType = new HashMap<>();

    public static HotFragment newInstance() {
        HotFragment fragment = new HotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must be set here because every delayed load below calls it.
        feedHandler = HandlerRegistry.getInstance().getDiscoverFeedHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_tabs, null);
        // The tab row must exist before premiumCallback reaches showTabs, which clears and refills
        // it.
        tabContainer = (LinearLayout) view.findViewById(R.id.line_horizontal);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // User settings are persisted each time the fragment pauses.
        userService.persistentUserSettings();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler is bound to the calling thread's looper, so the load is requested on that
        // thread 600 ms later.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedHandler.loadPremiumTab(premiumCallback);
            }
        }, 600);
    }

    /**
     * Requests tabs only when the list is null, its tab array is null, or it is empty; otherwise
     * it does nothing.
     */
    public void loadIfEmpty() {
        if (premiumList == null || premiumList.getTab() == null || premiumList.getTab().size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedHandler.loadPremiumTab(premiumCallback);
                }
            }, 100);
        }
    }

    public void refreshCurrent() {
        if (getView() == null) return;
        if (premiumList == null || premiumList.getTab() == null || premiumList.getTab().size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedHandler.loadPremiumTab(premiumCallback);
                }
            }, 300);
        } else {
            // With tabs loaded, only the visible child list is refreshed; currentFragment stays
            // null until a tab has been shown.
            if(currentFragment != null) {
                currentFragment.refreshList();
            }
        }
    }

    /**
     * Failed responses are ignored. If parsing throws, the assignment never happens and the
     * previous premiumList stays. Tabs are built only while the fragment is added, since
     * showFragment needs its child fragment manager.
     */
    HttpProcessor.ResultCallback premiumCallback = new HttpProcessor.ResultCallback() {
        @Override
        public void onResult(ApiRequest apiRequest, JsonResponse result) {
            if (result.isSuccess()) {
                try {
                    premiumList = AppFacade.instance().getJacksonMapper().fromJson(result.getJsonData().toString(), PremiumList.class);
                    if (premiumList != null && premiumList.getTab() != null && isAdded()) {
                        showTabs(premiumList.getTab());
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void showTabs(ArrayList<PremiumType> tab) {
        // Clearing the selection makes the first loop pass pick index 0. For tabs [A, B, C], A is
        // selected and its fragment shown, while B and C start unselected.
        selectedTab = null;
        ArrayList<HotTabItem> tabList = new ArrayList<>();
        tabContainer.removeAllViews();
        for (int i = 0; i < tab.size(); i++) {
            final PremiumType premiumType = tab.get(i);
            String tabName = premiumType.getName();
            final HotTabItem tabItem = new HotTabItem(MainApplication.getInstance(), tabName, false);
            // The tag records the tab's position in the list.
            tabItem.setTag(i);
            tabList.add(tabItem);
            if (selectedTab == null) {
                selectedTab = tabItem;
                showFragment(premiumType);
            }
            tabItem.setTabSelect(tabItem.equals(selectedTab) ? true : false);
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected tab does nothing; any other tab moves the
                    // highlight and swaps the visible fragment.
                    if (!tabItem.equals(selectedTab)) {
                        selectedTab.setTabSelect(false);
                        tabItem.setTabSelect(true);
                        selectedTab = tabItem;
                        showFragment(premiumType);
                    }
                }
            });
            tabContainer.addView(tabItem);
        }
    }

    // Shows the fragment for the given type, creating it on first use, and hides all others.
    private void showFragment(PremiumType premiumType) {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        PremiumSecretsFragment f = fragmentsByType.get(premiumType);
        if (f == null) {
            f = PremiumSecretsFragment.newInstance(premiumType);
            fragmentsByType.put(premiumType, f);
            tx.add(R.id.fragment_container, f);
        }
        // currentFragment is set here and later used by refreshCurrent.
        for (Map.Entry<PremiumType, PremiumSecretsFragment> entry : fragmentsByType.entrySet()) {
            if(entry.getKey().equals(premiumType)) {
                currentFragment = entry.getValue();
                tx.show(currentFragment);
            } else {
                tx.hide(entry.getValue());
            }
        }
        // Each switch pushes a back stack entry, and commitAllowingStateLoss lets the commit go
        // through even after the state has been saved.
        tx.addToBackStack(null);
        tx.commitAllowingStateLoss();
    }
}
