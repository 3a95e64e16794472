/*
 * Shows the circles in one category page by page, with a search box labelled for companies or
 * schools, a feedback link, and its own home button in place of the action bar. Page 0 is
 * requested in onCreate, and each load-more increments page and requests the next one. Each
 * RespEventLoadCategoryCircles from the event bus makes onEvent re-read the category's circles
 * from storage, replace the adapter contents, and enable or disable load-more by hasMore. On
 * destroy, the category's storage cache is removed.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCategoryCircles;
import com.belvinia.mifengapp.mifeng.models.storages.CircleStorage;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CircleListAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class CircleCategoryDetailsActivity extends BaseMimiActivity implements View.OnClickListener, RespEventLoadCategoryCircles.Listener, XListView.OnLoadMoreListener {

    private XListView listView;
    private CircleListAdapter adapter;
    private CircleApiClient categoryLoader;
    private CircleStorage circleStorage;
    private TextView adviceView;
    /**
     * Read from the "category" extra; its id keys both the requests and the storage lookups.
     */
    private CircleCategory category;
    /**
     * Used only for the header text; the search hint uses the category's own organization type
     * instead.
     */
    private OrganizationType orgType;

    /**
     * Zero-based index of the last requested page; it only ever increases, for example 0 at start
     * and then 1 after the first load-more.
     */
    private int page = 0;

    public static void start(Activity activity, Circle category, OrganizationType orgType) {
        Intent intent = new Intent(activity, CircleCategoryDetailsActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("org_type", orgType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_category_details);
        // Registered before the first request is sent, so its response event cannot be missed.
        EventBusHelper.register(this);
        category = (CircleCategory) getIntent().getSerializableExtra("category");
        orgType = (OrganizationType) getIntent().getSerializableExtra("org_type");

        TextView searchView = (TextView) findViewById(R.id.search_view);
        // The hint names the type as company or school; any other type keeps the layout's default
        // text.
        if (category.getMobileOrganizationType() == OrganizationType.COMPANY) {
            searchView.setText(getString(R.string.search_circle_hint, "公司"));
        } else if (category.getMobileOrganizationType() == OrganizationType.SCHOOL) {
            searchView.setText(getString(R.string.search_circle_hint, "学校"));
        }
        searchView.setOnClickListener(this);
        findViewById(R.id.action_bar_home).setOnClickListener(this);
        // The built-in action bar is hidden, and the action_bar_home view handled in onClick acts
        // as back.
        getActionBar().hide();

        setupAdviceView();

        initListView();
        adapter = new CircleListAdapter(this, null);
        listView.setAdapter(adapter);

        categoryLoader = new CircleApiClient();

        circleStorage = AppFacade.instance().getCircleStorage();

        categoryLoader.loadCategoryCircles(category.getId(), page);
        // Enabled before the first response; onEvent then sets it from hasMore.
        listView.setPullLoadEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Row positions include the header, so the header count is subtracted to get the
                // adapter index.
                CircleFeedsActivity.start(CircleCategoryDetailsActivity.this, FeedType.CIRCLE, adapter.getCircle(position - listView.getHeaderViewsCount()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        categoryLoader.reloadCategoryCircles();
        // Removes this category's entry from the storage cache that onEvent reads.
        circleStorage.removeCache(category.getId());
        EventBusHelper.unregister(this);
    }

    private void setupAdviceView() {
        SpannableStringBuilder adviceText = new SpannableStringBuilder(getString(R.string.circle_category_advice));
        SpannableString feedbackText = new SpannableString(getString(R.string.my_circle_org_feedback));
        // The span covers the whole feedback text, so only that appended part turns green.
        feedbackText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, feedbackText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        adviceText.append(feedbackText);
        adviceView = (TextView) findViewById(R.id.advice);
        adviceView.setText(adviceText);
        adviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleFeedbackActivity.start(CircleCategoryDetailsActivity.this, category);
            }
        });
    }

    public void initListView() {
        listView = (XListView) findViewById(R.id.list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.circle_cateogry_list_header, null);
        TextView headerTitleView = (TextView) headerView.findViewById(R.id.title);
        headerTitleView.setText(getString(R.string.circle_category_header, category.getName(), CircleDialogHelper.getOrganizationTypeName(orgType)));
        listView.addHeaderView(headerView);
        listView.setOnLoadMoreListener(this);
    }

    @Override
    public void onEvent(RespEventLoadCategoryCircles respEventLoadCategoryCircle) {
        if (respEventLoadCategoryCircle.isSuc()) {
            adapter.setCircles(circleStorage.getCategoryCircles(category.getId()));
            listView.setPullLoadEnable(respEventLoadCategoryCircle.isHasMore());
            // The advice view is shown only after a successful load, and setVisibilityIfChanged
            // skips the update when it is already visible.
            AppUtils.setVisibilityIfChanged(adviceView, View.VISIBLE);
        } else {
            ToastHelper.showToast(this, "加载失败！", Toast.LENGTH_SHORT);
            // After a failure, load-more stays off, so no further page is requested.
            listView.setPullLoadEnable(false);
        }
        // Ends the list's loading state in both branches, whether the request was the first page
        // or a load-more.
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so each call asks for the page after the last one
        // requested.
        page++;
        categoryLoader.loadCategoryCircles(category.getId(), page);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the search box and the home button, so the handler dispatches
        // on view id.
        if (view.getId() == R.id.search_view) {
            SearchCircleActivity.launch(this, category);
        } else if (view.getId() == R.id.action_bar_home) {
            onBackPressed();
        }
    }
}
