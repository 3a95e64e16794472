/*
 * Lists the sub-category circles of the circle passed in. Cached categories from CircleStorage are
 * shown at once, and the list is refreshed when the load started by loadData answers. The answer
 * arrives as a RespEventLoadCircleCategories on the event bus, and onEvent re-reads storage rather
 * than the event. An empty result switches to an empty-state header with no row dividers.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCircleCategories;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

public class CategoriesActivity extends BaseCircleCategoryActivity implements RespEventLoadCircleCategories.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, because the handler relies on the adapter, storage and
        // dialog that the base class creates.
        EventBusHelper.register(this);
        // Shows whatever categories are already stored while the network request is pending.
        adapter.setCircles(circleStorage.getCategories(circle.getId()));
        if (adapter.getCount() == 0) {
            headerTitleView.setText(getString(R.string.categories_empty_header, circle.getName()));
            listView.setDivider(null);
        }
    }

    public static void start(Activity activity, Circle circle) {
        Intent intent = new Intent(activity, CategoriesActivity.class);
        intent.putExtra("circle", circle);
        activity.startActivity(intent);
    }

    @Override
    public void loadData() {
        categoryLoader.loadCircleCategories(circle.getId());
    }

    @Override
    public void onEvent(RespEventLoadCircleCategories respEventLoadCircleCategories) {
        if (respEventLoadCircleCategories.isSuc()) {
            // The list is re-read from storage, so the response is assumed to have updated storage
            // before this event is posted.
            adapter.setCircles(circleStorage.getCategories(circle.getId()));
            if (adapter.getCount() == 0) {
                headerTitleView.setText(getString(R.string.categories_empty_header, circle.getName()));
                listView.setDivider(null);
            }else {
                listView.setDivider(getResources().getDrawable(R.drawable.inset_list_view_divider));
                // Restores the normal divider and title, since an earlier empty state may have
                // cleared them.
                headerTitleView.setText(getHeaderTitle());
            }
        } else {
            // On failure the previously shown cached list stays in place.
            ToastHelper.showToast(this, "加载失败！", Toast.LENGTH_SHORT);
        }
        // Dismissed on both success and failure, closing the dialog opened in the base onCreate.
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        categoryLoader.reloadCategoryCircleList();
        // Pairs with the register call in onCreate.
        EventBusHelper.unregister(this);
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.categories_header, circle.getName());
    }
}
