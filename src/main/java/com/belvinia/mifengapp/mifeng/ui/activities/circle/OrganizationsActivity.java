/*
 * Lists the circles of one organisation type inside a category circle, under a header and an
 * optional row that shows the full count. The circle field comes from the base class, and orgType
 * is read from the intent inside getHeaderTitle. Loading runs from loadData through
 * categoryLoader. The answer comes back as a RespEventLoadCategoryCircles on the event bus, and
 * reloadCircles then refills the adapter from circleStorage and redraws the header. The bus
 * subscription spans onCreate to onDestroy, and onDestroy also asks the loader to reload and drops
 * this circle's cache.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCategoryCircles;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public class OrganizationsActivity extends BaseCircleCategoryActivity implements RespEventLoadCategoryCircles.Listener {

	private OrganizationType orgType;
	private View countView;

	public static void launch(Activity activity, Circle circle, OrganizationType type) {
		Intent intent = new Intent(activity, OrganizationsActivity.class);
		intent.putExtra("circle", circle);
		intent.putExtra("org_type", type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.register(this);
		// Seeds the list from whatever circleStorage already holds for this circle, before any
		// load result arrives.
		adapter.setCircles(circleStorage.getCategoryCirclesAbstract(circle.getId()));
		// orgType is assigned only in getHeaderTitle(), so this line relies on that call having
		// happened already.
		setTitle(getString(R.string.circle_category_title, CircleDialogHelper.getOrganizationTypeName(orgType)));
	}

	/**
	 * The count row appears only when circleStorage reports more than 10 organisations. For
	 * example, 11 shows the row with the number 11 and the type name, while 10 hides it. The
	 * ViewStub can be inflated only once, so the inflated view is kept in countView and reused on
	 * later calls.
	 */
	public void updateHeader() {
		String orgTypeName = CircleDialogHelper.getOrganizationTypeName(orgType);
		headerTitleView.setText(getString(R.string.circle_category_header, circle.getName(), orgTypeName));
		if (circleStorage.getCategoryOrgNumber(circle.getId()) > 10) {
			if (countView == null) {
				ViewStub viewStub = (ViewStub) findViewById(R.id.count_stub);
				countView = viewStub.inflate();
			}
			TextView countTextView = (TextView) countView.findViewById(R.id.count);
			countTextView.setText(getString(R.string.circle_category_all_count,
					Integer.valueOf(circleStorage.getCategoryOrgNumber(circle.getId())), orgTypeName));
			// A fresh listener replaces the previous one each time the header updates, and it
			// opens the full category list for this circle and orgType.
			countTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleCategoryDetailsActivity.start(OrganizationsActivity.this, circle, orgType);
				}
			});
			AppUtils.setVisibilityIfChanged(countView, View.VISIBLE);
		} else {
			AppUtils.setVisibilityIfChanged(countView, View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown asks the loader to reload, leaves the event bus, then removes this circle's
		// cached category data from circleStorage.
		categoryLoader.reloadCategoryCircles();
		EventBusHelper.unregister(this);
		circleStorage.removeCache(circle.getId());
	}

	@Override
	public void loadData() {
		categoryLoader.loadCategoryCircles(circle.getId(), 0);
	}

	public void reloadCircles() {
		adapter.setCircles(circleStorage.getCategoryCirclesAbstract(circle.getId()));
		updateHeader();
	}

	@Override
	public void onEvent(RespEventLoadCategoryCircles e) {
		if (e.isSuc()) {
			reloadCircles();
		} else {
			ToastHelper.showToast(this, "加载失败！", Toast.LENGTH_SHORT);
		}
		// The loading dialog is dismissed whether the load succeeded or failed.
		loadingDialog.dismiss();
	}

	@Override
	public String getHeaderTitle() {
		orgType = (OrganizationType) getIntent().getSerializableExtra("org_type");
		return getString(R.string.circle_category_header, circle.getName(), CircleDialogHelper.getOrganizationTypeName(orgType));
	}
}
