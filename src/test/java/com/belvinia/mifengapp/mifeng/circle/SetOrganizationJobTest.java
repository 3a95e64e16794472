package com.belvinia.mifengapp.mifeng.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgGuideActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * J26: the set-organisation guide a new user meets after the circle and contact guides searches organisations
 * (organization/search), takes one (settings/circle, user/profile) and goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class SetOrganizationJobTest {

    @Test
    public void guideSearchesTakesAnOrganisationAndGoesHome() {
        MainApplication app = MainApplication.getInstance();
        final Store.User me = StandIn.signInApp(app, "13800026001");
        AppFacade.instance().getCommonStorage().setSkipFollowCircleActivity(true);    // past the circles and
        AppFacade.instance().getCommonStorage().setSkipEnableFriendCircleActivity(true); // contacts guides
        StandIn.started(NavigationActivity.class);   // sent on to the organisation guide
        SetOrgGuideActivity screen = StandIn.started(SetOrgGuideActivity.class).get();
        ((MimiSearchView) screen.findViewById(R.id.search_view)).setQuery("南方");
        final ListView results = (ListView) screen.findViewById(R.id.search_result_list);
        StandIn.idleUntil(() -> results.getAdapter().getCount() > results.getFooterViewsCount() + 1, 10000);
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);   // row 0 heads the section
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return "900002".equals(me.organizationId);
            }
        }, 10000);
        StandIn.idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && NavigationActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000);
    }
}
