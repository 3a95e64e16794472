/*
 * Shows the user's chosen interest labels as tags with a count of how many are selected. On create
 * it registers for bus events, asks the CircleApiClient to load personality labels, and then
 * renders the interest labels found in the stored user settings. The tags go into an
 * AutoLinefeedLayout, each one inflated from a small label layout. A save item is inflated in the
 * action bar and starts disabled. A RespEventFinishActivity event closes the screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.profile.BaseLabels;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventPersonLabel;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.util.ArrayList;

/**
 * 我感兴趣的activity
 */
public class MyInterestActivity extends BaseMimiActivity implements RespEventFinishActivity.Listener,
        RespEventPersonLabel.Listener {
    private RecyclerView tagRecycler;
    private TextView selectedCountView;
    private MenuItem saveMenuItem;
    private UserExtend userExtend;
    private AutoLinefeedLayout tagLayout;
    private CircleApiClient appService;
    private ArrayList<BaseLabels> labels = new ArrayList<BaseLabels>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_portrait);
        // Registered before the load request below, so its reply event can be delivered.
        EventBusHelper.register(this);
        appService = HandlerRegistry.getInstance().getCircleApiClient();
        appService.loadPersonalityLabels();
        onNextDisabled();
    }
    private void onNextDisabled() {
        tagRecycler = (RecyclerView) findViewById(R.id.recycle_tag);
        selectedCountView = (TextView) findViewById(R.id.tv_selected_tag_num);
        tagLayout = (AutoLinefeedLayout) findViewById(R.id.ll_auto_selected_tag);
        // The labels shown come from appFacade's stored user settings, not from the load request
        // made in onCreate.
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        showLabels(userExtend.getInterestLabel());
    }
    private void showLabels(ArrayList<SubLabel> labels) {
        // Clearing first means calling this again replaces the tags instead of adding duplicates.
        tagLayout.removeAllViews();
        if (labels != null && labels.size() > 0) {
            // The count is filled into the selected_tag_num format string; a null or empty list
            // shows 0.
            selectedCountView.setText(String.format(getString(R.string.selected_tag_num), labels.size()));
            for (SubLabel label :labels) {
                // Each label inflates its own view group with no parent, which is then added to
                // the tag layout.
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.label_text, null);
                TextView tagView = (TextView) viewGroup.findViewById(R.id.tv_label);
                tagView.setText(label.getLabelName());
                tagView.setTextColor(getResources().getColor(R.color.white));
                tagView.setBackgroundResource(R.drawable.ico_biaoqian_xuanzhong);
                tagLayout.addView(viewGroup);
            }
        } else {
            selectedCountView.setText(String.format(getString(R.string.selected_tag_num), 0));
        }
    }
    @Override
    public void onEvent(RespEventPersonLabel event) {
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.save_actions,
                menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // The save item starts disabled, with its title in the disabled colour.
        updateSaveButton(false);
        return super.onCreateOptionsMenu(menu);
    }
    private void updateSaveButton(boolean enabled) {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(enabled);
            // Recolours the item's current title across its full length, keeping the text
            // unchanged.
            SpannableStringBuilder builder = new SpannableStringBuilder(saveMenuItem.getTitle());
            ForegroundColorSpan span = new ForegroundColorSpan(
                    getResources().getColor(
                            enabled ? R.color.action_bar_action_enabled_text : R.color.action_bar_action_disabled_text));
            builder.setSpan(span, 0, saveMenuItem.getTitle().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            saveMenuItem.setTitle(builder);
        }
    }
    @Override
    public void onEvent(RespEventFinishActivity event) {
        // Any RespEventFinishActivity event closes this screen.
        finish();
    }
}
