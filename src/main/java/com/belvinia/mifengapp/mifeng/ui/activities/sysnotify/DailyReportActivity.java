/*
 * Shows a paged list of daily report entries and keeps it in step with a notification handler.
 * Pull-to-refresh and load-more both call loadDailyReports with the shared reportCallback. That
 * callback parses the response, stores the paging bounds and the all-data flag, and merges new
 * entries into the reports list the adapter displays. Mark-read, mark-all-read and delete actions
 * go to the handler, and its observer callbacks then update the same list in place. The observer
 * is registered in onCreate and removed in onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.sysnotify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.NotificationHandler;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.DailyReport;
import com.belvinia.mifengapp.mifeng.models.entities.notification.DailyReportResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.GuidanceResp;
import com.belvinia.mifengapp.mifeng.models.observers.DailyReportObserver;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.MyDaliyReportResp;
import com.belvinia.mifengapp.mifeng.ui.ViewClickListener;
import com.belvinia.mifengapp.mifeng.ui.ViewLongClickListener;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DailyReportActivity extends BaseMimiActivity {

  private DailyReportAdapter reportAdapter;
  private ItemListDialogBuilder reportMenu;
  private EmptyView emptyView;
  private XListView listView;
  /**
   * Copied from each successfully parsed response; when true, pull-to-load-more is turned off in
   * the list view.
   */
  private boolean allDataLoaded;
  /**
   * Paging bounds from the last successfully parsed response, passed unchanged by loadMore;
   * refresh sends 0 for both instead.
   */
  private long maxTime = 0L;
  private long minTime = 0L;
  private NotificationHandler reportService;

  /**
   * The adapter is given this same list instance, so every change is made in place and must be
   * followed by notifyDataSetChanged.
   */
  private List<DailyReport> reports = new ArrayList<DailyReport>();


  /**
   * Acts only when the list already holds entries. CLEAN marks every entry read, CLEAN_ONE marks a
   * single entry read, and REMOVE drops a single entry; the last two check membership with
   * contains, which relies on DailyReport.equals.
   */
  private DailyReportObserver reportObserver = new DailyReportObserver() {
    @Override protected void onLoadStart(BaseResponse response) {

    }

    @Override protected void onLoadSuccess(BaseResponse response) {
      DailyReportResult result = (DailyReportResult) response;

      if (reports.size() != 0){
        if (result.getNotificationEvent().equals(NotificationHandler.NotificationEvent.CLEAN)){
          for (DailyReport report : reports) {
            report.setRead(true);
          }
          reportAdapter.notifyDataSetChanged();

          // The success toast is shown only for CLEAN, and only when the list was non-empty.
          ToastHelper.showToast(DailyReportActivity.this, R.string.toast_action_success, Toast.LENGTH_SHORT);
        }
        else if (result.getNotificationEvent().equals(NotificationHandler.NotificationEvent.CLEAN_ONE)){
          DailyReport report = result.getDailyReport();
          if (report != null && reports.contains(report)){
            // setRead is applied to the object carried by the result, not to the list element that
            // matched it by equals.
            report.setRead(true);
            reportAdapter.notifyDataSetChanged();
          }
        }
        else if (result.getNotificationEvent().equals(NotificationHandler.NotificationEvent.REMOVE)){
          DailyReport report = result.getDailyReport();
          if (report != null && reports.contains(report)) {
            reports.remove(report);
            reportAdapter.notifyDataSetChanged();
          }
        }
      }
    }


    @Override protected void onLoadError(BaseResponse response) {

    }
  };

  /**
   * 显示日报
   *
   * @param context 上下文
   */
  public static void launch(Context context) {
    Intent intent = new Intent(context, DailyReportActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_daily_report);

    reportService = HandlerRegistry.getInstance().getNotificationHandler();
    // Registered before the views exist, so handler events are tracked from the start;
    // deleteObserver in onDestroy undoes this.
    reportService.addObserver(reportObserver);
    // Stores false under the private key is_read_dailyreport each time the screen is created.
    preferencesHelper.savePrivate(false, "is_read_dailyreport");
    initViews();
  }


  private void initViews() {

    listView = (XListView) findViewById(R.id.list);
    emptyView = (EmptyView) findViewById(R.id.sys_notif_empty);
    emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
    emptyView.setEmptyTitle(getResources().getString(R.string.my_daily_report_null));

    reportAdapter = new DailyReportAdapter(this, reports);
    listView.setAdapter(reportAdapter);


    listView.setOnRefreshListener(new XListView.OnRefreshListener() {
      @Override public void onRefresh() {
        refreshFeed();
      }
    });

    listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
      @Override public void onLoadMore() {
        loadMore();
      }
    });
    // Called only after the refresh and load-more listeners are installed.
    listView.startRefresh();
    reportAdapter.setLongClickListener(new ViewLongClickListener() {
      @Override public boolean onViewLongClick(View view) {
        DailyReport report = (DailyReport) view.getTag(R.id.item_tag);
        showItemMenu(report);
        // Returning false reports the long click as not consumed.
        return false;
      }
    });
    reportAdapter.setClickListener(new ViewClickListener() {
      @Override public void onViewClick(View view) {
        final DailyReport report = (DailyReport) view.getTag(R.id.item_tag);
        // Every tap marks the entry read and reports the event first, whatever its type; types
        // other than the three below do nothing further.
        reportService.markDailyReportRead(report);
        EventReporter.reportV2EventWithLabel(EventReporter.V2Event._ribao_dianji, report.getType().name());
        if (report.getType() == DailyReport.DailyType.SECRET) {
          startActivity(SecretActivity.createDefaultIntent(DailyReportActivity.this, report.getRefId(), FeedType.ALL, false));
        } else if (report.getType() == DailyReport.DailyType.GUIDANCE) {
          // A guidance entry needs an extra fetch. The list screen opens only when the response is
          // successful and parses to a non-null guidance; parse errors are only printed.
          HandlerRegistry.getInstance().getDiscoverFeedHandler().loadGuidance(DailyReportActivity.this, report.getRefId(),
              new HttpProcessor.ResultCallback() {
                @Override
                public void onResult(ApiRequest request, JsonResponse response) {
                  if (response.isSuccess()) {
                    try {
                      GuidanceResp guidanceResp = AppFacade.instance().getJacksonMapper().fromJson(
                          response.getJsonData().toString(), GuidanceResp.class);
                      if (guidanceResp != null && guidanceResp.getGuidance() != null) {
                        Guidance guidance = guidanceResp.getGuidance();
                        startActivity(SubjectSecretListActivity.createIntent(DailyReportActivity.this, guidance));
                      }
                    } catch (JsonParseException e) {
                      e.printStackTrace();
                    }
                  }
                }
              });
        } else if (report.getType() == DailyReport.DailyType.BIBI) {
          BibiDetailActivity.start(DailyReportActivity.this, report.getRefId());
        }
      }
    });

  }


  public void refreshFeed() {
    // Zero bounds request the first page; the callback then replaces the whole list.
    reportService.loadDailyReports(NotificationHandler.NotificationEvent.REFRESH, (long) 0, (long) 0, reportCallback);
  }

  protected void loadMore() {
    reportService.loadDailyReports(NotificationHandler.NotificationEvent.LOAD_MORE, minTime, maxTime, reportCallback);
  }

  private HttpProcessor.ResultCallback reportCallback = new HttpProcessor.ResultCallback() {
    @Override public void onResult(ApiRequest request, JsonResponse response) {

      // The event type travels in the request params under KEY_REPORTS_TYPE, which lets one
      // callback serve both refresh and load-more.
      final NotificationHandler.NotificationEvent type = (NotificationHandler.NotificationEvent) request
          .getParams().get("KEY_REPORTS_TYPE");

      // Stays null on a failed response or on any parse exception, and later branches treat null
      // as failure.
      List<DailyReport> dailyReports = null;
      if (response.isSuccess()) {
        try {
          MyDaliyReportResp resp = AppFacade.instance().getJacksonMapper().fromJson(
              response.getJsonData().toString(), MyDaliyReportResp.class
          );
          // Paging state and the load-more switch change only when parsing succeeds, so a failed
          // load-more keeps the old bounds for the next try.
          allDataLoaded = resp.isAllData();
          maxTime = resp.getMaxTime();
          minTime = resp.getMinTime();
          dailyReports = resp.getDailyReports();
          if (allDataLoaded) {
            listView.setPullLoadEnable(false);
          } else {
            listView.setPullLoadEnable(true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
      // On refresh failure the spinner stops, a toast shows, and the old entries stay. On success
      // the list is cleared before merging, and the empty view is swapped in when the page has no
      // entries.
      if (type == NotificationHandler.NotificationEvent.REFRESH) {
        listView.setRefreshing(false);
        if (dailyReports == null) {
          ToastHelper.showToast(getApplicationContext(), "获取失败，请稍后再试", Toast.LENGTH_SHORT);
          reportAdapter.notifyDataSetChanged();
          return;
        }

        reports.clear();
        if (dailyReports.size() == 0) {
          emptyView.setVisibility(View.VISIBLE);
          listView.setVisibility(View.GONE);
        } else {
          emptyView.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);
        }
      } else {
        // For load-more only the footer stops; a null page then returns at the check below without
        // changing the list.
        listView.stopLoadMore();
      }
      if (reports == null || dailyReports == null || reportAdapter == null) {
        return;
      }
      // Skips entries already present by equals, so overlapping pages add no duplicates; order of
      // first appearance is kept.
      for (DailyReport dailyReport : dailyReports) {
        if (!reports.contains(dailyReport)) {
          reports.add(dailyReport);
        }
      }
      reportAdapter.notifyDataSetChanged();
    }
  };

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // The key menuDailyReport is what onMenuItemClick matches to trigger mark-all-read.
    addActionBarAction("menuDailyReport", 0, createReadAllTitle());
    return super.onCreateOptionsMenu(menu);
  }

  @Override public void onMenuItemClick(MimiMenuItem item) {
    super.onMenuItemClick(item);
    if ("menuDailyReport".equals(item.getKey())) {
      // The list is not changed here; it updates when the handler sends CLEAN to reportObserver.
      HandlerRegistry.getInstance().getNotificationHandler().markAllDailyReportsRead();
    }
  }

  private SpannableString createReadAllTitle() {
    // The cast requires colorText to return a SpannableString for this input.
    return (SpannableString) AppUtils.colorText(getString(R.string.action_read_all), getResources().getColor(R.color
        .colorPrimary));
  }

  @Override protected void onDestroy() {
    // The observer is removed before super.onDestroy, so no handler event reaches this screen's
    // adapter after teardown.
    reportService.deleteObserver(reportObserver);
    reportObserver = null;
    super.onDestroy();
  }

  @SuppressWarnings("unchecked")
  private void showItemMenu(final DailyReport report) {
    ItemListDialogBuilder builder = getReportMenu();
    // Keys 0 and 1 are handed back to onItemSelected as resId, which selects mark-read or delete;
    // the values are only the label strings.
    SimpleArrayMap<Integer, Integer> menus = new SimpleArrayMap();
    menus.put(0, R.string.menu_readed);
    menus.put(1, R.string.menu_remove);
    builder.showItemDialog(
        menus, new ItemListDialogBuilder.ItemSelectListener() {
          @Override public void onItemSelected(int resId) {
            if (resId == 0) {
              reportService.markDailyReportRead(report);
            } else if (resId == 1) {
              reportService.deleteDailyReport(report);
            }
          }
        }
    );
    builder.show();
  }

  /**
   * Built lazily on the first long press and reused for every later one.
   */
  private ItemListDialogBuilder getReportMenu() {
    if (reportMenu == null) {
      reportMenu = new ItemListDialogBuilder(this, displayMetrics, eventBus);
      reportMenu.setTitle(R.string.dialog_title_notification);
    }
    return reportMenu;
  }


}
