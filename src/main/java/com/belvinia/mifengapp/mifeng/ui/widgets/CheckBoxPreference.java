/*
 * Checkbox preference that stores its value through the app's PreferencesHelper under the
 * preference key instead of the framework's default storage, and shows it with a custom row
 * layout.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    private PreferencesHelper preferencesHelper;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        // The framework's default value is passed to the helper as the fallback for the read.
        return preferencesHelper.getPrivate(boolean.class, getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        preferencesHelper.savePrivate(value, getKey());
        // This always reports success to the framework, whatever the helper did.
        return true;
    }

    private void init() {
        setLayoutResource(R.layout.checkbox_preference_holo);
        // The helper is fetched once per instance, and both persistence overrides rely on it being
        // set.
        preferencesHelper = AppFacade.instance().getPreferencesHelper();
    }
}
