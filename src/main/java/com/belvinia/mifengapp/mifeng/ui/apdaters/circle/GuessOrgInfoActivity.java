/*
 * After creation the activity asks for location permission and loads suggestions, using the last
 * known location or no coordinates, then waits for the suggestion event. A guessed organization
 * fills the hint text and reveals the yes and no buttons. The organization stays in the text
 * view's tag until yes sends its id to loadUserProfile. A successful profile event opens the
 * navigation screen. A failed or missing guess, or a tap on no, opens the set-organization screen,
 * and both paths close this activity.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleSuggestions;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

/**
 * 用来猜测用户跟所在位置最近的组织或学校，然后弹出一个让用户确定的页面。
 * 当用户能确定该组织时，进入该组织，否则直接跳转到设置组织页
 */
public class GuessOrgInfoActivity extends BaseMimiActivity implements RespEventCircleSuggestions.Listener, RespEventUserProfile.Listener {

    private CircleApiClient suggestionService;
    private LocationHelper locationHelper;
    private TextView guessText;
    private View buttonLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuessOrgInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_org_info);

        // Subscribing before requestGuessOrg runs means the activity is already listening when the
        // suggestion and profile responses are posted; onDestroy undoes it.
        EventBusHelper.register(this);
        preferencesHelper.savePrivate(true, "show_set_org_guidance");

        locationHelper = AppFacade.instance().getLocationHelper();
        suggestionService = HandlerRegistry.getInstance().getCircleApiClient();
        initViews();
        requestGuessOrg();
    }

    private void initViews() {
        guessText = (TextView) findViewById(R.id.guess);

        findViewById(R.id.guess_org_info_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only once a guess has arrived, so a tap before then does nothing.
                Circle org = (Circle) guessText.getTag();
                if (org != null)
                    suggestionService.loadUserProfile(GuessOrgInfoActivity.this, org.getId());
            }
        });
        findViewById(R.id.guess_org_info_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetOrgActivity.launch(GuessOrgInfoActivity.this, true);
                finish();

            }
        });

        buttonLayout = findViewById(R.id.guess_button_layout);
        // The buttons stay hidden until a guess comes back, so the user cannot answer before there
        // is something to confirm.
        AppUtils.setVisibilityIfChanged(buttonLayout, View.GONE);

    }

    private void requestGuessOrg() {
        setProgressBarIndeterminateVisibility(true);
        // Every outcome ends in loadSuggestions. It gets real coordinates when permission is
        // granted and a last location exists, and nulls when the location is lost or the dialog is
        // skipped.
        PrePermissionHelper.showLocationPermissionDialog(this, displayMetrics, eventBus, new PrePermissionDialog.Callback() {
            @Override
            public void onGranted() {
                locationHelper.requestLastLocation(new LocationHelper.OnReceiveLocation() {
                    @Override
                    public void onReceiveLocation(BDLocation loc) {
                        suggestionService.loadSuggestions(loc.getLongitude(), loc.getLatitude(), loc.getCoorType(), true, 0);
                    }

                    @Override
                    public void onLostLocation() {
                        suggestionService.loadSuggestions(null, null, null, true, 0);
                    }
                });
            }

            @Override
            public void onSkipped() {
                suggestionService.loadSuggestions(null, null, null, true, 0);
            }
        });
    }

    @Override
    protected void returnToFeed() {
        // Leaving toward the feed opens the navigation screen with the same arguments as a
        // confirmed organization.
        NavigationActivity.startWithGuide(this, false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onEvent(RespEventUserProfile event) {
        if (event.isSuc()) {
            NavigationActivity.startWithGuide(this, false, true);
            finish();
        } else {
            // A failure shows the server's message, or a generic string resource when that message
            // is empty.
            if (TextUtils.isEmpty(event.getErrMsg()))
                contextHelper.showToast(getString(R.string.org_request_fail), Toast.LENGTH_LONG);
            else
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onEvent(RespEventCircleSuggestions event) {
        // The spinner started in requestGuessOrg is stopped whatever the result.
        setProgressBarIndeterminateVisibility(false);
        // Any guess that is not an OrganizationV2, including no guess at all, sends the user to
        // pick an organization by hand.
        if (!event.isSuc() || !(event.getGuess() instanceof OrganizationV2)) {
            SetOrgActivity.launch(this, true);
            finish();
            return;
        }
        OrganizationV2 org = (OrganizationV2) event.getGuess();
        AppUtils.setVisibilityIfChanged(buttonLayout, View.VISIBLE);
        // The hint is filled with the organization's name and one of two fixed phrases, chosen by
        // whether its type is COMPANY.
        guessText.setText(getString(R.string.guess_org_info_hint, org.getName(), org.getType() == OrganizationType.COMPANY ? "上班" : "上学"));
        guessText.setTag(org);
    }
}
