/*
 * Abstract base screen that lists circles under a header and above a feedback footer, with
 * subclasses supplying the header text and the loading. onCreate reads the "circle" extra, builds
 * the list with its header and footer, attaches an empty adapter, creates the API client and
 * storage, shows the loading dialog, then calls loadData. Subclasses are expected to fill the
 * adapter and dismiss loadingDialog once data arrives. Tapping a circle row opens that circle's
 * feed.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.storages.CircleStorage;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CircleListAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public abstract class BaseCircleCategoryActivity extends BaseMimiActivity {

    protected XListView listView;
    protected CircleListAdapter adapter;
    protected CircleApiClient categoryLoader;
    protected CircleStorage circleStorage;
    protected ProgressingDialog loadingDialog;
    protected Circle circle;
    /**
     * Kept as a field so subclasses can swap the title, for example when the list turns out empty.
     */
    protected TextView headerTitleView;
    protected View footerView;
    private TextView adviceView;

    /**
     * Called from initListView, before the adapter, client and storage exist, so implementations
     * may rely only on circle.
     */
    protected abstract String getHeaderTitle();

    /**
     * Called last in onCreate, after every field is initialised and the loading dialog is showing.
     */
    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_category);

        // This is read before initListView, because getHeaderTitle in subclasses may use circle.
        circle = (Circle) getIntent().getSerializableExtra("circle");

        initListView();
        // Starts with no circles; data is supplied later by the subclass.
        adapter = new CircleListAdapter(this, null);
        listView.setAdapter(adapter);

        categoryLoader = new CircleApiClient();
        circleStorage = AppFacade.instance().getCircleStorage();

        loadingDialog = new ProgressingDialog(this);
        loadingDialog.show();
        loadData();
    }

    public void initListView() {
        listView = (XListView) findViewById(R.id.list);
        // Both pull gestures are off, so the whole list is shown at once.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        View headerView = LayoutInflater.from(this).inflate(R.layout.circle_cateogry_list_header, null);
        headerTitleView = (TextView) headerView.findViewById(R.id.title);
        headerTitleView.setText(getHeaderTitle());
        // Header and footer are added in initListView, which onCreate runs before setAdapter;
        // older platform versions reject headers and footers added after an adapter is set.
        listView.addHeaderView(headerView);
        setupFooter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Row positions include the header, so the header count is subtracted. For
                // example, with one header, tapping position 1 opens circle 0, and a negative
                // result means the header itself was tapped and is ignored.
                position = position - listView.getHeaderViewsCount();
                if (position >= 0)
                    CircleFeedsActivity.start(BaseCircleCategoryActivity.this, FeedType.CIRCLE, adapter.getCircle(position));
            }
        });
    }

    public void setupFooter() {
        // The message is built from three colored pieces, with the middle one in title_color so it
        // stands out as the action.
        SpannableStringBuilder adviceText = new SpannableStringBuilder();
        adviceText.append(AppUtils.colorText("若你有更好的圈子建议，请", getResources().getColor(R.color.light_black)));
        adviceText.append(AppUtils.colorText("提交给我们", getResources().getColor(R.color.title_color)));
        adviceText.append(AppUtils.colorText("。", getResources().getColor(R.color.light_black)));
        footerView = LayoutInflater.from(this).inflate(R.layout.circle_category_list_footer, null);
        adviceView = (TextView) footerView.findViewById(R.id.advice);
        adviceView.setText(adviceText);
        // The whole advice view is clickable, not only the highlighted piece, and it opens
        // feedback for the current circle.
        adviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleFeedbackActivity.start(BaseCircleCategoryActivity.this, circle);
            }
        });
        listView.addFooterView(footerView);
    }
}
