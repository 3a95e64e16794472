/*
 * Reuses the base organization search screen. When it reports an updated UserExtend, it may store
 * that in the user settings and then closes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.AbsSearchOrgActivity;

/**
 * Search school activity.
 *
 */
public class SearchSchoolActivity extends AbsSearchOrgActivity {

    public static void start(Context context, int resetType) {
        Intent intent = new Intent(context, SearchSchoolActivity.class);
        intent.putExtra("resetType", resetType);
        context.startActivity(intent);
    }

    @Override
    public void onUserExtendUpdated(UserExtend userExtend) {
        // resetType defaults to 0 when the extra is missing. Only 1 or 2 store the UserExtend, and
        // every value still finishes the screen.
        int resetType = getIntent().getIntExtra("resetType", 0);
        if (resetType == 1 || resetType == 2) {
            appFacade.getUserService().getUserSettings().setUserExtend(userExtend);
        }
        this.finish();
    }
}
