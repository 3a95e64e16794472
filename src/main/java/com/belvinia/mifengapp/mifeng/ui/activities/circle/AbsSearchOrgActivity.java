/*
 * Hosts the organisation search and add-organisation fragments in one container and drives an
 * action-bar "next" item from fragment callbacks. onCreate reads aboutGuide, requestModify and
 * resetType from the intent, loads organisation history only when resetType is 0, and either shows
 * OrgSearchFragment on first creation or recovers the current fragment after recreation.
 * onChatChecked stores a title and an enabled flag and invalidates the menu, so
 * onCreateOptionsMenu redraws the item; selecting it calls currentFragment.submit(). Back presses
 * pop fragments and re-read currentFragment, and at the first entry they go to onBackAtFirstEntry.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.ChatActionListener;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.circle2.AddOrgFragment;
import com.belvinia.mifengapp.mifeng.ui.circle2.BaseCircleFragment;
import com.belvinia.mifengapp.mifeng.ui.circle2.OrgSearchFragment;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public abstract class AbsSearchOrgActivity extends BaseMimiActivity implements
        OrgSearchFragment.SetOrgCallback, ChatActionListener {

    protected FragmentManager fragmentManager;
    protected boolean requestModify;
    private CircleApiClient searchSession;
    private boolean aboutGuide;
    private int resetType;

    /**
     * The fragment that receives submit() from the next item. It has to track whatever the
     * container shows.
     */
    private BaseCircleFragment currentFragment;

    /**
     * While null, the next item has no title and stays disabled.
     */
    private String pendingTitle;

    private boolean actionEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window is not resized when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_abs_search_org);

        fragmentManager = getSupportFragmentManager();
        aboutGuide = getIntent().getBooleanExtra("aboutGuide", false);
        requestModify = getIntent().getBooleanExtra("requestModify", false);
        resetType = getIntent().getIntExtra("resetType", 0);
        if (resetType == 0) {
            searchSession = HandlerRegistry.getInstance().getCircleApiClient();
            searchSession.loadOrganizationHistory();
        }

        // After recreation the fragment manager restores the fragment itself, so it is only looked
        // up.
        if (savedInstanceState == null) {
            showFragment(OrgSearchFragment.newInstance(aboutGuide, requestModify, resetType), false);
        } else {
            currentFragment = (BaseCircleFragment) fragmentManager.findFragmentById(R.id.container);
        }
        if (appFacade.getCommonStorage().isNewUser()) {
            EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_SHOW);
        } else {
            EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_SHOW);
        }
    }

    /**
     * When toBackStack is true, the whole back stack is popped and this transaction is not
     * recorded; when false, the transaction is added. Both callers pass false, so the first
     * OrgSearchFragment leaves one entry, which onBackPressed treats as the first entry.
     */
    private void showFragment(BaseCircleFragment fragment, boolean toBackStack) {
        this.currentFragment = fragment;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        if (toBackStack) {
            // 清空返回栈
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.create_group_chat_actions, menu);
        MenuItem next = menu.findItem(R.id.next_step);

        // The title is coloured to match the enabled state, which is refreshed through
        // invalidateOptionsMenu in onChatChecked.
        if (pendingTitle != null) {
            int color = getResources().getColor(actionEnabled ? R.color.colorPrimary
                    : R.color.action_bar_action_disabled_text);
            next.setTitle(AppUtils.colorText(pendingTitle, color));
            next.setEnabled(actionEnabled);
        } else {
            next.setTitle(null);
            next.setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.next_step) {
            currentFragment.submit();
        } else {
            // Any other item, such as home, marks the user guide complete before the default
            // handling.
            appFacade.getCommonStorage().setCompleteUserGuide(true);
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    @Override
    public void onChatClicked(String totalSelected) {
        setTitle(totalSelected);
    }

    @Override
    public void onChatChecked(String totalSelected, boolean hasMultiple) {
        pendingTitle = totalSelected;
        actionEnabled = hasMultiple;

        // Zeroes the title view's margins once a non-empty selection title is shown.
        if (!TextUtils.isEmpty(totalSelected)) {
            ViewGroup.LayoutParams layoutParams = getActionBarHelper().getActionBarView().getTitleView().getLayoutParams();
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(layoutParams);
            newParams.setMargins(0, 0, 0, 0);
            getActionBarHelper().getActionBarView().getTitleView().setLayoutParams(newParams);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            // At the first entry, back goes through onBackAtFirstEntry, which finishes by default.
            // Subclasses can override it.
            onBackAtFirstEntry();
        } else {
            // After popping, the fragment at index count-1 becomes current. For example, with
            // search then add (two entries), back leaves one entry and index 0 is read.
            super.onBackPressed();
            currentFragment = (BaseCircleFragment) fragmentManager.getFragments().get(
                    fragmentManager.getBackStackEntryCount() - 1);
        }
    }

    @Override
    public void onAddOrgRequested(String keyword) {
        // Adds a back-stack entry, so back returns to the search fragment.
        showFragment(AddOrgFragment.newInstance(keyword, aboutGuide), false);
    }

    /**
     * Back at the first back-stack entry; by default it only closes the screen.
     */
    protected void onBackAtFirstEntry() {
        finish();
    }
}
