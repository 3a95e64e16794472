/*
 * Shows one user's secret cards of the MY_SECRET_BIBI module in a pull-to-refresh XListView, and
 * pages to older items with the minTime cursor from the previous reply. Refresh and load-more both
 * go through the bibi presenter, and their replies land in responseCallback. That callback parses
 * the reply, writes the feed storage, then merges the batch into the local feeds list that backs
 * the adapter. The follow and storage observers registered in onCreate and onCreateView only
 * redraw the adapter, and both are removed in onDestroy. Deleting a card asks for confirmation,
 * posts a remove request, and then drops the secret from storage and from the list.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;
import com.belvinia.mifengapp.mifeng.tasks.PostTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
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
import com.belvinia.mifengapp.mifeng.network.domain.MySecretsResp;
import com.belvinia.mifengapp.mifeng.ui.SelectionListener;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserBibiFragment extends BaseProfileFragment {
	/**
	 * Cards shown after a load or a delete. A REFRESH reply clears it, and each batch is appended
	 * while skipping feeds it already contains by equals.
	 */
	private List<Feed> feeds = new ArrayList<>();
	private XListView listView;
	private SecretCardAdapter adapter;
	private EmptyView emptyView;
	private View rootView;
	/**
	 * Created on the first confirmed delete and reused for later ones.
	 */
	private FeedActionTask removeRequest;
	/**
	 * User whose secrets are loaded, taken from param1. When it is empty, the first refresh fills
	 * it with the id of the profile returned by the privilege check, and later loads keep that id.
	 */
	private String userId2;
	/**
	 * Set from each parsed reply; true turns pull-to-load-more off.
	 */
	boolean allDataLoaded;
	/**
	 * Module that parsed feeds are attached to and that the feed storage update is keyed by; the
	 * storage observer reads its feeds back.
	 */
	private FeedModule feedModule = new FeedModule(FeedType.MY_SECRET_BIBI, null);
	/**
	 * Paging cursors overwritten by every parsed reply. minTime is sent as the next load-more
	 * cursor, so a load-more before any reply sends "0".
	 */
	long maxTime = 0;
	long minTime = 0;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment UserBibiFragment.
	 */
	public static UserBibiFragment newInstance(String param1, String param2) {
		// param1 is read back in onCreate and initViews as the user id; null or empty selects the
		// own list.
		UserBibiFragment fragment = new UserBibiFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without an argument bundle userId2 stays null, and the refresh then fills it.
			userId2 = getArguments().getString("param1");
		}

		// Kept for the fragment's whole life and matched by deleteObserver in onDestroy.
		HandlerRegistry.getInstance().getFollowHandler().addObserver(followObserver);

	}

	@Override
	public void onDataChanged(int reason, Object data) {
		// Starts a pull-to-refresh only while nothing is shown, so a filled list is not reloaded
		// by this notification; before onCreateView the list view is null and nothing happens.
		if (feeds == null || feeds.size() <= 0) {
			if (listView != null) {
				listView.startRefresh();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user_circle, container, false);
		// Registered before initViews so storage changes redraw this view's adapter; removed in
		// onDestroy.
		appFacade.getFeedStorage().registerObserver(dataChangeObserver);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate and onCreateView.
		HandlerRegistry.getInstance().getFollowHandler().deleteObserver(followObserver);
		appFacade.getFeedStorage().unregisterObserver(dataChangeObserver);
	}

	private void initViews() {
		listView = (XListView) rootView.findViewById(R.id.list);
		emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
		// The "param1" argument is read here, because a refresh may already have filled userId2.
		// Empty selects the own-list title and MY_SECRET_BIBI cards; otherwise the other-user
		// variants are used.
		boolean ownList = getArguments() == null || TextUtils.isEmpty(getArguments().getString("param1"));
		emptyView.setEmptyTitle(ownList ? getResources().getString(R.string.error_userinfo_bibi_emty) : getResources().getString(R.string.error_other_userinfo_bibi_emty));
		adapter = new SecretCardAdapter(getActivity(), ownList ? FeedType.MY_SECRET_BIBI : FeedType.OTHER_SECRET_BIBI, createCardCallback());
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new XListView.OnScrollListener() {
			@Override
			public void onScrollStart(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Tells a host that implements SelectionListener true only when the first visible
				// child's top edge is at 0, and false otherwise, including while no child is laid
				// out.
				if (getContext() instanceof SelectionListener) {
					SelectionListener selectionListener = (SelectionListener) getContext();
					View v = listView.getChildAt(0);
					if (v != null && v.getTop() == 0) {
						selectionListener.onSelectedChanged(true);
					} else {
						selectionListener.onSelectedChanged(false);
					}
				}
			}
		});

		bindListeners();
	}

	protected void bindListeners() {
		// Refresh resolves the user id through the privilege check before loading, while load-more
		// reuses userId2 as already set.
		listView.setOnRefreshListener(new XListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (getActivity() != null) {
					UserSettingsHelper.getInstance().checkPrivilege(getActivity(), new UserSettingsHelper.PrivilegeCallback() {
						@Override
						public void onResult(UserProfile userProfile, UserPrivilege privilege) {
							// The profile's own id is used only while userId2 is empty; after that
							// it stays set.
							if (TextUtils.isEmpty(userId2)) {
								userId2 = userProfile.getUserId();
							}
							// REFRESH passes no cursor; the reply arrives in responseCallback.
							HandlerRegistry.getInstance().getBibiPresenter().loadUserSecrets((BaseMimiActivity) getActivity(), userId2, FeedEvent.REFRESH, null, responseCallback);
						}
					}, false);
				}
			}
		});

		listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The cursor is minTime as a string: after a reply with minTime 1500 this sends
				// "1500".
				HandlerRegistry.getInstance().getBibiPresenter().loadUserSecrets((BaseMimiActivity) getActivity(), userId2, FeedEvent.LOAD_MORE, "" + minTime, responseCallback);
			}
		});

	}

	protected SecretCardView.OnSecretCardClickListener createCardCallback() {
		return new SecretCardView.OnSecretCardClickListener(getActivity()) {
			@Override
			protected void onTagClick(String tag) {
				adapter.handleTagClick(tag);
			}

			@Override
			protected boolean likeSecret(Secret secret) {
				// A false result from the base like call removes the card from the adapter; the
				// result is passed through unchanged.
				boolean liked = super.likeSecret(secret);
				if (!liked) {
					adapter.removeSecret(secret.getId());
				}

				return liked;
			}

			@Override
			protected boolean dislikeSecret(Secret secret) {
				// A disliked secret's card is dropped from the adapter at once, and the result is
				// still returned to the caller.
				boolean disliked = super.dislikeSecret(secret);
				if (disliked) {
					adapter.removeSecret(secret.getId());
				}

				return disliked;

			}

			@Override
			protected void onDelete(final Secret secret) {
				super.onDelete(secret);

				// The dialog is built from the host activity's display metrics and event bus, so
				// the host must be a BaseMimiActivity.
				DisplayMetrics displayMetrics = UserBibiFragment.this.getActivity().getResources().getDisplayMetrics();
				final EventBus eventBus = ((BaseMimiActivity) UserBibiFragment.this.getActivity()).getEventBus();

				TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(UserBibiFragment.this.getActivity(), displayMetrics, eventBus);
				builder.setMessage(R.string.remove_dialog_message);
				// Cancel has no listener and only closes the dialog.
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (secret != null) {

							if (removeRequest == null) {

								removeRequest = new FeedActionTask(UserBibiFragment.this.getActivity());
							}

							// The local removal waits for onDone; nothing in storage or the list
							// changes before then.
							removeRequest.start("feed/remove", secret.getId(), new PostTask.PostCallback() {
								@Override
								public void onDone() {
									ToastHelper.showToast(UserBibiFragment.this.getActivity(), R.string.toast_removed, Toast.LENGTH_SHORT);
									removeSecret(secret);
								}
							});
						}
					}
				});

				builder.show();

			}


		};
	}

	/**
	 * Removes the secret from the storage that matches its kind. It then drops the first Feed
	 * whose item equals the secret and resets the adapter; with no match the list is left as it
	 * is.
	 */
	private void removeSecret(Secret secret) {
		if (secret.isSurvey()){
			appFacade.getSecretSurveyStorage().removeSecretSurvey(secret.getId());
		}else {
			appFacade.getSecretStorage().removeSecret(secret.getId());
		}


		Feed matchingFeed = null;
		for (Feed f : feeds) {
			if (f.getFeedItem().equals(secret)) {
				matchingFeed = f;
				break;
			}
		}
		if (matchingFeed != null) {
			feeds.remove(matchingFeed);
			adapter.setFeeds(feeds);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty batch hides the list and shows the empty view. It is called only for REFRESH
	 * replies, so load-more never toggles it.
	 */
	private void updateEmptyState(List<Feed> feedList) {
		if (feedList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Same flow as the refresh listener; nothing is requested while the fragment has no activity.
	 */
	public void refreshFeeds() {
		if (getActivity() != null) {
			UserSettingsHelper.getInstance().checkPrivilege(getActivity(), new UserSettingsHelper.PrivilegeCallback() {
				@Override
				public void onResult(UserProfile userProfile, UserPrivilege privilege) {
					if (TextUtils.isEmpty(userId2)) {
						userId2 = userProfile.getUserId();
					}
					HandlerRegistry.getInstance().getBibiPresenter().loadUserSecrets((BaseMimiActivity) getActivity(), userId2, FeedEvent.REFRESH, null, responseCallback);
				}
			}, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every activity result, whatever the request or result code.
		refreshFeeds();
	}


	/**
	 * Redraws only when the changed author appears among the module's feeds, so follow changes for
	 * other authors cause no redraw.
	 */
	private FollowObserver followObserver = new FollowObserver() {
		@Override
		protected void onChangeSuess(FollowChangeEvent event) {
			List<Feed> mfeeds = feedModule.getFeeds();
			if (adapter != null && FollowHandler.isAuthorInFeeds(mfeeds, event)) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
		@Override
		public void onDataChanged(BaseStorage.StorageNotifyData reason) {
			// Replaces the adapter contents with the module's stored feeds only while the view
			// exists; the redraw below runs either way.
			if (listView != null) {
				List<Feed> mfeeds = feedModule.getFeeds();
				if (mfeeds != null) {
					adapter.setFeeds(mfeeds);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};


	/**
	 * 获得数据后的回调
	 */
	public HttpProcessor.ResultCallback responseCallback = new HttpProcessor.ResultCallback() {

		@Override
		public void onResult(ApiRequest request, JsonResponse response) {

			// The event is read back from the request body, which must be a Map holding the
			// FeedEvent under "feedEvent".
			FeedEvent event = (FeedEvent) ((Map<String, Object>) request.getBody()).get("feedEvent");
			List<Feed> loadedFeeds = null;

			if (response.isSuccess()) {
				try {
					MySecretsResp mySecretsResp = AppFacade.instance().getJacksonMapper().readValue(response.getJsonData().toString(), MySecretsResp.class);
					allDataLoaded = mySecretsResp.isAllData();

					maxTime = mySecretsResp.getMaxTime();
					minTime = mySecretsResp.getMinTime();
					loadedFeeds = FeedParser.parseFeeds(feedModule, mySecretsResp.getSecrets());

					if (!allDataLoaded) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);

					}
					// Storage gets LOAD_MORE for paging replies and RELOAD for any other event, so
					// REFRESH is passed on as RELOAD.
					appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, loadedFeeds, event == FeedEvent.LOAD_MORE ? FeedEvent.LOAD_MORE : FeedEvent.RELOAD);

					//统计数据
					EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createMobileFeedEventWithType(EventReporter.TrackingEvent.MYSELF_SECRET_LIST, event, null, mySecretsResp.getSecrets(), null));

				} catch (Exception e) {
					// A parse failure leaves loadedFeeds null, and a REFRESH below then reports it
					// as a failure.
					e.printStackTrace();
				}
			}

			// On a failed REFRESH the old cards stay, the spinner stops and a toast shows; a
			// failed load-more only stops its footer and merges nothing.
			if (event == FeedEvent.REFRESH) {
				listView.stopRefresh(false);
				if (loadedFeeds == null) {
					ToastHelper.showToast(getActivity(), "获取失败，请稍后再试", Toast.LENGTH_SHORT);
					adapter.notifyDataSetChanged();
					return;
				}
				// Cleared only once a new batch is in hand, so the merge below rebuilds the list
				// from this reply alone.
				feeds.clear();
				updateEmptyState(loadedFeeds);
			} else {
				listView.stopLoadMore();
			}

			// The merge skips feeds already present by equals: shown [A, B] plus a load-more of
			// [B, C] gives [A, B, C].
			if (feeds != null && loadedFeeds != null && adapter != null) {
				for (Feed f : loadedFeeds) {
					if (!feeds.contains(f)) {
						feeds.add(f);
					}
				}
				adapter.setFeeds(feeds);
				adapter.notifyDataSetChanged();
			}
		}

	};

}
