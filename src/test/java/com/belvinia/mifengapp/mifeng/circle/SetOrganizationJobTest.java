package com.belvinia.mifengapp.mifeng.circle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.EnableFriendCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgValidationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgGuideActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SearchSchoolActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.GuessOrgInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: the guess screen, its location prompt skipped, still goes on (organization/suggestions). The set-organisation
 * guide a new user meets after the circle and contact guides (the contacts uploaded,
 * contacts/upload) searches organisations
 * (organization/search), takes one (settings/circle, user/profile) and goes home; one that must be validated
 * before it is set asks first, and its 确定 leads on to validating it (organization/validation). The own page's
 * 公司 row then picks a company (change/personal/information), which the reloaded profile keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SetOrganizationJobTest {

    @Test
    public void guideSearchesTakesAnOrganisationAndGoesHome() {
        MainApplication app = MainApplication.getInstance();
        final Store.User me = StandIn.signInApp(app, "13800026001");
        // the guess screen, its location prompt skipped: it still asks (organization/suggestions), and with no guess
        // goes on to set the organisation by hand
        GuessOrgInfoActivity guess = Robolectric.buildActivity(GuessOrgInfoActivity.class).setup().get();
        StandIn.dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idleUntil(guess::isFinishing, 10000);
        AppFacade.instance().getCommonStorage().setSkipFollowCircleActivity(true);    // past the circles guide
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        StandIn.started(NavigationActivity.class);   // sent on to the contacts guide
        EnableFriendCircleActivity contacts = StandIn.started(EnableFriendCircleActivity.class).get();
        contacts.findViewById(R.id.upload_contact).performClick();
        StandIn.idleUntil(contacts::isFinishing, 10000);   // the upload ends and the guide leaves
        StandIn.started(NavigationActivity.class);   // sent on to the organisation guide
        SetOrgGuideActivity screen = StandIn.started(SetOrgGuideActivity.class).get();
        JsonNode flagged = null;   // the seeded organisation that must be validated before it is set
        for (JsonNode c : StandIn.backend().store.seed.path("circles")) if (c.path("authenticateNeed").asBoolean()) flagged = c;
        AlertDialog auth = pick(screen, flagged.path("name").asText());
        assertEquals(flagged.path("authenticateMsg").asText(), shadowOf(auth).getMessage().toString());
        auth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // on to validating it
        assertEquals(flagged.path("id").asText(),
                ((Circle) StandIn.started(OrgValidationActivity.class).getIntent().getSerializableExtra("org")).getId());

        pick(screen, "南方").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return "900002".equals(me.organizationId);
            }
        }, 10000);
        StandIn.idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && NavigationActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000);

        // the own page's 公司 row (the organisation being a school) picks a company, which stays once the page reloads
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
        SectionTextItemView company = (SectionTextItemView) centre.get().findViewById(R.id.user_company);
        company.performClick();
        SearchSchoolActivity search = StandIn.started(SearchSchoolActivity.class).get();
        tap(search, "远山");
        StandIn.idleUntil(search::isFinishing, 10000);
        UserService.UserSettings settings = AppFacade.instance().getUserService().getUserSettings();
        UserProfile picked = settings.getProfile();
        centre.pause().resume();   // back on the page, which loads the profile again (user/profile)
        StandIn.idleUntil(() -> settings.getProfile() != picked && settings.getProfile().getCompany() != null
                && "远山贸易集团（未验证）".equals(company.getText()), 10000);   // the reloaded profile keeps the company
    }

    /** Searches the guide for the query and taps the first organisation found; the dialog that answers. */
    private static AlertDialog pick(SetOrgGuideActivity screen, String query) {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(screen, query);
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Searches the screen's organisations for the query and taps the first found. */
    private static void tap(Activity screen, String query) {
        ((MimiSearchView) screen.findViewById(R.id.search_view)).setQuery(query);
        final ListView results = (ListView) screen.findViewById(R.id.search_result_list);
        StandIn.idleUntil(() -> results.getAdapter().getCount() > results.getFooterViewsCount() + 1
                && ((Circle) results.getAdapter().getView(1, null, results).getTag()).getName().startsWith(query), 10000);
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);   // row 0 heads the section
    }
}
