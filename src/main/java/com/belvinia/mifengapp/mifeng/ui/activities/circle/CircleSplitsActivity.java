/*
 * Hosts a single CircleSplitFragment for the circle type passed by start, placing it in the
 * container with its class name as the tag. The activity closes itself in two cases: when the
 * "crowd_splits" preference changes, and on any change to the fragment back stack.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.ui.circle2.CircleSplitFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

public class CircleSplitsActivity extends BaseMimiActivity implements FragmentManager.OnBackStackChangedListener {
    private Circle.CircleType circleType;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;


    public static void start(Context context, Circle.CircleType circleType) {
        Intent intent = new Intent(context, CircleSplitsActivity.class);
        intent.putExtra("circleType", circleType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_splits);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this screen has to be
        // launched through start, which writes "circleType".
        circleType = (Circle.CircleType) extras.get("circleType");

        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String s) {
                if ("crowd_splits".equals(s)) finish();
            }
        };
        // Registered through the preferencesHelper inherited from the base activity.
        preferencesHelper.registerOnSharedPreferenceChangeListener(prefsListener);
        getSupportFragmentManager().addOnBackStackChangedListener(this);


        showSplitsFragment();
    }

    private CircleSplitFragment getSplitFragment() {
        // Delegates lookup or creation to CircleSplitFragment.getOrCreate, passing this activity's
        // fragment manager and type.
        return CircleSplitFragment.getOrCreate(getSupportFragmentManager(), circleType);
    }

    private void showSplitsFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, getSplitFragment(), CircleSplitFragment.class.getName())
                .commit();
    }

    @Override
    public void onBackStackChanged() {
        // Any back stack change, whether a push or a pop, ends the activity.
        finish();
    }
}
