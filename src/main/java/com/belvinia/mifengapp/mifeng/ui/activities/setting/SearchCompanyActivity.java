/*
 * Runs only the base class onCreate; it sets no layout and adds no behavior of its own.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

/**
 * Search company activity.
 *
 */
public class SearchCompanyActivity extends BaseMimiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
