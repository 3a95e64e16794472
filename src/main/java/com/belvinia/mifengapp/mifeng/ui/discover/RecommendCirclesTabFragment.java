/*
 * Loads recommended circles for one RecommendType and shows them as tabs over a ViewPager, one tab
 * per group that has at least one circle. The load is requested in onActivityCreated and comes
 * back as a RespEventLoadRecommendCircles on the event bus. The reply is accepted only if its type
 * matches this fragment's type, because other instances receive the same events. A preferences
 * listener reloads the circles when the "user_settings" key changes. Both registrations last until
 * onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadRecommendCircles;
import com.belvinia.mifengapp.mifeng.ui.apdaters.RecommendedCirclePagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.DiscoverTabItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendCirclesTabFragment extends BaseFragment
		implements RespEventLoadRecommendCircles.Listener {

	private RecommendType recommendType;
	private ProgressBar loadingBar;
	private LinearLayout contentLayout;
	private MFSmartTabLayout tabLayout;
	private ViewPager viewPager;
	private SharedPreferences.OnSharedPreferenceChangeListener settingsListener;
	private CircleApiClient circleService;


	public static RecommendCirclesTabFragment newInstance(RecommendType recommendType) {
		RecommendCirclesTabFragment fragment = new RecommendCirclesTabFragment();
		Bundle args = new Bundle();
		args.putSerializable("recommendType", recommendType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type is read once and used both to filter incoming events and for each reload
		// request.
		recommendType = (RecommendType)getArguments().getSerializable("recommendType");
		circleService = HandlerRegistry.getInstance().getCircleApiClient();
		// Created here but registered only in onActivityCreated; it reloads only for the
		// "user_settings" key and ignores changes to other keys.
		settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if ("user_settings".equals(key)) {
					circleService.loadRecommendCircles(recommendType);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover_circle, null);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		tabLayout = (MFSmartTabLayout) view.findViewById(R.id.mTabLayout);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		contentLayout = (LinearLayout) view.findViewById(R.id.layout);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves user settings each time the fragment pauses.
		userService.persistentUserSettings();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering before the load request means the response event cannot arrive while this
		// fragment is not yet listening.
		EventBusHelper.register(this);
		circleService.loadRecommendCircles(recommendType);
		AppFacade.instance().getPreferencesHelper().registerOnSharedPreferenceChangeListener(settingsListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
		AppFacade.instance().getPreferencesHelper().unregisterOnSharedPreferenceChangeListener(settingsListener);
	}

	@Override
	public void onEvent(RespEventLoadRecommendCircles event) {
		// Events for other recommend types are ignored, so fragments of different types can be
		// active together.
		if (event.getRecommendType() == recommendType) {
			List<String> tabNames = new ArrayList<String>();
			List<List<RecommendedCircle>> circleLists = new ArrayList<List<RecommendedCircle>>();
			List<String> industryNames = event.getIndustryNames();
			List<List<RecommendedCircle>> eventData = event.getCircles();
			// If either list is missing, the content is hidden and the loading bar is left as it
			// is.
			if (eventData != null && industryNames != null) {
				int size = eventData.size();
				// Groups and names are paired by index, and null or empty groups are skipped. For
				// example, names [A, B, C] with groups [[x], null, []] produce one tab, A, showing
				// [x].
				for (int i = 0; i < size; i++) {
					List<RecommendedCircle> cs = eventData.get(i);
					if (cs == null) {
						continue;
					}
					for (RecommendedCircle circle : cs) {
						// Each circle is tagged with the event's type so
						// RecommendedCirclesFragment can choose between joining and subscribing
						// when the circle's button is pressed.
						circle.setRecommendType(event.getRecommendType());
					}
					if (cs != null && cs.size() > 0) {
						circleLists.add(cs);
						tabNames.add(industryNames.get(i));
					}
				}
				showTabs(tabNames, circleLists);
				contentLayout.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.GONE);
			}
		}
	}

	private void showTabs(List<String> tabNames, List<List<RecommendedCircle>> circles) {
		// The page index is read before the adapter is replaced and restored afterwards, so a
		// reload keeps the user on the same tab position.
		int currentItem = viewPager.getCurrentItem();
		ArrayList<BaseTab> tabs = new ArrayList<BaseTab>();
		for (int i = 0; i < tabNames.size(); i++) {
			String name = tabNames.get(i);
			tabs.add(new DiscoverTabItem(getActivity(), name, false));
		}
		tabLayout.setTabs(tabs);
		// Child fragment manager, because the pages are fragments nested inside this one.
		RecommendedCirclePagerAdapter adapter = new RecommendedCirclePagerAdapter(getChildFragmentManager(), circles);
		viewPager.setAdapter(adapter);
		tabLayout.setViewPager(viewPager);
		viewPager.setCurrentItem(currentItem);
	}
}
