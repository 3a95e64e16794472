package com.belvinia.mifengapp.mifeng.ui.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventMainGuide;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.fragments.NearbyFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SearchCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CirclePagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.discover.HotFragment;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.guideview.BottomGuideView;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 首页圈子
 */
public class HomeFeedFragment extends BaseFragment implements RespEventMainGuide.Listener {

    private MFSmartTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<String> tabTitleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CirclePagerAdapter adapter;
    private FeedListFragment subscribeFragment;
    private CircleFeedFragment movingFragment;
    private HotFragment hotFragment;
    private NearbyFeedFragment nearbyFragment;
    private BibiFragment bibiFragment;
    private PreferencesHelper preferencesHelper;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private String[] tabTitles;
    private RelativeLayout searchView, newSecretButton;
    private ImageView publishImage;
    private GuideView guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HandlerRegistry.getInstance().getAccountPresenter().reportDeviceInfo();
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    private String newUserMessage;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferencesHelper = appFacade.getPreferencesHelper();
        rootView = inflater.inflate(R.layout.fragment_feeds, container, false);

        rootView.findViewById(R.id.new_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.PUBLISH_SECRET_IN_HOME);
                ((NavigationActivity) getActivity()).startPublish((String)null);
            }
        });
        // Order must match the fragments added in initViews, the red-point indices 0 and 4 below,
        // and the position branches in onPageSelected and refreshCurrentTab.
        tabTitles = new String[]{
                getString(R.string.menu_action),
                getString(R.string.menu_subscribe),
                getString(R.string.label_hot),
                getString(R.string.discover_secret_square_nearby),
                getString(R.string.discover_secret_square_bibi)};
        // Must run after tabTitles is assigned, because getTabTitles copies that array on its
        // first call.
        initViews(rootView);
        // An empty value means there is no pending message, so no popup is shown.
        newUserMessage = preferencesHelper.getPublic(String.class, "show_new_user_register", "");
        if (!TextUtils.isEmpty(newUserMessage)) {
            showNewUserPopup();
        }
        if (appFacade.getCommonStorage().isFirstEnterMain()) {
            // 500 is the message's what value and the delay is 0 ms. The handler ignores what, so
            // the guide shows on a later pass of the main looper, once this view has been
            // returned.
            messageHandler.sendEmptyMessageDelayed(500, 0);
        }
        // Tab 0 is the moving feed and tab 4 is bibi. Any count above zero shows the red point,
        // and zero or a missing value clears it.
        if (preferenceListener != null) {
            preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                if ("unread_new_moving_feed".equals(key)) {
                    int unReadCount = preferencesHelper.getPublic(int.class, "unread_new_moving_feed", 0);
                    tabLayout.setTabRedPoint(0, 0 < unReadCount);
                } else if ("unread_newBibi_count".equals(key)) {
                    int unReadCount = preferencesHelper.getPublic(int.class, "unread_newBibi_count", 0);
                    tabLayout.setTabRedPoint(4, 0 < unReadCount);
                }
            }
        };
        // Unregistered in onDestroy, not onDestroyView, so the listener stays active for the whole
        // fragment lifetime.
        preferencesHelper.registerOnSharedPreferenceChangeListener(preferenceListener);
        return rootView;
    }

    private void initViews(View view) {
        publishImage = (ImageView) view.findViewById(R.id.img_publish_secret);
        searchView = (RelativeLayout) view.findViewById(R.id.search_secret);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.DISCOVER_SEARCH_CIRCLE);
                SearchCircleActivity.launch(getActivity(), null);
            }
        });
        newSecretButton = (RelativeLayout) view.findViewById(R.id.new_secret);
        tabLayout = (MFSmartTabLayout) view.findViewById(R.id.viewpagertab);
        ArrayList<BaseTab> tabs = new ArrayList<>();
        // The first call fills tabTitleList from tabTitles, and later calls return that same list.
        for (int i = 0; i < getTabTitles().size(); i++) {
            String title = getTabTitles().get(i);
            MainTabItem tabItem = new MainTabItem(getActivity(), title, false, MainTabItem.MODE_BOLD);
            tabs.add(tabItem);
        }
        tabLayout.setTabs(tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                handleTabClick(position);
            }
        });
        // Made once: on a second initViews (tab host re-attach) the adapter finds these child pages again by their tags.
        if (fragments.isEmpty()) {
            subscribeFragment = new FeedListFragment();
            movingFragment = CircleFeedFragment.newInstance(FeedType.MOVING, null);
            hotFragment = HotFragment.newInstance();
            nearbyFragment = NearbyFeedFragment.newInstance();
            bibiFragment = BibiFragment.newInstance();
            // Adding order sets the pager positions 0 to 4 and must stay in step with tabTitles.
            fragments.add(movingFragment);
            fragments.add(subscribeFragment);
            fragments.add(hotFragment);
            fragments.add(nearbyFragment);
            fragments.add(bibiFragment);
        }
        // The adapter gets the same title list that the tab items were built from.
        adapter = new CirclePagerAdapter(getChildFragmentManager(), fragments,getTabTitles());
        // A limit of 4 keeps all five pages alive, so the fields held here stay the instances on
        // screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page fragments are looked up by the tag the pager adapter gives them
                if (position == 0) {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + viewPager.getId() + ":" + position);
                    if (fragment != null && fragment instanceof CircleFeedFragment) {
                        ((CircleFeedFragment) fragment).refreshFeeds();
                    }
                } else if (position == 1) {
                    EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NAVIGATION_MAIN_FEED);
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + viewPager.getId() + ":" + position);
                    if (fragment != null && fragment instanceof FeedListFragment) {
                        ((FeedListFragment) fragment).startPublish();
                    }
                } else if (position == 2) {
                    EventReporter.reportV2Event(EventReporter.V2Event._ReMen);
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + viewPager.getId() + ":" + position);
                    if (fragment != null && fragment instanceof HotFragment) {
                        ((HotFragment) fragment).loadIfEmpty();
                    }
                } else if (position == 3) {
                    EventReporter.reportV2Event(EventReporter.V2Event._TongCheng);
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + viewPager.getId() + ":" + position);
                    if (fragment != null && fragment instanceof NearbyFeedFragment) {
                        ((NearbyFeedFragment) fragment).refreshIfStale();
                    }
                } else if (position == 4) {
                    EventReporter.reportV2Event(EventReporter.V2Event._BiBi);
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + viewPager.getId() + ":" + position);
                    if (fragment != null && fragment instanceof BibiFragment) {
                        ((BibiFragment) fragment).refreshIfEmpty();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Bound after the adapter is set, so the tab layout can see the pages.
        tabLayout.setViewPager(viewPager);
        // A new user lands on the hot tab once and the flag is cleared. Everyone else starts on
        // subscribe.
        if (appFacade.getCommonStorage().isNewUser()) {
            setCurrentTab(2);
            appFacade.getCommonStorage().setNewUser(false);
        } else {
            setCurrentTab(1);
        }
    }


    private void showNewUserPopup() {
        View view = View.inflate(getActivity(), R.layout.popup_main_new_user_register, null);
        final PopupWindow popup = new PopupWindow();
        popup.setContentView(view);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // The popup stays non-focusable. The empty ColorDrawable lets the outside-touch setting
        // dismiss it.
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        ImageView closeButton = (ImageView) view.findViewById(R.id.img_close_main_rp);
        TextView registerButton = (TextView) view.findViewById(R.id.tv_lock_my_rp);
        TextView descView = (TextView) view.findViewById(R.id.tv_desc);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.SETTING_RP);
                WebViewActivity.startWithPath((Context) getActivity(), "app/credit");
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        descView.setText(newUserMessage);
        // Clearing the stored message makes the popup show only once. The next onCreateView finds
        // an empty value and skips it.
        preferencesHelper.savePublic("", "show_new_user_register");
    }

    private void handleTabClick(int position) {
        if (tabLayout.getCurrentIndex() == position) {
        } else {

        }
    }

    /**
     * Needs tabTitles set first, since Collections.addAll throws on a null array. Once the list is
     * non-empty, later changes to tabTitles are not picked up.
     */
    private ArrayList<String> getTabTitles() {
        if (tabTitleList == null) {
            tabTitleList = new ArrayList<>();
        }
        if (tabTitleList.size() == 0) {
            Collections.addAll(tabTitleList, tabTitles);
        }
        return tabTitleList;
    }

    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * The branch is chosen by the tab layout's current index. action only matters on the subscribe
     * tab: 1 updates state then forces a list refresh, 2 asks for a scroll to the small-circle
     * card then updates state, 0 calls refresh, 3 forces a list refresh. Other values do nothing
     * there.
     */
    public void refreshCurrentTab(int action) {
        if (tabLayout.getCurrentIndex() == 0) {
            movingFragment.reloadFeeds();
        } else if (tabLayout.getCurrentIndex() == 1) {
            if (action == 1) {
                subscribeFragment.updateState();
                subscribeFragment.refreshFeedList(true);
            } else if (action == 2) {
                subscribeFragment.requestScrollToSmallCircle();
                subscribeFragment.updateState();
            } else if (action == 0) {
                subscribeFragment.reloadFeeds();
            } else if (action == 3) {
                subscribeFragment.refreshFeedList(true);
            }
        } else if (tabLayout.getCurrentIndex() == 2) {
            hotFragment.refreshCurrent();
        } else if (tabLayout.getCurrentIndex() == 3) {
            nearbyFragment.reload();
        } else if (tabLayout.getCurrentIndex() == 4) {
            bibiFragment.scrollToTopAndRefresh();
        }
    }

    @Override
    public void onEvent(RespEventMainGuide event) {
    }

    /**
     * Delivered through the EventBus registration made in onCreate. The index follows the pager
     * order set in initViews.
     */
    public void onEvent(TabSwitchEvent event) {
        this.setCurrentTab(event.tabIndex);
    }

    /**
     * Removes both registrations made in onCreate and onCreateView. The listener captures
     * tabLayout, so it must not outlive this fragment.
     */
    @Override
    public void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        super.onDestroy();
        EventBusHelper.unregister(this);
        preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Anchored on publishImage, so it may only run after initViews. The handler's posted message
     * ensures this.
     */
    private void showGuide() {
        BottomGuideView view = new BottomGuideView(getActivity(), 12);
        guideView = GuideView.Builder.newInstance(getActivity())
                .setTargetView(publishImage)
                .setCustomGuideView(view)
                .setDirection(GuideView.Gravity.BOTTOM)
                .setShape(GuideView.GuideShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.blank_80))
                .setOnDismissCallback(new GuideView.OnDismissCallback() {
                    @Override
                    public void onDismiss() {
                        guideView.hide();
                    }
                })
                .build();
        guideView.show();
        appFacade.getCommonStorage().setEnterMainActivity();
    }

    /**
     * Created with the constructing thread's looper, so showGuide runs on the UI thread. Any
     * message sent here shows the guide.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showGuide();
        }
    };
}
