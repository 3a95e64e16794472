/*
 * Shows secret feeds tied to the device location in one of two modes, same-city or nearby, in a
 * pull-to-refresh list with a city header. A load first locates the device and asks the discover
 * feed handler to resolve the current city. It then picks the matching feed module from storage
 * and asks the handler to reload or page that module. Results come back through a handler observer
 * that updates the list state, while storage observers push changed feeds into the adapter. Which
 * module is shown depends on feedType, currentCity and the static city shared by every instance.
 * onViewCreated must run before any load, because it builds the header, adapter and observers that
 * later steps use.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.DiscoverFeedHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.discover.DiscoverResultData;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.ChangeCityEvent;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.CurrentCityResp;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSurveyVote;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.observers.DiscoverObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.SelectCityActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatSquareActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.VoteSetBirthdayActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.SecretCardAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.guideview.BottomGuideView;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.nearby.CityChatInNearyByView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Registered on the event bus from onCreate until onDestroy; its onEvent methods handle city
 * changes and survey vote responses.
 */
public class NearbyFeedFragment extends BaseFragment implements RespEventSurveyVote.Listener {

  // City resolved from the device location
  public static City city;
  private XListView listView;
  private SecretCardAdapter feedAdapter;
  /**
   * Chooses between SAME_CITY and NEARBY; it is set to SAME_CITY in onCreate and afterwards
   * changes only through updateFeedModule.
   */
  private FeedType feedType;
  /**
   * Module whose page id the handler observer compares against each result; set by
   * updateFeedModule and onViewCreated, so it can differ from what currentFeedModule looks up.
   */
  private FeedModule feedModule;
  private DiscoverFeedHandler feedController;
  private DiscoverObserver feedObserver;
  private LinearLayout footerLayout;
  private EmptyView emptyView;
  /**
   * Last location delivered by a fresh locate; the lost-location paths in loadMore and
   * refreshFeedList fall back to it, and loadMore does nothing while it is null.
   */
  private BDLocation location;
  /**
   * City whose feeds are shown; setCity compares it with the static located city to pick the
   * header state.
   */
  private City currentCity;
  private CityChatInNearyByView cityChatView;
  private GuideView guideView;
  private View guideAnchor;
  /**
   * Time in milliseconds of the last stale check that triggered a locate; it is zero until then,
   * so the first refreshIfStale call always proceeds.
   */
  private long lastLocateTime;

  /**
   * Code used for the runtime permission request in loadCityByLocation; hasPermissions and
   * onRequestPermissionsResult use the same literal value.
   */
  private final int requestCode = 127;
  /**
   * Zero until readTargetSdkVersion succeeds; while it is zero, findDeniedPermissions takes its
   * PermissionChecker branch.
   */
  private int targetSdkVersion = 0;
  /**
   * Nothing in this class adds to this list, so showLocationEmptyView uses it to hand the adapter
   * an empty list.
   */
  private List<Feed> feeds = new ArrayList<>();


  /**
   * Creates the fragment with no arguments bundle; all state is built later in the lifecycle.
   */
  public static NearbyFeedFragment newInstance() {
    NearbyFeedFragment fragment = new NearbyFeedFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBusHelper.register(this);
    feedType = FeedType.SAME_CITY;

    // Needs getActivity(), so it runs here, once the fragment is attached.
    readTargetSdkVersion();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates with no parent, so the root's layout params are not resolved against the container.
    return inflater.inflate(R.layout.activity_base_feed, null);
  }

