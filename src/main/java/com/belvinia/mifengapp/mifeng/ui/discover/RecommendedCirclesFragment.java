/*
 * Lists one group of recommended circles passed in through arguments. Tapping a row opens that
 * circle's feed, and the adapter's action button joins, subscribes or unsubscribes. JOINABLE
 * circles go through a CircleCategoryTask whose callback updates the profile's joined circles.
 * Other types call CircleApiClient and learn the outcome from subscribe and unsubscribe events on
 * the bus. Every success path flips the circle's isAdded flag through updateCircle and redraws its
 * row. Event results also update the profile's subscribed circles. The bus registration spans
 * onCreate to onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.CircleCategoryTask;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.RecommendedCircleAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendedCirclesFragment extends BaseFragment implements
		RespEventSubscribeCircle.Listener, RespEventUnSubscribeCircle.Listener {

	private List<RecommendedCircle> circles;
	private ListView listView;
	private RecommendedCircleAdapter adapter;
	private CircleApiClient circleService;

	public static RecommendedCirclesFragment newInstance(List<RecommendedCircle> circles) {
		RecommendedCirclesFragment fragment = new RecommendedCirclesFragment();
		Bundle args = new Bundle();
		args.putSerializable("recommendedCircles", (Serializable)circles);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same list is later handed to the adapter, so edits made in refreshCircleItem are
		// what the rows show.
		circles = (List<RecommendedCircle>)getArguments().getSerializable("recommendedCircles");
		circleService = HandlerRegistry.getInstance().getCircleApiClient();
		EventBusHelper.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover_circle_chile, null);
		listView = (ListView)view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes circles directly, which holds while the adapter shows
                // this same list in the same order.
                RecommendedCircle recommendedCircle = circles.get(position);
                Circle circle = recommendedCircle.getCircle();
                CircleFeedsActivity.start(getActivity(),
                        FeedType.CIRCLE, circle);
            }
		});
		adapter = new RecommendedCircleAdapter(getActivity());
		adapter.setCircles(circles);
		adapter.setListener(new OnCircleActionListener() {
			@Override
			public void onCircleAction(RecommendedCircle circle) {
				// JOINABLE circles use the join task; other types subscribe or unsubscribe
				// depending on whether the circle is already added.
				if (circle.getRecommendType() == RecommendType.JOINABLE) {
					subscribeCircle(circle);
				} else {
					if (circle.isAdded()) {
						circleService.unsubscribeCircle((BaseMimiActivity)getActivity(), circle.getCircle().getId());
					} else {
						circleService.subscribeCircle((BaseMimiActivity)getActivity(), circle.getCircle().getId());
					}
				}
			}
		});
		listView.setDivider(null);
		listView.setAdapter(adapter);
		return view;
	}

	private void subscribeCircle(final RecommendedCircle circle) {
		// Submits the desired new state, !isAdded. onDataReceived reads isAdded before
		// updateCircle flips it, so a circle that was added is removed from the joined list and
		// one that was not is added.
		new CircleCategoryTask(getActivity()) {
			final RecommendedCircle recommendedCircle = circle;

			@Override
			protected void onDataReceived(JsonNode statusNode, JsonNode dataNode) {
				List<Circle> circles = UserSettingsHelper.getInstance().getProfile().getJoinedCircles();
				if (circles == null) {
					circles = new ArrayList<Circle>();
				}
				if (recommendedCircle.isAdded()) {
					circles.remove(recommendedCircle.getCircle());
				} else {
					circles.add(recommendedCircle.getCircle());
				}
				RecommendedCirclesFragment.this.updateCircle(recommendedCircle);
			}
		}.submit(circle.getCircle().getId(), !circle.isAdded());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}

	/**
	 * Flips the flag on the object in place, so the row redraws in its new state.
	 */
	public void updateCircle(RecommendedCircle circle) {
		circle.setIsAdded(!circle.isAdded());
		refreshCircleItem(circle);
	}

	/**
	 * Puts the given instance into the slot whose id matches, so an event carrying a different
	 * object for the same circle replaces the old one. Ids not in this list are ignored.
	 */
	public void refreshCircleItem(RecommendedCircle circle) {
		int position = indexOfCircle(circle.getCircle().getId());
		if (position != -1) {
			circles.remove(position);
			circles.add(position, circle);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan by circle id; returns the first match, or -1 if none matches or the list is
	 * empty.
	 */
	public int indexOfCircle(String circleId) {
		int size = circles.size();
		int index = -1;
		for (int i=0; i<size; i++) {
			if (circles.get(i).getCircle().getId().equals(circleId)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 用事件中的圈子刷新列表中对应的条目
	 * @param circle 圈子
	 */
	public void onEvent(RecommendedCircle circle) {
		refreshCircleItem(circle);
	}

	@Override
	public void onEvent(RespEventSubscribeCircle circle) {
		if (circle.isSuc()) {
			// A successful event toggles the matching circle's flag rather than setting it, so
			// each success must arrive exactly once per click to keep the flag right.
			applySubscriptionResult(circle.getCircleId());
		} else {
			showToast("关注失败，请稍后再试");
		}
	}

	@Override
	public void onEvent(RespEventUnSubscribeCircle circle) {
		if (circle.isSuc()) {
			applySubscriptionResult(circle.getCircleId());
		} else {
			showToast("取消关注失败，请稍后再试");
		}
	}

	private void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	private RecommendedCircle applySubscriptionResult(String circleId) {
		RecommendedCircle recommendedCircle = null;
		// Stops at the first id match; only that entry is toggled and synced to the profile.
		for (int i=0; i<circles.size(); i++) {
			recommendedCircle = circles.get(i);
			if (recommendedCircle.getCircle().getId().equals(circleId)) {
				updateCircle(recommendedCircle);
				syncSubscribedCircles(recommendedCircle);
				break;
			}
		}
		return recommendedCircle;
	}

	private void syncSubscribedCircles(RecommendedCircle recommendedCircle) {
		// Runs after updateCircle, so isAdded already holds the new state. Adding is skipped if
		// the circle is already present, which keeps a repeated success from duplicating it.
		List<Circle> subscribedCircles = userService.getUserSettings().getProfile().getSubscribedCircles();
		if (recommendedCircle.isAdded()) {
			if (!subscribedCircles.contains(recommendedCircle.getCircle())) {
				subscribedCircles.add(recommendedCircle.getCircle());
			}
		} else {
			subscribedCircles.remove(recommendedCircle.getCircle());
		}
	}

	/**
	 * 处理圈子操作事件
	 */
	public static interface OnCircleActionListener {
		/**
		 * 处理圈子操作事件
		 */
		void onCircleAction(RecommendedCircle circle);
	}
}
