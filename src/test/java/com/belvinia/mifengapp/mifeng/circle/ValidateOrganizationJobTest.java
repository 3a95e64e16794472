package com.belvinia.mifengapp.mifeng.circle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationValidationType;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.EmailValidationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.EmailValidationCodeActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.LocationValidationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgValidationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SupplementEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: a member of an organisation validates it by e-mail from its detail screen: the ways offered
 * (GET organization/validation), the address (POST organization/validation email) and the mailed code
 * (POST organization/validation code), then the detail screen again; or by position (POST organization/validation
 * POSITION), which tells the screen that asked it of the success.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateOrganizationJobTest {

    @Test
    public void memberValidatesByMailAndCode() {
        MainApplication app = MainApplication.getInstance();
        StandIn.useStandIn(app);
        final Store.User me = StandIn.signUp("13800027001");
        StandIn.call("POST", "user/profile", StandIn.form("organizationId", "900001"), StandIn.cookie(me));
        StandIn.logIn(me);

        OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class).setup().get();
        // a member who set the organisation has not validated it yet: 未验证, and the validate button shows
        assertEquals(detail.getString(R.string.not_validated), ((TextView) detail.findViewById(R.id.validation_status)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.validate).getVisibility());
        detail.findViewById(R.id.validate).performClick();
        OrgValidationActivity ways = StandIn.started(OrgValidationActivity.class).get();
        ViewGroup rows = (ViewGroup) ways.findViewById(R.id.validation_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows match on their tag being the EMAIL constant itself (==); if no row carries it,
            // nothing is clicked and the next started check finds no mail screen.
            if (row.getTag() == OrganizationValidationType.EMAIL) row.performClick();
        }

        EmailValidationActivity mail = StandIn.started(EmailValidationActivity.class).get();
        // the link for a missing domain says what it does, and a tap on it opens the domain request
        TextView supplement = (TextView) mail.findViewById(R.id.suplement_email_hint);
        assertEquals(mail.getString(R.string.email_supplement_hint), supplement.getText().toString());
        supplement.performClick();
        // This only checks that the domain request screen was started; the test keeps using the
        // mail screen's views afterwards.
        StandIn.started(SupplementEmailActivity.class);
        ((EditText) mail.findViewById(R.id.email_prefix)).setText("me");
        shadowOf(mail).clickMenuItem(R.id.next_step);
        EmailValidationCodeActivity code = StandIn.started(EmailValidationCodeActivity.class).get();
        ((EditText) code.findViewById(R.id.code)).setText(StandIn.backend().store.mailedCodeFor("me@nu.example.edu"));
        shadowOf(code).clickMenuItem(R.id.next_step);

        OrgDetailActivity again = StandIn.started(OrgDetailActivity.class).get();
        // The user's extend map is read under the store's lock, as the other waits on the store
        // do; the wait ends once schoolId equals the organisation set at sign-up.
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return "900001".equals(me.extend.get("schoolId"));
            }
        }, 10000);
        assertEquals(again.getString(R.string.validated), ((TextView) again.findViewById(R.id.validation_status)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.validate).getVisibility());
    }

    @Test
    public void memberValidatesByPosition() {
        MainApplication app = MainApplication.getInstance();
        StandIn.useStandIn(app);
        final Store.User me = StandIn.signUp("13800027002");
        StandIn.call("POST", "user/profile", StandIn.form("organizationId", "900001"), StandIn.cookie(me));
        StandIn.logIn(me);
        // Both properties are set before the validate tap, so they are already in place when the
        // location screen starts.
        System.setProperty("location.latitude", "39.99");   // the device is inside 北方大学's area
        System.setProperty("location.longitude", "116.31");

        Robolectric.buildActivity(OrgDetailActivity.class).setup().get().findViewById(R.id.validate).performClick();
        ViewGroup rows = (ViewGroup) StandIn.started(OrgValidationActivity.class).get().findViewById(R.id.validation_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() == OrganizationValidationType.POSITION) rows.getChildAt(i).performClick();
        }
        LocationValidationActivity position = StandIn.started(LocationValidationActivity.class).get();
        // The detail screen's start is awaited first, and only then are the location screen's
        // finishing state and result code checked.
        StandIn.started(OrgDetailActivity.class);   // validated: the detail screen opens
        assertTrue(position.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(position).getResultCode());
    }
}