  /**
   * Builds the header and its three button handlers; the header is added to the list only after
   * loadCityByLocation resolves a city.
   */
  private void setupCityHeader() {
    cityChatView = new CityChatInNearyByView(getContext());

    cityChatView.cityButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SelectCityActivity.start(getActivity());
      }
    });

    cityChatView.sortButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventReporter.reportV2Event(EventReporter.V2Event._TongCheng_FuJin);
        // The button toggles the mode: from NEARBY it goes back to same-city for currentCity,
        // otherwise it switches to nearby with no city.
        if (feedType == FeedType.NEARBY) {
          EventReporter.reportV2Event(EventReporter.V2Event._TongCheng_JuLiYouXian);
          updateFeedModule(FeedType.SAME_CITY, currentCity);
        } else {
          EventReporter.reportV2Event(EventReporter.V2Event._TongCheng_MoRenPaiXu);
          updateFeedModule(FeedType.NEARBY, null);
        }

        // If the module for the new mode is empty, a full reload runs; if it already holds feeds,
        // they are shown straight from storage.
        if (currentFeedModule().getFeeds().size() == 0) {
          refreshFeedList();
        } else {
          refreshFeeds();

        }

      }
    });

    cityChatView.groupChatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventReporter.reportV2Event(EventReporter.V2Event._TongCheng_ChaKanQunLiao);
        // Assumes currentCity is set; the chat type is named from the city name plus a fixed
        // suffix.
        GroupChatType type = new GroupChatType(currentCity.getName() + "同城群聊", currentCity);
        GroupChatSquareActivity.start((Activity)v.getContext(), type, "SingleGroupChatType");
      }
    });
  }

  /**
   * Sets the mode, the sort label text and the feedModule field. The same-city branch calls
   * city.getId(), so city must be non-null there, and cityChatView must already exist.
   */
  private void updateFeedModule(FeedType feedType, City city){
    this.feedType = feedType;

    if(feedType == FeedType.NEARBY){
      FeedType type = FeedType.NEARBY;
      cityChatView.sortLabel.setText("按距离排序");
      feedModule = appFacade.getFeedModuleStorage().getFeedModule(type, null);
    }else{
      FeedType type = FeedType.SAME_CITY;
      cityChatView.sortLabel.setText("全部同城");
      feedModule = appFacade.getFeedModuleStorage().getFeedModule(type, city.getId());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (XListView) view.findViewById(R.id.list_view);

    // Centred footer container whose child is swapped between an empty view and nothing, depending
    // on load results.
    footerLayout = new LinearLayout(getContext());
    footerLayout.setGravity(Gravity.CENTER);
    listView.addFooterView(footerLayout);


    // Order matters: setupAdapter reads the timestamp of feedModule, so the module is fetched
    // first, and registerFeedObserver needs feedController to be set.
    setupCityHeader();
    setupListeners();
    feedController = HandlerRegistry.getInstance().getDiscoverFeedHandler();
    // Starts with a same-city module keyed by a null id, before any city is known.
    feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, null);
    setupAdapter();
    registerFeedObserver();
  }

  /**
   * Removing an earlier observer first keeps repeated calls from leaving two observers on the
   * handler.
   */
  private void registerFeedObserver() {
    if (feedObserver != null) {
      feedController.deleteObserver(feedObserver);
    }
    feedObserver = new DiscoverObserver() {
      @Override
      protected void onLoadStart(DiscoverResultData data) {
        // Each callback acts only when the page id of the result's module equals that of the shown
        // module, so results for a module the user has switched away from are ignored.
        if (feedModule != null && StringUtils.equals(feedModule.getPageId(), data.getFeedModule().getPageId())) {
          if (data.getFeedEvent() != FeedEvent.LOAD_MORE) {
            listView.startRefresh();
          }
        }
      }

      @Override
      protected void onLoadSuccess(DiscoverResultData data) {
        if (feedModule != null && StringUtils.equals(feedModule.getPageId(), data.getFeedModule().getPageId())) {
          // Pulls the module's stored feeds into the adapter before the item count below is
          // checked.
          refreshFeeds();
          if (data.getFeedEvent() == FeedEvent.LOAD_MORE) {
            if (listView != null) {
              listView.setRefreshing(false);
            }

            listView.stopLoadMore();

          } else {
            listView.setRefreshing(false);
            // The refresh time shown is the module's stored timestamp, not the current time.
            listView.setRefreshTime(new Date(feedModule.getTimestamp()));
          }

          // With no feeds the footer shows an empty view. The load-more setting of either branch
          // is then replaced by the call that follows.
          if (feedAdapter.getCount() == 0) {
            footerLayout.removeAllViews();
            emptyView = new EmptyView(getContext());
            emptyView.setEmptyIcon(R.drawable.kongzhuangtai_weizhi);
            emptyView.setEmptyTitle("没有搜到您附近的秘密哦");
            footerLayout.addView(emptyView);

            listView.setLoadMoreEnabled(false);
          } else {
            footerLayout.removeAllViews();
            listView.setLoadMoreEnabled(true);
          }
          // Final load-more state: enabled only when canLoadMore() holds and the result reports
          // more pages.
          listView.setLoadMoreEnabled(canLoadMore() && data.isCouldLoadMore());
          listView.setRefreshEnabled(true);
        }
      }

      @Override
      protected void onLoadError(DiscoverResultData data) {
        if (feedModule != null && StringUtils.equals(feedModule.getPageId(), data.getFeedModule().getPageId())) {
          // Shadows the field with the result's own module, whose null check decides load-more
          // below.
          FeedModule feedModule = data.getFeedModule();
          if (listView != null) {
            listView.setLoadMoreEnabled(canLoadMore() && feedModule != null);
          }
          if (data.getFeedEvent() != FeedEvent.LOAD_MORE) {
            if (listView != null) {
              listView.setRefreshing(false);
            }
            // After a failed full reload the list scrolls back to the top.
            if (data.getFeedEvent() == FeedEvent.RELOAD) {
              if (listView != null) {
                listView.setSelection(0);
              }
            }
          } else {
            if (listView != null) {
              listView.stopLoadMore();
            }
          }
        }
      }
    };
    feedController.addObserver(feedObserver);
    // This storage observer stays registered until onDestroy, unlike resumeDataObserver, which
    // follows onResume and onPause.
    appFacade.getFeedStorage().registerObserver(feedDataObserver);
  }

  private void setupAdapter() {
    // The refresh time is updated on every call, but the adapter is created and attached only
    // once.
    listView.setRefreshTime(new Date(feedModule.getTimestamp()));
    if (feedAdapter == null) {
      // The adapter takes its feed type from the module present when it is first built.
      feedAdapter = new SecretCardAdapter(getActivity(), feedModule.getFeedType(), new SecretCardView.OnSecretCardClickListener(getActivity()) {

        @Override
        protected void openSubjectList(String subject) {
          SubjectSecretListActivity.startSubject(getActivity(), subject);
        }

        @Override
        protected void onTagClick(String tag) {
          feedAdapter.handleTagClick(tag);
        }

        @Override
        protected boolean likeSecret(Secret secret) {
          // A like that returns false drops the secret from the adapter; a dislike drops it when
          // it returns true.
          boolean liked = super.likeSecret(secret);
          if (!liked) {
            feedAdapter.removeSecret(secret.getId());
          }
          return liked;
        }

        @Override
        protected boolean dislikeSecret(Secret secret) {
          boolean disliked = super.dislikeSecret(secret);
          if (disliked) {
            feedAdapter.removeSecret(secret.getId());
          }
          return disliked;
        }
      });
      listView.setAdapter(feedAdapter);
    }


  }

  /**
   * Called after a city is picked. It does nothing when the new city has the same id as
   * currentCity, which must already be set.
   */
  public void onEvent(ChangeCityEvent event){
    EventReporter.reportV2Event(EventReporter.V2Event._TongCheng_QieHuanChengShi);

    if(event != null){
      City newCity = event.getNewCity();
      if(!newCity.getId().equals(currentCity.getId())){
        // setCity may already switch the module when no city has been located; the next call sets
        // same-city mode for the new city either way.
        setCity(newCity);
        updateFeedModule(FeedType.SAME_CITY, newCity);
        refreshFeedList();
      }
    }
  }

  /**
   * Records the shown city and picks the header style by comparing ids with the static located
   * city. With no located city, the header shows the other-city state and the module switches to
   * this city. Example: located id 1 and argument id 1 gives showLocatedCity, while argument id 2
   * gives showOtherCity.
   */
  public void setCity(City city) {
    this.currentCity = city;
    cityChatView.setCityBean(city);

    // this.city resolves to the static field, the same one every instance sees.
    if (this.city == null) {
      cityChatView.showOtherCity();
      updateFeedModule(FeedType.SAME_CITY, city);
    } else if (city.getId().equals(this.city.getId())) {
      cityChatView.showLocatedCity();

    } else {
      cityChatView.showOtherCity();

    }
  }



  /**
   * Points a circular guide at guideAnchor, which loadCityByLocation sets to the sort label before
   * scheduling this call; the guide hides itself when dismissed.
   */
  private void showCityGuide() {
    BottomGuideView bottomGuideView = new BottomGuideView(getActivity(), 5);
    guideView = GuideView.Builder.newInstance(getActivity())
        .setTargetView(guideAnchor)
        .setCustomGuideView(bottomGuideView)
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
    appFacade.getCommonStorage().setGuideCityChangeNearby();
  }

  @Override
  public void onDestroy() {
    // Clears the list listeners, then undoes each registration made in onCreate and
    // registerFeedObserver; resumeDataObserver is already removed in onPause.
    if (listView != null) {
      listView.setOnLoadMoreListener(null);
      listView.setOnItemClickListener(null);
    }

    EventBusHelper.unregister(this);
    feedController.deleteObserver(feedObserver);
    appFacade.getFeedStorage().unregisterObserver(feedDataObserver);
    super.onDestroy();
  }

  /**
   * Pull-to-refresh always reloads; the load-more listener is attached only if canLoadMore()
   * allows it at setup time.
   */
  private void setupListeners() {
    if (listView != null) {
      listView.setOnRefreshListener(new XListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
          refreshFeedList();
        }
      });

      if (canLoadMore()) {
        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
          @Override
          public void onLoadMore() {
            loadMore();
          }
        });
      }
    }
  }

  /**
   * Shows the stored feeds of the module for the current mode and city, with no network request;
   * currentFeedModule must not return null here.
   */
  private void refreshFeeds() {
    List<Feed> feeds = currentFeedModule().getFeeds();
    feedAdapter.setFeeds(feeds);
  }

  /**
   * Permissions checked before the city is resolved and again before its feeds are reloaded.
   */
  protected String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

  /**
   * Refreshes the adapter when the notified storage id is a suffix of the current module's page
   * id.
   */
  private BaseStorage.DataChangeObserver feedDataObserver = new BaseStorage.DataChangeObserver() {
    @Override
    public void onDataChanged(BaseStorage.StorageNotifyData storageNotifyData) {
      if (currentFeedModule() != null) {
        if (StringUtils.endsWith(currentFeedModule().getPageId(), storageNotifyData.getId())) {
          refreshFeeds();
        }
      }
    }
  };

  /**
   * Full locate path: a pre-permission dialog, then a fresh location request, then a city lookup.
   * loadMore and refreshFeedList instead ask for the last known location.
   */
  public void requestLocationAndLoad() {
    PrePermissionHelper.showLocationPermissionDialog(getActivity(), displayMetrics, getActivityHelper(), new PrePermissionDialog.Callback() {
      @Override
      public void onGranted() {
        AppFacade.instance().getLocationHelper().requestLocation(new LocationHelper.OnReceiveLocation() {
          @Override
          public void onReceiveLocation(BDLocation location) {
            // Stored so that later load-more and lost-location paths can reuse it.
            NearbyFeedFragment.this.location = location;
            if (listView != null) {
              listView.startRefresh();
            }

            loadCityByLocation(locationPermissions, location);
          }

          @Override
          public void onLostLocation() {
            // If locating fails, a dialog offers to open WebViewActivity for result with the key
            // location; cancel only closes the dialog.
            TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(getActivity(), NearbyFeedFragment.this.displayMetrics, getActivityHelper());
            dialogBuilder.setMessage(R.string.dialog_message_get_location_failed);
            dialogBuilder.setPositiveButton(R.string.dialog_button_get_location_confirm, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                WebViewActivity.startForResult(getActivity(), "location");
              }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            });
            dialogBuilder.show();
          }
        });
      }

      @Override
      public void onSkipped() {
        // Declining the pre-permission dialog stops the spinner and shows the location empty view
        // instead of feeds.
        listView.setRefreshing(false);
        showLocationEmptyView();
      }
    });
  }

  /**
   * Empties the list by giving the adapter the empty feeds list, then swaps any previous empty
   * view in the footer for one that asks for location.
   */
  public void showLocationEmptyView() {
    feedAdapter.setFeeds(feeds);
    feedAdapter.notifyDataSetChanged();

    footerLayout.removeView(emptyView);

    emptyView = new EmptyView(getContext());

    emptyView.setEmptyIcon(R.drawable.kongzhuangtai_weizhi);
    emptyView.setEmptyTitle(getString(R.string.setting_loaction));

    footerLayout.addView(emptyView);
  }

  /**
   * Public entry point that runs the same reload as pull-to-refresh.
   */
  public void reload() {
    refreshFeedList();
  }

  /**
   * Runs only after a location has been stored. Nearby mode pages by location, and same-city mode
   * pages the current city with LOAD_MORE. When the last location is lost, the stored location
   * field is used in its place.
   */
  protected void loadMore() {
    if (location != null) {
      PrePermissionHelper.showLocationPermissionDialog(getContext(), displayMetrics, new EventBus(), new PrePermissionDialog.Callback() {
        @Override
        public void onGranted() {
          AppFacade.instance().getLocationHelper().requestLastLocation(new LocationHelper.OnReceiveLocation() {
            @Override
            public void onReceiveLocation(BDLocation location) {
              if(feedType == FeedType.NEARBY){
                HandlerRegistry.getInstance().getDiscoverFeedHandler().loadMoreWithLocation(currentFeedModule(), location);
              }else{
                HandlerRegistry.getInstance().getDiscoverFeedHandler().loadCityFeeds(currentFeedModule(), currentCity, FeedEvent.LOAD_MORE);
              }
            }

            @Override
            public void onLostLocation() {
              if(feedType == FeedType.NEARBY){
                HandlerRegistry.getInstance().getDiscoverFeedHandler().loadMoreWithLocation(currentFeedModule(), location);
              }else{
                HandlerRegistry.getInstance().getDiscoverFeedHandler().loadCityFeeds(currentFeedModule(), currentCity, FeedEvent.LOAD_MORE);
              }
            }
          });
        }

        @Override
        public void onSkipped() {
          listView.stopLoadMore();
          showLocationEmptyView();
        }
      });
    }
  }

  /**
   * Hook that a subclass may override; it gates the load-more listener and every load-more enable
   * in the observer.
   */
  protected boolean canLoadMore() {
    return true;
  }

  /**
   * Looks the module up again on each call. Same-city needs currentCity and returns null without
   * it, while nearby uses a null id. Example: SAME_CITY before any city is set gives null, which
   * is why the storage observers check for null first.
   */
  protected FeedModule currentFeedModule() {
    FeedModule feedModule = null;
    if (feedType != null) {
      if (feedType == FeedType.SAME_CITY) {
        if (currentCity != null) {
          feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, currentCity.getId());
        }
      } else {
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, null);
      }
    }
    return feedModule;
  }

  /**
   * Re-locates and reloads at most once per hour, since 60 * 60 * 1000 is 3,600,000 ms. Example: a
   * call at time t proceeds, one 30 minutes later is skipped, and one at t plus 61 minutes
   * proceeds. The time is recorded even when listView is null.
   */
  public void refreshIfStale() {
    long now = System.currentTimeMillis();

    if (now - lastLocateTime > 60 * 60 * 1000) {
      lastLocateTime = now;
      if (listView != null) {
        listView.smoothScrollToPosition(0);
        requestLocationAndLoad();
      }
    }
  }

  /**
   * The provider parameter is the list of permissions to check. Missing permissions are requested
   * with code 127, and the flow resumes in onRequestPermissionsResult; otherwise the handler
   * resolves the city for this location.
   */
  private void loadCityByLocation(String provider[], BDLocation location) {
    List<String> deniedList = findDeniedPermissions(provider);

    this.location = location;
    if (deniedList != null && deniedList.size() > 0) {
      String[] permissions = deniedList.toArray(new String[deniedList.size()]);
      requestPermissions(permissions, requestCode);
      if (listView != null) {
        listView.setRefreshing(false);
      }
    } else {
      HandlerRegistry.getInstance().getDiscoverFeedHandler().loadCurrentLocation(location, new HttpProcessor.ResultCallback() {
        @Override
        public void onResult(ApiRequest request, JsonResponse response) {
          if (response.isSuccess()) {
            try {
              CurrentCityResp cityResp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), CurrentCityResp.class);
              if (cityResp != null && cityResp.getCur() != null) {
                // Setting the static city first makes the later refreshFeedList call take its
                // reload branch rather than locating again.
                city = cityResp.getCur();
                setCity(city);
                updateFeedModule(FeedType.SAME_CITY, city);

                // Removing the header before adding it keeps it from appearing twice when the city
                // is resolved again.
                listView.removeHeaderView(cityChatView);
                listView.addHeaderView(cityChatView);

                // hasPermissions also requests any missing permission. When all are held, stored
                // feeds are shown first and a reload follows.
                if (hasPermissions(locationPermissions)) {
                  refreshFeeds();
                  refreshFeedList();
                } else {
                  if (listView != null) {
                    listView.setRefreshing(false);
                  }
                }

                //导航提示
                if (appFacade.getCommonStorage().isGuideCityChangeNearby()) {
                  if (cityChatView != null && cityChatView.sortLabel != null) {
                    guideAnchor = cityChatView.sortLabel;
                    // The guide appears after a one-second delay and is skipped if the activity is
                    // finishing by then.
                    guideAnchor.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        if (!getActivity().isFinishing()) {
                          showCityGuide();
                        }
                      }
                    }, 1000);
                  }

                }

              }
            } catch (JsonParseException e) {
              // A response that cannot be parsed ends the refresh and reports the failure in a
              // toast.
              e.printStackTrace();
              if (listView != null) {
                listView.setRefreshing(false);
              }
              ToastHelper.showToast(getContext(), "获取当前城市失败", Toast.LENGTH_SHORT);
            }
          } else {
            ToastHelper.showToast(getContext(), "获取当前城市失败", Toast.LENGTH_SHORT);
            // A failed lookup clears the static city, so the next refreshFeedList goes back
            // through the locate path.
            city = null;
            cityChatView.setCityBean(city);
          }
        }
      });
    }
  }

  /**
   * Returns whether all given permissions are held; if some are not, it also starts a runtime
   * request with code 127.
   */
  private boolean hasPermissions(String[] provider) {
    List<String> deniedList = findDeniedPermissions(provider);
    if (deniedList != null && deniedList.size() > 0) {
      String[] permissions = deniedList.toArray(new String[deniedList.size()]);
      requestPermissions(permissions, 127);
      return false;
    }
    return true;
  }


  /**
   * Active only between onResume and onPause; it works like feedDataObserver but also requires
   * currentCity to be set.
   */
  private BaseStorage.DataChangeObserver resumeDataObserver = new BaseStorage.DataChangeObserver() {
    @Override
    public void onDataChanged(BaseStorage.StorageNotifyData storageNotifyData) {
      if (currentFeedModule() != null && currentCity != null) {
        if (StringUtils.endsWith(currentFeedModule().getPageId(), storageNotifyData.getId())) {
          refreshFeeds();
        }
      }
    }
  };

  /**
   * Reload entry point that does nothing while feedModule is null. Without a located city it
   * locates first. Otherwise it asks for the last known location and reloads same-city feeds for
   * currentCity or nearby feeds for that location.
   */
  private void refreshFeedList() {
    if (feedModule != null) {
      // No located city yet: locate first
      if(city == null){
        requestLocationAndLoad();
      }else{

        PrePermissionHelper.showLocationPermissionDialog(getContext(), displayMetrics, new EventBus(), new PrePermissionDialog.Callback() {
          @Override
          public void onGranted() {
            AppFacade.instance().getLocationHelper().requestLastLocation(new LocationHelper.OnReceiveLocation() {
              @Override
              public void onReceiveLocation(BDLocation location) {
                // In same-city mode the received location is not used; the reload is keyed by
                // currentCity.
                if (feedType == FeedType.SAME_CITY) {
                  if (currentCity != null) {
                    HandlerRegistry.getInstance().getDiscoverFeedHandler().loadCityFeeds(currentFeedModule(), currentCity, FeedEvent.RELOAD);
                  }else{
                    requestLocationAndLoad();
                  }
                } else {
                  if (location != null) {
                    HandlerRegistry.getInstance().getDiscoverFeedHandler().reloadWithLocation(currentFeedModule(), location);
                  }

                }
              }

              @Override
              public void onLostLocation() {
                if (feedType == FeedType.SAME_CITY) {
                  if (currentCity != null) {
                    HandlerRegistry.getInstance().getDiscoverFeedHandler().loadCityFeeds(currentFeedModule(), currentCity, FeedEvent.RELOAD);
                  }
                } else {
                  if (location != null) {
                    HandlerRegistry.getInstance().getDiscoverFeedHandler().reloadWithLocation(currentFeedModule(), location);
                  }
                }
              }
            });
          }

          @Override
          public void onSkipped() {
            showLocationEmptyView();
          }
        });

      }

    }
  }

  /**
   * Returns an empty list below API 23, so older devices count as fully granted. On newer devices,
   * a target of M or higher uses the context check, and lower targets go through
   * PermissionChecker.
   */
  private List<String> findDeniedPermissions(String[] permissions) {
    List<String> deniedPermissions = new ArrayList<>();
    if (Build.VERSION.SDK_INT >= 23) {
      if (targetSdkVersion >= Build.VERSION_CODES.M) {
        for (String permission : permissions) {
          if (getContext().checkSelfPermission(permission)
              != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
          }
        }
      } else {
        for (String permission : permissions) {
          if (PermissionChecker.checkSelfPermission(MainApplication.getInstance(), permission)
              != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
          }
        }
      }
    }

    return deniedPermissions;
  }

  @Override
  public void onEvent(RespEventSurveyVote event) {

  }

  @Override
  public void onPause() {
    super.onPause();
    appFacade.getFeedStorage().unregisterObserver(resumeDataObserver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-registers resumeDataObserver and redraws the cards from the adapter's current data.
    appFacade.getFeedStorage().registerObserver(resumeDataObserver);
    if (feedAdapter != null) {
      feedAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A failed vote with no message shows a generic toast. Status code 127 opens
   * VoteSetBirthdayActivity with the message under the key msg, and any other failure toasts the
   * message. Success only redraws the cards.
   */
  @Override
  public void onEvent(RespEventSecretSurveyVote event) {
    if (!event.isSuc()) {
      if (TextUtils.isEmpty(event.getErrMsg())) {
        progressHelper.showToast(R.string.toast_survey_load_error, Toast.LENGTH_LONG);
      } else {
        if (event.getStatusCode() == 127) {
          Intent intent = new Intent(getActivity(), VoteSetBirthdayActivity.class);
          intent.putExtra("msg", event.getErrMsg());
          startActivity(intent);
        } else {
          progressHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
        }
      }
    } else {
      feedAdapter.notifyDataSetChanged();
    }
  }

  /**
   * An empty results array counts as all granted.
   */
  private boolean allGranted(int[] grantResults) {
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 127 is the code both permission request sites use; granting reloads the feeds, while denying
    // shows the location empty view.
    switch (requestCode) {
      case 127:
        if (allGranted(grantResults)) {
          LogUtil.debug("成功了");
          refreshFeedList();
        } else {
          showLocationEmptyView();
        }
        break;
    }
  }

  /**
   * If the package lookup fails, targetSdkVersion stays at zero.
   */
  private void readTargetSdkVersion() {
    try {
      PackageManager manager = MainApplication.getInstance().getPackageManager();
      targetSdkVersion = manager.getPackageInfo(getActivity().getPackageName(), 0).applicationInfo.targetSdkVersion;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

  }

}
