/*
 * Shared base for screens that let the user pick a circle to join. onCreate reads the circle type
 * from the arguments and fetches the preferences, the circle API client and a toast helper.
 * Subclasses call confirmJoinCircle to ask for confirmation, then call persistCrowdSetting or
 * showSetCircleError to report a set result.
 */
package com.belvinia.mifengapp.mifeng.ui.circle2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CircleSplitBaseFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger(CircleSplitBaseFragment.class);

    protected ToastHelper toaster;

    protected CircleApiClient circleManager;
    private PreferencesHelper preferences;
    protected Circle.CircleType circleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = AppFacade.instance().getPreferencesHelper();
        circleManager = HandlerRegistry.getInstance().getCircleApiClient();
        toaster = new ToastHelper(getActivity());

        // The arguments must be present: a missing bundle throws here, and a missing "circleType"
        // key leaves circleType null.
        this.circleType = (Circle.CircleType) getArguments().getSerializable("circleType");

    }

    /**
     * 确认加入区域
     */
    protected void confirmJoinCircle(final Circle circle) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), getResources().getDisplayMetrics(),
                getActivityHelper());

        // ORGANIZATION circles get the company-and-school wording, and every other type, including
        // null, gets the other-crowd wording.
        builder.setMessage(getString(R.string.set_crowd_message,
                getString(circleType == Circle.CircleType.ORGANIZATION ? R.string.company_and_school : R.string.other_crowd),
                circle.getName()));

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming only starts loading the circle profile. Cancel has no listener and
                // just closes the dialog.
                circleManager.loadCircleProfile(circle);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();

    }


    protected void persistCrowdSetting(Object data) {
        // The cached "crowd_splits" entry is dropped first, so it is cleared even when saving the
        // profile fails.
        preferences.removePrivate("crowd_splits");
        try {
            // Only UserProfile data updates and saves the settings, but other data still shows the
            // success toast.
            if (data instanceof UserProfile) {
                userService.getUserSettings().setProfile((UserProfile) data);
                userService.persistentUserSettings();
            }
            toaster.showToast(R.string.set_crowd_success, Toast.LENGTH_SHORT);
        } catch (RuntimeException e) {
            logger.error("fail to persistent user setting!", e);
            toaster.showToast(R.string.set_crowd_failed, Toast.LENGTH_SHORT);
        }
    }


    protected void showSetCircleError(BaseResponse response) {
        // When StringUtils.isEmpty returns true for the server message, the generic failure text is shown
        // instead.
        String errMsg = StringUtils.isEmpty(response.getErrMsg()) ? getString(R.string.set_crowd_failed)
                : response.getErrMsg();
        toaster.showToast(errMsg, Toast.LENGTH_SHORT);
    }
}
